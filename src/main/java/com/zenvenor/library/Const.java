/*
 * String keys and integer codes shared by the game's SDK layer. Some keys are read elsewhere as
 * the same literals, such as Sdk, Rate, qdCode1 and qdCode2 in Cocos2dxSupportClass, and
 * Client_Url, which gets "/getcpid" appended for the order request. The Fun_* names and the
 * callback codes are plain constants.
 */
package com.zenvenor.library;

/**
 * 游戏通用常量，约定所有用到的字符串常量，如果只是个别SDK使用的，写在各个SDK内。
 */
public class Const {
	public static final String PLATFORM = "Platform";
	public static final String SUBSdkName = "SDK_LOGIN_EXTRA";
	public static final String SDK = "Sdk";// SDK_NAME
	public static final String CHANNEL = "Channel";
	public static final String FROM_ID = "From_Id";
	/**
	 * Multiplier that getConfigureParams applies to the charge money to get the integer amount.
	 */
	public static final String RATE = "Rate";// 计费汇率

	// client
	public static final String CLIENT_URL = "Client_Url";
	public static final String UPDATE_URL = "Update_Url";

	public static final String GAME_MONEY_NAME = "Game_Money_Name";

	public static final String FUN_CHARGE = "Fun_Charge";
	/**
	 * Sent as the qdcode1 and qdcode2 request parameters of the order request.
	 */
	public static final String QDCODE1 = "qdCode1";
	public static final String QDCODE2 = "qdCode2";

	public static final String APPID = "Appid";
	public static final String APPKEY = "Appkey";

	public static final String FUN_GLOBAL_INIT = "Fun_GlobalInit";
	public static final String FUN_INIT = "Fun_Init";
	public static final String FUN_LOGIN = "Fun_Login";
	public static final String FUN_SWITCH_ACCOUNT = "Fun_SwitchAccount";
	public static final String FUN_CHECK_SESSION = "Fun_CheckSession";
	public static final String FUN_QUIT_DIALOG = "Fun_QuitDialog";
	public static final String FUN_ON_CHOOSED_SERVER = "Fun_OnChooseServer";
	public static final String FUN_ON_ENTER_GAME = "Fun_OnEnterGame";
	public static final String FUN_ON_ROLE_CREATE = "Fun_OnRoleCreate";
	public static final String FUN_ON_ROLE_LEVEL_UP = "Fun_OnRoleLevelUp";
	public static final String FUN_ENTER_USER_CENTER = "Fun_EnterUserCenter";
	public static final String FUN_FACEBOOK_LOGIN = null;
	public static final String FUN_FACEBOOK_PACKAGE = "Fun_FacebookPackage";

	/**
	 * One name for each Android activity lifecycle event and each focus change.
	 */
	public static final String FUN_ANDROID_ON_CREATE = "Fun_Android_On_Create";
	public static final String FUN_ANDROID_ON_START = "Fun_Android_On_Start";
	public static final String FUN_ANDROID_ON_NEW_INTENT = "Fun_Android_On_New_Intent";
	public static final String FUN_ANDROID_ON_PAUSE = "Fun_Android_On_Pause";
	public static final String FUN_ANDROID_ON_RESUME = "Fun_Android_On_Resume";
	public static final String FUN_ANDROID_ON_RESTART = "Fun_Android_On_Restart";
	public static final String FUN_ANDROID_ON_STOP = "Fun_Android_On_Stop";
	public static final String FUN_ANDROID_ON_DESTROY = "Fun_Android_On_Destroy";
	public static final String FUN_ANDROID_ON_CONFIGURATION_CHANGED = "Fun_Android_On_Configuration_Changed";
	public static final String FUN_ANDROID_ON_ACTIVITY_RESULT = "Fun_Android_On_Activity_Result";
	public static final String FUN_ANDROID_LOST_FOCUS = "Fun_Android_Lost_Focus";
	public static final String FUN_ANDROID_GET_FOCUS = "Fun_Android_Get_Focus";

	public static final String PAY_CALLBACK_URL = "Pay_Callback_Url";

	/**
	 * Consecutive codes from 1000 to 1008; the same numbers are also used for the service's
	 * TYPE_DOWNLOAD and TYPE_PUSH, which are a separate set.
	 */
	public static final int CALLBACK_INIT_SUCCESS = 1000;
	public static final int CALLBACK_INIT_FAILED = 1001;
	public static final int CALLBACK_LOGIN_SUCCESS = 1002;
	public static final int CALLBACK_LOGIN_FAILED = 1003;
	public static final int CALLBACK_PAY_SUCCESS = 1004;
	public static final int CALLBACK_PAY_FAILED = 1005;
	public static final int CALLBACK_SESSION_VALID = 1006;
	public static final int CALLBACK_SESSION_INVALID = 1007;
	public static final int CALLBACK_BACK_TO_LOGIN = 1008;

	/**
	 * Kept in its own 3000 range, apart from the SDK callback codes.
	 */
	public static final int CALLBACK_FACEBOOK = 3001;

	/**
	 * Kept in its own 2000 range, apart from the other codes.
	 */
	public static final int TOGAMESTARTUP = 2000;

	/**
	 * Keys for the invite and share actions.
	 */
	public static final String FB_INVITE = "fb_invite";
	public static final String FB_SHARE = "fb_share";
}
