/*
 * One activity serves three roles, picked by an integer intent extra: a splash screen that fades a
 * logo in and out and then starts SDK initialisation, an in-app web page viewer with a Back title
 * bar, and a forced-update dialog. The static create methods build and send the intent, and
 * onCreate copies the extra into the static activityState and branches on it. A static main-looper
 * Handler, rebuilt in every onCreate, receives the init and delayed-finish messages.
 * finishActivityDelay posts only while activityState is nonzero, and onDestroy resets it. Every
 * size comes from the real display metrics.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class Cocos2dxSupportActivity extends Activity {

	//Intent Extra
	private static final String ACTION = "com.zenvenor.library.Cocos2dxSupportActivity";
	private static final String ACTIVITY_TYPE = "activity_type";
	/**
	 * Type codes stored under ACTIVITY_TYPE; onCreate's default of 0 matches none of them, so an
	 * intent without the extra gets no content view.
	 */
	private static final int ACTIVITY_TYPE_FLASHSCREEN = 1000;
	private static final int ACTIVITY_TYPE_WEBVIEW = 1001;
	private static final int ACTIVITY_TYPE_UPDATE = 1002;
	private static final String URL = "url";

	//Message
	private static final int WHAT_INITSDK = 2001;
	/**
	 * Message codes acted on by doHandleMessage: WHAT_INITSDK is posted when the splash fade-out
	 * ends, and this one by finishActivityDelay.
	 */
	private static final int WHAT_FINISH_DELAY = 2002;

	/**
	 * Copied from the intent in onCreate and reset to 0 in onDestroy. Being static, it is shared
	 * by every instance, so destroying any one of them clears it.
	 */
	private static int activityState = 0;

	public static final void createFlashScreenActivity(Context context) {
		Intent intent = new Intent(context, Cocos2dxSupportActivity.class);
		intent.putExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_FLASHSCREEN);
		context.startActivity(intent);
	}

	public static final void createWebViewActivity(Context context, String url) {
		Intent intent = new Intent(context, Cocos2dxSupportActivity.class);
		intent.putExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_WEBVIEW);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	private static String VERSION = "version";
	private static String UPDATEURL = "update_url";
	private static String UPDATEINFOURL = "update_info_url";
	/**
	 * Set once the update intent is sent and never reset by this class, so later calls in the same
	 * process do nothing, even after the update activity has closed.
	 */
	private static boolean UPDATEHADRUN = false;

	public static final void createUpdateActivity(Context context, String version, String updateUrl, String updateInfoUrl) {
		//判断是否已经运行过了create
		if (!UPDATEHADRUN) {
			Intent intent = new Intent(context, Cocos2dxSupportActivity.class);
			intent.putExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_UPDATE);
			intent.putExtra(VERSION, version);
			intent.putExtra(UPDATEURL, updateUrl);
			intent.putExtra(UPDATEINFOURL, updateInfoUrl);
			context.startActivity(intent);
			UPDATEHADRUN = true;
		}
	}

	/**
	 * Posts WHAT_FINISH_DELAY after delay milliseconds to the handler of the newest instance; with
	 * no handler yet, or activityState 0, the call is dropped.
	 */
	public static final void finishActivityDelay(long delay) {
		if ((mHandler != null)&&(activityState != 0)) {
			mHandler.sendEmptyMessageDelayed(WHAT_FINISH_DELAY, delay);
		}
	}

	/**
	 * Static so the static finishActivityDelay can reach it; replaced on each onCreate, so its
	 * messages finish the most recently created instance.
	 */
	private static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any setContentView in the run methods, which the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Cocos2dxSupportClass.supportSetImmersive(this);
		// Created before the branch so that the splash listeners and finishActivityDelay find a
		// handler.
		createHandler();
		activityState = getIntent().getIntExtra(ACTIVITY_TYPE, 0);
		System.out.println("!!! Coco onCreate");
		switch (activityState) {
		case ACTIVITY_TYPE_FLASHSCREEN:
			AFSDK.getInstance().sendEmptyMessage(Const.TOGAMESTARTUP);
			runFlashScreen();
			break;
		case ACTIVITY_TYPE_WEBVIEW:
			runWebView();
			break;
		case ACTIVITY_TYPE_UPDATE:
			runUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus changes can bring the system bars back, so immersive mode is applied again
			// each time focus returns.
			Cocos2dxSupportClass.supportSetImmersive(this); 
		}
	}
	
	@Override
	protected void onDestroy() {
		activityState = 0;
		super.onDestroy();
	}

	/**
	 * Static so the anonymous animation listeners and later instances see the same splash image
	 * and view.
	 */
	public static Bitmap bitmap = null;
	public static ImageView view = null;

	private final void runFlashScreen() {
		view = new ImageView(this);
		bitmap = getFlashScreenImage();
		view.setImageBitmap(bitmap);
		setContentView(view);
		// Built before the fade-in because the fade-in's end listener starts it. The logo fades in
		// over 1000 ms, then out over 1500 ms.
		AlphaAnimation out = new AlphaAnimation(1f, 0f);
		out.setStartTime(500);
		out.setDuration(1500);
		out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("runFlashScreen", "!!!out start");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("runFlashScreen", "!!!out end");
				// Detaches the bitmap before recycling it, so the view never draws a recycled
				// bitmap.
				view.setImageDrawable(null);
				if(!bitmap.isRecycled())
					bitmap.recycle();
				System.gc();
				// SDK initialisation starts only once the logo has fully faded out.
				mHandler.sendEmptyMessage(WHAT_INITSDK);
			}
		});
		AlphaAnimation in = new AlphaAnimation(0f, 1f);
		in.setStartTime(500);
		in.setDuration(1000);
		in.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("runFlashScreen", "!!!in start");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("runFlashScreen", "!!!in end");
				view.startAnimation(out);
			}
		});
		view.startAnimation(in);
	}

	private final Bitmap getFlashScreenImage() {
		Resources res = this.getResources();
		// Looked up by name at run time. If the app ships no drawable named flash_logo,
		// getIdentifier returns 0 and openRawResource throws.
		int flash_logo_id = res.getIdentifier("flash_logo", "drawable", getPackageName());
		InputStream inputStream = getResources().openRawResource(flash_logo_id);
		Bitmap originBitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Scales the logo to the full display height and keeps its aspect ratio, then crops the
		// centre to the display width. For a 1000x1000 logo on a 1080x1920 display, factor is
		// 1.92, the scaled image is 1920x1920, dif is 420, and columns 420 to 1499 are kept. A
		// scaled image narrower than the display is kept whole. Either step may return its source
		// bitmap unchanged, which is then not recycled.
		float factor = (float) getWindowHeight() / originBitmap.getHeight();
		System.out.println("getWindowHeight() = " + getWindowHeight());
		System.out.println("getWindowWidth() = " + getWindowWidth());
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() * factor),
				getWindowHeight(), true);
		if(scaledBitmap != originBitmap && !originBitmap.isRecycled())
			originBitmap.recycle();
		int width = Math.min(scaledBitmap.getWidth(), getWindowWidth());
		int dif = (scaledBitmap.getWidth() - width) / 2;
		Bitmap realBitmap = Bitmap.createBitmap(scaledBitmap, dif, 0, width, getWindowHeight());
		if(realBitmap != scaledBitmap && !scaledBitmap.isRecycled())
			scaledBitmap.recycle();
		return realBitmap;
	}

	private final void runWebView() {
		View v = getWebViewDisplay();
		setContentView(v);
		// Grows the page from 30% to full size around the parent's centre over 300 ms.
		Animation animation = new ScaleAnimation(0.3f, 1, 0.3f, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);
		animation.setDuration(300);
		v.startAnimation(animation);
	}

	private int titleHeight ;
	private int buttonHeight ;
	private float textsize ;
	
	private void initWebViewMetrics(){
		// One tenth of the display height, clamped to 50..150. A 1920 display gives 192, clamped
		// to 150, a button height of 144 and text size 14. An 800 display gives 80, a button of 74
		// and 7, which is raised to 12. The text size uses integer division before it becomes a
		// float.
		titleHeight = getWindowHeight() / 10;
		titleHeight = (titleHeight > 50) ? titleHeight : 50;
		titleHeight = (titleHeight < 150) ? titleHeight : 150;
		buttonHeight = titleHeight - 6;
		textsize = buttonHeight / 10;
		textsize = (textsize > 12f) ? textsize : 12f;
	}
	
	private WebView mWebView;
	private void initWebView(){
		mWebView = getWebView();
	}
	
	private View getWebViewDisplay() {
		initWebViewMetrics();
		initWebView();
		LinearLayout mainContent = new LinearLayout(this);
		mainContent.setOrientation(LinearLayout.VERTICAL);
		mainContent.addView(getWebViewTitle());
		mainContent.addView(mWebView);
		return mainContent;
	}

	private WebView getWebView() {
		WebView webview = new WebView(this);
		// Width is fixed to the full display width; the height fills whatever the vertical layout
		// leaves below the title.
		ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(getWindowWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(pl);
		webview.getSettings().setBuiltInZoomControls(false);
		// Loads every followed link in this same view, so navigation stays in the activity and
		// builds the history that the Back button walks.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override  
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView,url);
			}
		});
		String url = getIntent().getStringExtra(URL);
		// paths under "assets/" are served from the bundled asset folder
		if ((url != null)&&(url.startsWith("assets/"))) {
			url = url.replaceFirst("assets/","file:///android_asset/");
		}
		webview.loadUrl(url);
		return webview;
	}

	private RelativeLayout getWebViewTitle() {
		RelativeLayout mTitle = new RelativeLayout(this);
		// White bar of titleHeight with the button centred vertically; it sits above the web view
		// in the vertical layout.
		ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(getWindowWidth(), titleHeight);
		mTitle.setLayoutParams(pl);
		mTitle.setBackgroundColor(Color.WHITE);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.addView(getWebViewTitleButton());
		return mTitle;
	}

	private Button getWebViewTitleButton() {
		Button button = new Button(this);
		// One fifth of the display width, e.g. 216 px on a 1080-wide screen.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(getWindowWidth() / 5, buttonHeight);
		button.setLayoutParams(param);
		button.setTextColor(Color.BLACK);
		button.setTextSize(textsize);
		button.setText("Back");
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps back through page history first; the activity finishes only when no
				// earlier page exists.
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					mWebView = null;
					finish();
				}
			}
		});
		return button;
	}
	
	private final void runUpdate() {
		// Without an attached SDK no dialog is shown and the activity stays open with no content
		// view.
		if (AFSDK.isAttachSDK) {
			System.out.println("!!! 运行升级Activity");
			UpdateDialog();
			
		}
	}
	
	private final void testUpdateDialog() {
		// Offers a choice between the web-based update dialog and finishing this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setTitle("DEBUG");
		builder.setMessage("update test");
		builder.setCancelable(false);
		builder.setPositiveButton("Run update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showUpdateDialog();
			}
		});
		builder.setNegativeButton("Run normally", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}
	
	private final void showUpdateDialog() {
		WebView webView = new WebView(this);
		// Two thirds of the display height, divided before multiplying so that it stays an integer:
		// 1920 gives 1280.
		int width = getWindowHeight()/3*2;
		// The width is based on the display height, not its width.
		ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(pl);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl(getIntent().getStringExtra(UPDATEINFOURL));
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		builder.setView(webView);
		String newVersion = getIntent().getStringExtra(VERSION);
		builder.setTitle("Version upgrade:"+newVersion);
		builder.setCancelable(false);
		// Only dismisses the dialog; it starts no download.
		builder.setPositiveButton("update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				closeApplication();
			}
		});
		builder.show();
	}
	
	private final void UpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogTheme());
		String newVersion = getIntent().getStringExtra(VERSION);
		builder.setTitle("Version upgrade:"+newVersion);
		builder.setMessage("Found a new version, please upgrade immediately!");
		// Cannot be cancelled and has a single button, so the only way out is the upgrade, which
		// ends the process.
		builder.setCancelable(false);
		builder.setPositiveButton("upgrade now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownLoadService();
			}
		});
		builder.show();
	}
	
	private final void startDownLoadService() {
		// The download URL given to createUpdateActivity, read back from this activity's intent.
		String updateUrl = getIntent().getStringExtra(UPDATEURL);
		//打开下载服务
		Cocos2dxSupportService.createDownloadService(this, updateUrl);	
		//关闭当前游戏
		closeApplication();
	}
	
	private final void closeApplication() {
		// The SDK's context must be an Activity, or this cast throws.
		Activity mainActivity = (Activity) AFSDK.getInstance().getContext();
		mainActivity.finish();
		// Ends the whole process straight after finishing the main activity, which also takes this
		// activity down.
		System.exit(0);
	}


	private void createHandler() {
		// Bound to the main looper, so finish and SDK initialisation always run on the UI thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
			}
		};
	}
	
	private void doHandleMessage(Message msg){
		Log.i("doHandleMessage", "doHandleMessage msg: " + msg);
		switch (msg.what) {
		case WHAT_INITSDK:
			// Global initialisation always runs first; without an attached SDK, success is
			// reported straight back to the caller stored in AFSDK.functionID.
			AFSDK.globalInit("cocos2dx", 0);
			if (AFSDK.isAttachSDK) {
				AFSDK.AF_Init();	
			} else {
				Cocos2dxSupportClass.supportReturnResult(AFSDK.functionID, "INITRESULT/true");
			}
			break;
		case WHAT_FINISH_DELAY:
			// Finishes the instance that created this handler, which is the newest one.
			finish();
			break;
		default:
			break;
		}
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the status and navigation bars, matching the full-screen immersive
		// window.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	private int getWindowWidth() {
		return getDisplayMetrics().widthPixels;
	}

	private int getWindowHeight() {
		return getDisplayMetrics().heightPixels;
	}
	
	private int getDialogTheme(){
		// Above Honeycomb the Holo light theme is used, otherwise the device default light theme.
		return (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)?AlertDialog.THEME_HOLO_LIGHT:AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
	}
}
