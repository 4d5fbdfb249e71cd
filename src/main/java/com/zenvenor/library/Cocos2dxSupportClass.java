/*
 * Static bridge between the Cocos2d-x Lua layer and Android; supportClassInit must run first,
 * because it stores the Context that every other method uses, creates the AlarmManager and
 * pending-intent list, and hands the app version and a device id to AFSDK. Later entry points
 * share that static state: charging fetches an order id over HTTP before calling AFSDK.AF_Charge,
 * and local pushes schedule alarms that start Cocos2dxSupportService in push mode.
 * supportReturnResult routes result strings either to SDK init handling or to a Lua callback on
 * the GL thread. Calling other methods before init fails on the null context.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.StringUtil;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Cocos2dxSupportClass {
	/**
	 * Set by supportClassInit; runOnUiThread casts it to Activity and supportReturnResult to
	 * Cocos2dxActivity, so it must be the game activity and not an application context.
	 */
	private static Context mContext;
	private static AlarmManager mAlarm;
	/**
	 * Every PendingIntent made by the two push setters, in scheduling order; its size also
	 * supplies the request code of the next one, and supportStopPush cancels each entry.
	 */
	private static List<PendingIntent> mPendingList;

	/**
	 * Fallback returned when the package lookup throws.
	 */
	private static String VERSION_DEFAULT = "1.0.0";
	/**
	 * Keeps supportGameCharge from starting a second order request while one is in flight; set
	 * before the UI task is posted and cleared in both HTTP callbacks, so it is volatile to make
	 * writes visible across threads.
	 */
	private static volatile boolean isGettingCpid = false;

	private static PowerManager.WakeLock mLock;

	private static void setContext(Context context) {
		if (context == null) {
			throw new RuntimeException("context is null");
		}
		mContext = context;
	}

	/**
	 * Both objects are needed by the push methods; only the first init creates them, and later
	 * inits keep the existing instances.
	 */
	private static void initInstance() {
		createAlarmManager();
		createPendingList();
	}

	private static void createAlarmManager() {
		if (mAlarm == null) {
			mAlarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		}
	}

	private static void createPendingList() {
		if (mPendingList == null) {
			mPendingList = new ArrayList<PendingIntent>();
		}
	}

	@SuppressWarnings("unused")
	private static void createWakeLock() {
		if (mLock == null) {
			mLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lock");
			mLock.acquire();
		}
	}

	/**
	 * Publishes the version and a device id to AFSDK under "Version" and "uuid" for later use.
	 */
	private static void initData() {
		setVersionData();
		setUuidData();
	}

	private final static void setVersionData() {
		String currentVersion = VERSION_DEFAULT;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		AFSDK.getInstance().setValue("Version", currentVersion);
	}

	/**
	 * Chooses a device id in three steps: ANDROID_ID unless it is empty or equals one specific
	 * fixed value; then the telephony device id, with any exception swallowed; finally a random
	 * UUID kept in the "user" preferences.
	 */
	private static void setUuidData() {
		String deviceId = null;
		try {
			deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (StringUtil.isEmpty(deviceId) || "9774d56d682e549c".equals(deviceId)) {
			deviceId = null;
			try {
				deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
			}
		}
		if (StringUtil.isEmpty(deviceId)) {
			SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
			// getString returns a previously saved uuid when present, so the random default is
			// only used on the first run, and writing it back makes later launches reuse the same
			// id.
			deviceId = sp.getString("uuid", UUID.randomUUID().toString());
			sp.edit().putString("uuid", deviceId).commit();
		}
		AFSDK.getInstance().setValue("uuid", deviceId);
	}

	/**
	 * Same lookup as setVersionData, but the version is returned to the caller instead of being
	 * stored.
	 */
	public static String supportGetVersion() {
		String currentVersion = VERSION_DEFAULT;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * Throws ClassCastException unless mContext is an Activity.
	 */
	private static void runOnUiThread(Runnable runnable) {
		((Activity) mContext).runOnUiThread(runnable);
	}

	/**
	 * Must run on the UI thread because it shows a dialog. It GETs Client_Url plus "/getcpid" with
	 * the player parameters; a status of 1 stores data.orderid as Game_Charge_Cpid and starts
	 * AF_Charge. Any other status just closes the dialog, and a malformed body shows a toast.
	 */
	private static void chargeAction() {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Getting order number");
		progressDialog.setIndeterminate(false);
		// The user may dismiss the spinner, but the request continues and the callbacks still
		// reset the flag.
		progressDialog.setCancelable(true);
		progressDialog.show();

		final String url = AFSDK.getInstance().getValue(Const.CLIENT_URL) + "/getcpid";
		final RequestParams params = getConfigureParams();
		JsonHttpResponseHandler handler = new HttpUtil.JsonObjectResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject resObj) {
				try {
					if (resObj.getInt("status") == 1) {
						String orderid = resObj.getJSONObject("data").getString("orderid");
						AFSDK.getInstance().setValue("Game_Charge_Cpid", orderid);
						AFSDK.AF_Charge();
					}
				} catch (JSONException e) {
					AFSDK.getInstance().ToastMessage("Order acquisition failed");
				} finally {
					progressDialog.dismiss();
					isGettingCpid = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				AFSDK.getInstance().ToastMessage("Order acquisition failed");
				progressDialog.dismiss();
				isGettingCpid = false;
			}
		};
		HttpUtil.get(url, params, handler);
	}

	/**
	 * identityId joins Sdk, server id and SDK uid with underscores, so Sdk "af", server "12" and
	 * uid "u9" give "af_12_u9"; a missing value shows up as the text null.
	 */
	private static RequestParams getConfigureParams() {
		RequestParams params = new RequestParams();
		params.add("platform", "android");
		String identityName = AFSDK.getInstance().getValue("Game_Role_Name");
		params.add("identityName", identityName);
		String serverId = AFSDK.getInstance().getValue("Game_Server_Id");
		params.add("serverid", serverId);
		String sdkName = AFSDK.getInstance().getValue("Sdk");
		String userId = AFSDK.getInstance().getValue("Game_Sdk_Uid");
		String identityId = sdkName + "_" + serverId + "_" + userId;
		params.add("identityId", identityId);
		// amount is money times Rate, truncated by the int cast: 6 at rate 10 gives 60, while 0.99
		// at rate 10 gives 9.9 and becomes 9. Double.valueOf throws when either value is null or
		// not numeric.
		String coinNum = String.valueOf((int) (Double.valueOf(AFSDK.getInstance().getValue("Game_Charge_Money"))
				* Double.valueOf(AFSDK.getInstance().getValue("Rate"))));
		params.add("amount", coinNum);
		params.add("qdcode1", AFSDK.getInstance().getValue("qdCode1"));
		params.add("qdcode2", AFSDK.getInstance().getValue("qdCode2"));
		return params;
	}

	/**
	 * Builds a PendingIntent that starts Cocos2dxSupportService in push mode carrying msg. Callers
	 * build it before adding to the list, so the request code is the index it will occupy (0 for
	 * the first push, 1 for the next), keeping each one distinct; FLAG_UPDATE_CURRENT replaces the
	 * extras if a code repeats.
	 */
	private final static PendingIntent getPendingIntent(String msg) {
		Intent intent = new Intent();
		intent.setPackage(mContext.getPackageName());
		intent.setAction(Cocos2dxSupportService.ACTION);
		intent.putExtra(Cocos2dxSupportService.PUSH_MSG, msg);
		intent.putExtra(Cocos2dxSupportService.SERVICETYPE, Cocos2dxSupportService.TYPE_PUSH);
		return PendingIntent.getService(mContext.getApplicationContext(), mPendingList.size(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Order matters: the context must be stored before the managers and data are created from it.
	 */
	public static void supportClassInit(Context context) {
		setContext(context);
		initInstance();
		initData();
	}

	/**
	 * Releases the wake lock only if one was acquired.
	 */
	public final static void supportClassDestroy() {
		if (mLock != null) {
			mLock.release();
		}
	}

	public final static Context supportGetContext() {
		if (mContext == null) {
			throw new RuntimeException("context is null");
		}
		return mContext;
	}

	/**
	 * The two INITRESULT strings are handled here: success closes the support activity after 500
	 * ms, and failure shows a toast and calls AF_Init again. Any other string goes to the Lua
	 * function functionID, queued on the Cocos2d-x GL thread.
	 */
	public final static void supportReturnResult(final int functionID, final String msg) {
		if ("INITRESULT/true".equals(msg)) {
			Cocos2dxSupportActivity.finishActivityDelay(500l);
		} else if ("INITRESULT/false".equals(msg)) {
			AFSDK.getInstance().ToastMessage("SDK initialization failed, please try again");
			AFSDK.AF_Init();
		} else {
			((Cocos2dxActivity) mContext).runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionID, msg);
				}
			});
		}
	}

	/**
	 * With an SDK attached, login goes through AFSDK; otherwise a local dialog asks for a name.
	 * Both paths run on the UI thread.
	 */
	public static void supportLoginView() {
		if (AFSDK.isAttachSDK) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AFSDK.AF_Login();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					testLoginDialog();
				}
			});
		}
	}

	public final static void supportWebviewActivity(String url) {
		Cocos2dxSupportActivity.createWebViewActivity(mContext, url);
	}

	public final static void supportUpdate(String ver, String url, String info) {
		// An empty url means no update is shown; a null url throws.
		if (url.length() != 0) {
			Cocos2dxSupportActivity.createUpdateActivity(supportGetContext(), ver, url, info);
		}
	}

	public final static void supportGameCharge() {
		// Repeated taps are ignored until chargeAction's callbacks clear the flag.
		if (!isGettingCpid) {
			isGettingCpid = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chargeAction();
				}
			});
		}
	}

	public static void supportStartPush() {
		// Asks Lua for its local notification data; the string matches neither INITRESULT case, so
		// it reaches the Lua callback.
		supportReturnResult(AFSDK.functionID, "ToGame_GetLocalNotificationData");
	}

	public static void supportStopPush() {
		// Cancels the alarms but keeps the list, so later request codes keep counting up from its
		// size.
		for (PendingIntent pi : mPendingList) {
			mAlarm.cancel(pi);
		}
	}

	public final static void supportSetOnTimePush(String time, String msg) {
		// time is in seconds from now, so "3600" first fires an hour later; Long.parseLong throws
		// on non-numeric text.
		long delay = System.currentTimeMillis() + Long.parseLong(time) * 1000l;
		PendingIntent pi = getPendingIntent(msg);
		mAlarm.cancel(pi);
		mPendingList.add(pi);
		// Repeats every seven days after the first trigger.
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, delay, AlarmManager.INTERVAL_DAY * 7, pi);
	}

	public final static void supportSetCountPush(String time, String msg) {
		long delay = System.currentTimeMillis() + Long.parseLong(time) * 1000l;
		PendingIntent pi = getPendingIntent(msg);
		mAlarm.cancel(pi);
		mPendingList.add(pi);
		// One-shot alarm, unlike the weekly one in supportSetOnTimePush.
		mAlarm.set(AlarmManager.RTC_WAKEUP, delay, pi);
	}

	@SuppressWarnings("deprecation")
	public final static void supportSetImmersive(Activity activity) {
		// Runs only on versions strictly above HONEYCOMB, and only writes the flags when the
		// current visibility differs from this exact combination.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			View decor = activity.getWindow().getDecorView();
			int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			if (decor.getSystemUiVisibility() != options) {
				decor.setSystemUiVisibility(options);
			}
		}
	}

	/**
	 * Test login used when no SDK is attached. It prefills the last saved name, reopens itself
	 * when the input is blank, and otherwise sets Game_Sdk_Uid, reports "LOGINRESULT/" plus the
	 * name to Lua and saves the name for next time.
	 */
	private static void testLoginDialog() {
		final SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		final EditText editText = new EditText(mContext);
		editText.setText(sp.getString("username", ""));
		// Newer versions get the holo dark theme; older ones get the device default dark theme.
		int themeID = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_DARK
				: AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, themeID);
		builder.setTitle("User name").setView(editText);
		builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				String user = editText.getText().toString().trim();
				if ("".equals(user)) {
					AFSDK.getInstance().ToastMessage("User name is empty。");
					dialog.dismiss();
					testLoginDialog();
				} else {
					AFSDK.getInstance().setValue("Game_Sdk_Uid", user);
					supportReturnResult(AFSDK.functionID, "LOGINRESULT/" + user);
					sp.edit().putString("username", user).commit();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
