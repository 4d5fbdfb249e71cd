/*
 * Connects the game to the TalreVik account and payment SDK and to the Facebook SDK through static
 * methods that AFSDK invokes by registered name. androidOnCreate and globalInit register the
 * lifecycle and feature keys. SDK_Init checks the phone-state permission; once it is granted,
 * btnInitSDK starts TalreVik and then FB_Init sets up the Facebook callback manager and dialogs.
 * SDK_Login stores the user id and token and hands them to checkLogin for a server check. That
 * outcome, like charge and Facebook results, returns to the game as AFSDK messages. Shared static
 * fields hold the context, login data, readiness flag and Facebook objects, so FB_Invite depends
 * on FB_Init having run, and activity results reach Facebook only after it.
 */
package com.zenvenor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import bolts.AppLinks;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Const;
import com.zenvenor.library.HttpUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game and the TalreVik and Facebook SDKs. AFSDK.registerFunction pairs a key
 * with the name of a static method here, and results go back to the game as numbered messages
 * through AFSDK. All state is static and shared.
 */
public class SDK {

	/**
	 * Used for every SDK call and cast to Activity for dialogs and permission requests; set in
	 * androidOnCreate and again in FB_Init, both times from AFSDK.
	 */
	private static Context mContext = null;
	// 请求码
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
	/**
	 * Filled in loginSuccess and read by checkLogin to build its request; after the server accepts
	 * the token, the id is also stored as Game_Sdk_Uid.
	 */
	private static String mUserID = null;
	private static String mToken = null;
	/**
	 * Set to true only in initSucess, and nothing here sets it back; SDK_Login reads it to decide
	 * whether to run SDK_Init first.
	 */
	private static boolean load = false;
	/**
	 * Shown in loginSuccess and dismissed by every outcome of checkLogin, so checkLogin relies on
	 * it having been assigned first.
	 */
	private static ProgressDialog progress;

	/**
	 * Must run before the lifecycle handlers, because they use the mContext captured here and are
	 * reachable only through the keys registered below.
	 */
	public static void androidOnCreate() {
		Log.d("Cocos2dx", "!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();

		AFSDK.getInstance().registerFunction("Fun_Android_On_Resume",
				"androidOnResume");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause",
				"androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy",
				"androidOnDestroy");

		AFSDK.getInstance().registerFunction("Fun_Android_On_Activity_Result",
				"androidOnActivityResult");

	}

	public static void androidOnResume() {
		TalreVikSDK.getInstance().onResume();
		AppEventsLogger.activateApp(mContext);
	}

	public static void androidOnPause() {
		TalreVikSDK.getInstance().onPause();
		AppEventsLogger.deactivateApp(mContext);
	}

	/**
	 * Releases TalreVik and then ends the whole process with System.exit(0), so no code after this
	 * call runs.
	 */
	public static void androidOnDestroy() {
		TalreVikSDK.getInstance().release();
		System.exit(0);
	}

	/**
	 * Passes activity results to the Facebook callback manager so the share and game request
	 * dialogs can report back; until FB_Init has created the manager, results are dropped.
	 */
	public static void androidOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	// talreVik sdk function
	public static void globalInit() {
		// Each key maps to a static method name in this class; FB_Share and FB_Invite take one
		// JSON string argument, and the others take none.
		Log.d("Cocos2dx", "!!! globalInit");
		AFSDK.getInstance().registerFunction("Fun_Init", "SDK_Init"); // 初始化sdk
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login"); // 登录sdk
		AFSDK.getInstance().registerFunction("Fun_CheckSession",
				"SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount",
				"SDK_SwitchAccount"); // 切换账号
		AFSDK.getInstance().registerFunction("Fun_QuitDialog",
				"SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame",
				"SDK_OnEnterGame");

		// facebook
		AFSDK.getInstance().registerFunction("Fun_FacebookPackage",
				"SDK_FB_Package");
		AFSDK.getInstance().registerFunction("fb_share", "FB_Share");
		AFSDK.getInstance().registerFunction("fb_invite", "FB_Invite");
	}

	// 初始化sdk
	public static void SDK_Init() {
		// Initialization depends on the phone-state permission: when it is missing, this call at
		// most starts an asynchronous permission request and returns without initializing; only a
		// granted permission reaches btnInitSDK.
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.e("获取权限失败", "没有获取到read_phone_state的权限");
			// 请求权限
			// 参数：活动、权限数组、请求码
			// 注：请求权限是异步的

			boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
					((Activity) mContext),
					android.Manifest.permission.READ_CONTACTS);
			if (!shouldShow) {
				ActivityCompat.requestPermissions(((Activity) mContext),
						new String[] { android.Manifest.permission.READ_PHONE_STATE },
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
			}

		} else {
			btnInitSDK();
		}
	}

	public static void btnInitSDK() {
		Log.d("Cocos2dx", "!!! SDK_Init start");
		// App id and key come from the AFSDK value store, so the game must have set Appid and
		// Appkey before this runs.
		String AppId = AFSDK.getInstance().getValue("Appid");
		String AppKey = AFSDK.getInstance().getValue("Appkey");

		TalreVikSDK.getInstance().initialization(mContext, AppId, AppKey,
				new TalreVikCallBack.InitSDKCallback() {
					@Override
					public void initSucess(String arg0) {
						TalreVikSDK.getInstance().showAssitive(mContext);
						load = true;
					}

					@Override
					public void initFail(String arg0) {
						Log.d("Cocos2dx", "!!! SDK_Init initFail");
					}

				});
		// The success message is sent as soon as initialization has been started, since neither
		// initSucess nor initFail sends anything; FB_Init also runs either way.
		AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_INIT_SUCCESS);
		Log.d("Cocos2dx", "!!! SDK_Init end");

		FB_Init();
	}

	// 登录sdk
	public static void SDK_Login() {
		Log.d("Cocos2dx", "!!! SDK_Login");

		// If TalreVik has not yet reported success, SDK_Init runs under a progress dialog that is
		// closed as soon as that call returns; the login below is started in both cases.
		if (!load) {
			ProgressDialog pro = ProgressDialog.show(mContext, "",
					"loading...", true, false);
			SDK_Init();
			pro.dismiss();

		}

		TalreVikSDK.getInstance().login(mContext, new TalreVikCallBack.UserCallBack() {

			@Override
			public void logout() {
				// 注销成功
				AFSDK.getInstance().ToastMessage("Account cancellation success");

			}

			@Override
			public void loginUnKnowException() {
				// 未知异常
				AFSDK.getInstance().ToastMessage("Abnormal landing");

			}

			@Override
			public void loginSuccess(User user) {
				progress = ProgressDialog.show(mContext, "",
						"Please wait...", true, false);
				// Id and token must be stored before checkLogin, which reads them only from these
				// static fields.
				mUserID = user.getUserId();
				mToken = user.getToken();
				checkLogin();

			}

			@Override
			public void loginFail(User arg0) {
				// 登陆失败
				AFSDK.getInstance().ToastMessage("Landing failed");
			}

			@Override
			public void loginCancel() {
				// 登陆取消
				AFSDK.getInstance().ToastMessage("Landing cancel");

			}

		});
	}

	private static void checkLogin() {

		// The check URL is the Client_Url value with /check_token appended, so a base value B
		// gives B/check_token; the token and userId go as parameters of a GET request.
		String url = AFSDK.getInstance().getValue("Client_Url") + "/check_token";
		RequestParams params = new RequestParams();
		params.put("token", mToken);
		params.put("userId", mUserID);

		HttpUtil.get(url, params, new HttpUtil.JsonObjectResponseHandler() {
			// 返回一个json对象
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					System.out.println("response= "+response);
					// Status 1 means the token was accepted. Any other value, or none, sends 1003.
					int status = response.getInt("status");
					if (status == 1) {
						// 验证成功
						String uid = String.valueOf(mUserID);
						// Game_Sdk_Uid is stored before the success message, so the game can read
						// it while it handles that message.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", uid);
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS);
						progress.dismiss();

					} else {
						// 验证失败
						progress.dismiss();
						AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
					}
				} catch (JSONException e) {
					// A missing or non-integer status ends up here and is reported the same way as
					// a rejected token.
					e.printStackTrace();
					progress.dismiss();
					AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
				}

			};

			// An HTTP or network failure, or an answer that is no JSON object, is reported the same way
			// as a rejected token.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				progress.dismiss();
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_FAILED);
			};

		});

	}

	// 进入游戏。向服务器提交用户游戏信息
	public static void SDK_OnEnterGame() {
		// Role and server details are values the game stored in AFSDK earlier; they are read at
		// call time, not cached.
		String roleId = AFSDK.getInstance().getValue("Game_Used_Uid");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
		String zoneName = AFSDK.getInstance().getValue("Game_Server_Name");

		// Values are joined exactly as stored. For example, role 12 named Ann at level 3 on zone 1
		// named S1 gives roleId=12&roleName=Ann&roleLevel=3&zoneId=1&zoneName=S1.
		String params = "roleId=" + roleId + "&roleName=" + roleName
				+ "&roleLevel=" + roleLevel + "&zoneId=" + zoneId
				+ "&zoneName=" + zoneName;
		System.out.println("params= "+params);
		TalreVikSDK.getInstance().setExtData(mContext, params);
	}

	// 检查用户登录
	public static void SDK_CheckSession() {

	}

	// 切换账号
	public static void SDK_SwitchAccount() {
		// Switching account is done only by logging out of TalreVik; this method sends no message
		// to the game.
		TalreVikSDK.getInstance().logout();
	}

	// 退出程序
	public static void SDK_QuitDialog() {
		// Both outcomes of the exit prompt are left empty, so this method itself sends nothing
		// back to the game.
		TalreVikSDK.getInstance().exit(mContext, new TalreVikCallBack.ExitCallback() {
			@Override
			public void success() {
			}

			@Override
			public void cancel() {

			}
		});
	}

	// charge
	// 启动充值界面
	public static void SDK_ChargeCoin() {
		System.out.println("!!! SDK_ChargeCoin");
		String uid = AFSDK.getInstance().getValue("Game_Used_Uid");
		String serverId = AFSDK.getInstance().getValue("Game_Server_Id");
		String cpOrderId = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		// The product id is looked up under a key built from the amount: Game_Charge_Money "6"
		// gives the key "$6", and the value stored under it becomes gameGoodsId.
		String gameGoods = "$"+charge_money_str;
		String gameGoodsId = AFSDK.getInstance().getValue(gameGoods);
		// The player's uid is passed both as the user id and as the extra data of the payment.
		String extData = uid;

		RCPaymentParams params = new RCPaymentParams(uid, serverId,
				cpOrderId, gameGoodsId, extData);

		TalreVikSDK.getInstance().pay(mContext, params, new TalreVikCallBack.PayCallBack() {

			// Only paySucess and payFail send a message to the game; the unknown exception,
			// paying, network error, close and cancel outcomes only show a toast.
			@Override
			public void unKnownException() {
				AFSDK.getInstance().ToastMessage("Payment encounter anomalies");
			}

			@Override
			public void paying(String arg0) {
				AFSDK.getInstance().ToastMessage("Paymenting......");
			}

			@Override
			public void paySucess(String arg0) {
				AFSDK.getInstance().ToastMessage("Payment success");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_SUCCESS);
			}

			@Override
			public void payNetWorkError(String arg0) {
				AFSDK.getInstance().ToastMessage("Payment met network error");

			}

			@Override
			public void payFail(String arg0) {
				AFSDK.getInstance().ToastMessage("Payment failure");
				AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_PAY_FAILED);
			}

			@Override
			public void payClose(String arg0) {
				AFSDK.getInstance().ToastMessage("Pay off");

			}

			@Override
			public void payCancel(String arg0) {
				AFSDK.getInstance().ToastMessage("Payment cancellation ");
			}
		});
	}

	// facebook sdk

	private static ShareDialog shareDialog;
	/**
	 * One callback manager is shared by the share and game request dialogs;
	 * androidOnActivityResult feeds it.
	 */
	private static CallbackManager callbackManager;
	private static GameRequestDialog requestDialog;

	/**
	 * Reports share outcomes as a CALLBACK_FACEBOOK bundle with type "share" and result 1 for
	 * success or 0 for error; a cancel is only logged.
	 */
	private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("ShareFacebook", "Canceled");

		}

		@Override
		public void onError(FacebookException error) {
			Log.d("ShareFacebook", String.format("Error: %s", error.toString()));
			Bundle bundle  =new Bundle();
			bundle.putInt("result", 0);
			bundle.putString("type", "share");
			AFSDK.getInstance().sendMessage(Const.CALLBACK_FACEBOOK, bundle);

		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("ShareFacebook", "Success!");
			Bundle bundle  =new Bundle();
			bundle.putInt("result", 1);
			bundle.putString("type", "share");
			AFSDK.getInstance().sendMessage(Const.CALLBACK_FACEBOOK, bundle);
		}

	};



	/**
	 * Reports invite outcomes with type "invite". Success also carries the number of recipients,
	 * so three chosen friends give result 1 and count 3; errors give result 0, and a cancel is
	 * only logged.
	 */
	private static FacebookCallback<GameRequestDialog.Result> gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			// 接受邀请的人数
			List<String> ids = result.getRequestRecipients();
			int count = ids.size();
			Bundle bundle  =new Bundle();
			bundle.putString("type", "invite");
			bundle.putInt("result",1);
			bundle.putInt("count",count);
			AFSDK.getInstance().sendMessage(Const.CALLBACK_FACEBOOK, bundle);
		}

		@Override
		public void onCancel() {
			Log.d("inviteFacebook", "邀请好友取消");
		}

		@Override
		public void onError(FacebookException error) {
			Bundle bundle  =new Bundle();
			bundle.putInt("result", 0);
			bundle.putString("type", "invite");
			AFSDK.getInstance().sendMessage(Const.CALLBACK_FACEBOOK, bundle);
		}
	};

	/**
	 * The Facebook SDK is initialized before the callback manager and dialogs are created, and
	 * both dialogs register on that same manager.
	 */
	public static void FB_Init() {
		mContext = AFSDK.getInstance().getContext();
		FacebookSdk.sdkInitialize(mContext);
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog((Activity) mContext);
		shareDialog.registerCallback(callbackManager, shareCallback);

		// 获取启动意图中的应用链接目标地址
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(
				mContext, ((Activity) mContext).getIntent());

		// If the launch intent carries no app link, a deferred link is fetched; its completion
		// handler is empty, so the fetched data is not used.
		if (targetUrl != null) {
			Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
		} else {
			AppLinkData.fetchDeferredAppLinkData(mContext,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(
								AppLinkData appLinkData) {
						}
					});
		}
		requestDialog = new GameRequestDialog((Activity) mContext);
		requestDialog.registerCallback(callbackManager, gameRequestCallback);
		System.out.println("facebook初始化了");
	}

	/**
	 * True only when there is a current access token and its permissions include publish_actions.
	 */
	private static boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	// 分享
	public static void FB_Share(String jData) {

		System.out.println("调用了facebook分享");
		Resources res = mContext.getResources();
		int app_name_id = res.getIdentifier("app_name", "string",
				mContext.getPackageName());

		String title = "";
		String description = "";
		String content_url = "";
		String image_url = "";

		// getString throws at the first missing key, so fields after it stay empty while earlier
		// ones keep their parsed values; text that is not valid JSON leaves all four empty.
		try {
			JSONObject jObject = new JSONObject(jData);
			title = jObject.getString("title");
			description = jObject.getString("description");
			content_url = jObject.getString("content_url");
			image_url = jObject.getString("image_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty or missing title falls back to the app's app_name string resource.
		if (title == null || title.equals("")) {
			title = res.getString(app_name_id);
		}
		System.out.println("title=" + title + ",description=" + description
				+ ",content_url=" + content_url + ",image_url=" + image_url);

		boolean canPresentShareDialog = ShareDialog
				.canShow(ShareLinkContent.class);

		// 判断验证信息
		Profile profile = Profile.getCurrentProfile();
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentTitle(title).setContentDescription(description)
				.setContentUrl(Uri.parse(content_url))
				.setImageUrl(Uri.parse(image_url)).build();

		// The share dialog is preferred; otherwise ShareApi posts directly if a profile exists and
		// publish permission is held. If neither applies, nothing is shown and no message is sent.
		if (canPresentShareDialog) {
			shareDialog = new ShareDialog(((Activity) mContext));
			shareDialog.show(linkContent);
		} else if (profile != null && hasPublishPermission()) {
			ShareApi.share(linkContent, shareCallback);
		}

	}

	// 邀请

	public static void FB_Invite(String jData) {
		System.out.println("调用了facebook邀请");
		String title = "";
		String message = "";

		// Parsing works as in FB_Share: a missing key leaves that field and any later ones empty.
		try {
			JSONObject jObject = new JSONObject(jData);
			title = jObject.getString("title");
			message = jObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GameRequestContent gameRequestContent = new GameRequestContent.Builder()
				.setMessage(message)
				.setTitle(title)
				.build();

		// requestDialog is created only in FB_Init, and its results arrive through
		// gameRequestCallback via the shared callback manager.
		requestDialog.show(gameRequestContent);
	}

	// 礼包

	public static void SDK_FB_Package() {
		// On success, the gift screen is shown whatever isEnable reports, and that value is only
		// printed; an error only shows a toast and sends no message.
		TalreVikSDK.getInstance().getGift(mContext, new TalreVikCallBack.GiftCallback() {
			@Override
			public void success(GiftStatus status) {
				System.out.println("status=" + status.isEnable());
				// 直接显示
				TalreVikSDK.getInstance().showGift(mContext);
			}

			@Override
			public void error(String err) {
				AFSDK.getInstance().ToastMessage("Error");

			}
		});
	}
}
