/*
 * Bridges a Cocos2d-x game and a channel SDK class. The game calls static AF_* entry points, each
 * of which posts a registration key to a main-thread Handler; the handler looks the key up in a
 * shared string map and reflectively invokes the named static no-argument method on SDK. Results
 * flow the other way: callback codes posted through sendMessage or sendEmptyMessage are turned by
 * the same handler into "KEY/value" strings and passed to Cocos2dxSupportClass.supportReturnResult
 * with the function id stored by globalInit. The map also holds settings read from the
 * AppInfo.properties asset and login state such as the composed user id. mainActivityContext must
 * run first, because it stores the activity and fills the map; globalInit then supplies the
 * function id and channel name.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose map and handler carry all state; the static entry points all go
 * through getInstance.
 */
public class AFSDK {
	
	/**
	 * Message code for a deferred reflective call. Because it sits in the same switch as the Const
	 * callback codes, the compiler rejects it if it equals any of them.
	 */
	private static final int CALL_FUN = 99999999;
	
    public  static final String TAG = "Cocos2dx";
    private static final String mPlatform = "cocos2dx";
    
    /**
     * Chooses between the SDK path and the built-in fallback in AF_SwitchAccount and
     * AF_QuitDialog.
     */
    public static boolean isAttachSDK = true;
    private static AFSDK mInstance = null;
    /**
     * Id handed back with every result sent to the game; it stays 0 until globalInit sets it.
     */
    public static int functionID = 0;
    /**
     * Guards AF_QuitDialog's fallback so a second request doesn't stack another dialog while one
     * is open.
     */
    public static boolean DialogShowing = false;
    
    static Context mContext = null;  // 游戏的主Activity
    /**
     * Holds both settings from AppInfo.properties and registrations that map a key such as
     * "Fun_Login" to the name of a static method on SDK. A repeated key overwrites the earlier
     * value.
     */
    private HashMap<String, String> mMaps = null;
    
    private AFSDK() {
        mMaps = new HashMap<String, String>();
    }
    
    /**
     * Created lazily on the first call and reused afterwards, so every static helper shares one
     * map and one handler.
     */
    public static AFSDK getInstance() {
        if (mInstance == null)
            mInstance = new AFSDK();
        return mInstance;
    }
    
    public void setValue(String key, String value) {
        mMaps.put(key, value);
    }
    
    /**
     * Returns null and logs a warning for an absent key. A key that is present but mapped to null
     * also returns null, with no warning.
     */
    public String getValue(String key) {
    	String result = null;
    	
    	if (!mMaps.containsKey(key)) {
    		Log.w(TAG, "!!! NOT contains key: " + key);
    	} else
    		result = mMaps.get(key);
    	
        return result;
    }
    
    public boolean containsKey(String key) {
    	return mMaps.containsKey(key);
    }
    
    public void deleteKey(String key) {
    	mMaps.remove(key);
    }
    
    public void printAllValue() {
    	for (Map.Entry<String, String> entry : mMaps.entrySet()) {
    		Log.d(TAG, String.format("%s -> %s", entry.getKey(), entry.getValue()));
    	}
    }
    
    /**
     * The bundle rides on the message and is read back in handleMessage. Because the handler is
     * bound to the main looper, the callback always runs on the main thread whichever thread posts
     * it.
     */
    public void sendMessage(int msgKey, Bundle msgValue) {
        Message msg = new Message();
        msg.what = msgKey;
        msg.setData(msgValue);
        handler.sendMessage(msg);
    }
    
    public void sendMessageDelayed(int msgKey, Bundle msgValue, long time) {
        Message msg = new Message();
        msg.what = msgKey;
        msg.setData(msgValue);
        handler.sendMessageDelayed(msg, time);
    }
    
    public void sendEmptyMessage(int msgKey) {
        handler.sendEmptyMessage(msgKey);
    }
    
    public void sendEmptyMessageDelayed(int msgKey, long time) {
        handler.sendEmptyMessageDelayed(msgKey, time);
    }
    
    /**
     * Packs the key and value into one string; for example, a pay success becomes "PAYRESULT/true"
     * and a login failure "LOGINRESULT/".
     */
    private static void sendToGame(String key, String data) {
        Cocos2dxSupportClass.supportReturnResult(functionID, key + "/" + data);
    }
    
    /**
     * Defers the call to the main thread: the key travels in a bundle under "key" and is resolved
     * by doCallStaticMethod when the handler gets CALL_FUN.
     */
    public static void callStaticMethod(String key) {
    	Bundle data = new Bundle();
    	data.putString("key", key);
    	getInstance().sendMessage(CALL_FUN, data);
    }
    
    /**
     * Does nothing for an unregistered key. Otherwise it resolves the stored method name with
     * getDeclaredMethod and no parameter types, so the target must be a static method declared on
     * SDK itself that takes no arguments. Any lookup or invocation failure is logged together with
     * the method name, and no error reaches the caller.
     */
    private void doCallStaticMethod(String key) {
    	if (getInstance().containsKey(key)) {
    		String method = "";
    		try {
    			method = getInstance().getValue(key);

                Class<?> cls = SDK.class;  // 通过反射获取 SDK 类
                Method fun = cls.getDeclaredMethod(method);
                fun.invoke(null);  // 由于方法为静态方法，因此调用时需填入null
    		} catch (Exception e) {
    			Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
    			e.printStackTrace();
    		}
    	}
    }    
    
    /**
     * Parses the asset in three stages: it skips lines until one contains "cocos2dx", skips until
     * a line with "{" (possibly the same line), then reads key=value pairs until a line containing
     * "}". Keys and values are trimmed, so "Sdk = abc" stores Sdk -> abc.
     */
    private void readAppInfo() {
        AssetManager assets = mContext.getAssets();
        BufferedReader br = null;
        String line;
        String fun;
        String assign;

        try {
            br = new BufferedReader(new InputStreamReader(assets.open("AppInfo.properties")));
            // If the file ends before the platform line or brace is found, readLine returns null
            // and contains throws; the catch below logs it and leaves whatever was stored so far.
            do {
                line = br.readLine();
            } while (!line.contains(mPlatform));
            while (!line.contains("{"))
                line = br.readLine();
            while (true) {
                line = br.readLine();
                if (line.contains("}"))
                    break;
                
                // A pair line without "=" makes indexOf return -1 and substring throw, which ends
                // parsing at that line. Everything after the first "=" is the value, so "a=b=c"
                // stores a -> "b=c".
                fun = line.substring(0, line.indexOf("="));
                assign = line.substring(line.indexOf("=") + 1);
                setValue(fun.trim(), assign.trim());
            }
        } catch (Exception e) {
			Log.e(TAG, "!!! Exception e = " + e.toString());
			e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Bound to the main looper, so every callback code and every deferred CALL_FUN is handled on
     * the main thread in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgKey = msg.what;
            Bundle data = msg.getData();
            switch (msgKey) {
                case Const.CALLBACK_INIT_SUCCESS: {
                    sendToGame("INITRESULT", "true");
                }
                    break;
                case Const.CALLBACK_INIT_FAILED: {
                    sendToGame("INITRESULT", "false");
                }
                    break;
                case Const.CALLBACK_LOGIN_SUCCESS: {
                	// Read straight from the map rather than through getValue, so a missing key
                	// yields null without a warning, and TextUtils.isEmpty treats null and ""
                	// alike.
                	String channel = mMaps.get("Sdk");
                    String sdk_uid = mMaps.get("Game_Sdk_Uid");
                    String game_uid;
                    if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(sdk_uid)) {
                    	// For Sdk "abc" and Game_Sdk_Uid "123" this builds "abc_123", keeps it as
                    	// Game_Used_Uid and sends "LOGINRESULT/abc_123". If either part is empty
                    	// the game gets nothing and only a toast is shown.
                    	game_uid = channel + "_" + sdk_uid;
                    	mMaps.put("Game_Used_Uid", game_uid);
                    	sendToGame("LOGINRESULT", game_uid);
                    } else {
                    	ToastMessage("!!! sdk 或 sdk_uid 为空，请检查");
                    }
                }
                    break;
                case Const.CALLBACK_LOGIN_FAILED: {
                    sendToGame("LOGINRESULT", "");
                }
                    break;
                case Const.CALLBACK_PAY_SUCCESS: {
                    sendToGame("PAYRESULT", "true");
                }
                    break;
                case Const.CALLBACK_PAY_FAILED: {
                    sendToGame("PAYRESULT", "false");
                }
                    break;
                case Const.CALLBACK_SESSION_VALID: {
                    sendToGame("SESSIONRESULT", "true");
                }
                    break;
                case Const.CALLBACK_SESSION_INVALID: {
                    sendToGame("SESSIONRESULT", "false");
                }
                    break;
                case Const.CALLBACK_BACK_TO_LOGIN: {
                    // Clears both user ids before telling the game, so a later login must supply a
                    // fresh Game_Sdk_Uid.
                    setValue("Game_Sdk_Uid", "");
                    setValue("Game_Used_Uid", "");
                    sendToGame("BACKTOLOGIN", "");
                }
                    break;
                case Const.TOGAMESTARTUP: {
                    sendToGame("ToGame_StartUp", "");
                }
                    break;
                    
                case Const.CALLBACK_FACEBOOK: {
                	// Forward the Facebook callback bundle to the game as JSON on the GL thread
                	((Cocos2dxActivity) AFSDK.mContext).runOnGLThread(new Runnable() {
                		public void run() {
                			System.out.println("CALLBACK_FACEBOOK");
                			JSONObject jData = new JSONObject();  
                            
                            // Each bundle entry becomes one JSON field under the same key. An
                            // entry that JSONObject rejects is logged and skipped, and the rest
                            // are still sent.
                            Set<String> keySet = data.keySet();
                            for(String key : keySet) {
                                Object value = data.get(key);
                                try {
                                    jData.put(key, value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            sendToGame("ToGame_Facebook", jData.toString());
						}
                	});
                }
                	break;
                case CALL_FUN: {
                	// The key was put there by callStaticMethod; the reflective call happens here
                	// on the main thread.
                	String key = data.getString("key");
                	doCallStaticMethod(key);
                }
                	break;
                default:
                    break;
            }
        }
    };
    
    public static void globalSetValue(String key, String value) {
    	getInstance().setValue(key, value);
    }
    
    public static String globalGetValue(String key) {
    	return getInstance().getValue(key);
    }
    
    public Context getContext() {
    	return mContext;
    }
    
    /**
     * The first argument is the key the entry points use; the second is the SDK method name that
     * key resolves to.
     */
    public void registerFunction(String fun_registered, String fun_used) {
    	getInstance().setValue(fun_registered, fun_used);
    }
    
    /**
     * Does nothing until mainActivityContext has stored a context. The context must be an
     * Activity, because the toast is posted to its UI thread.
     */
    public void ToastMessage(final String message) {
    	if (mContext != null) {
    		((Activity)mContext).runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    			}
    		});
    	}
    }
    
    /**
     * Stores the callback id and platform, then derives Channel from the Sdk setting; for Sdk
     * "abc" Channel becomes "Android_abc", and if Sdk is absent string concatenation gives
     * "Android_null". It then registers and posts a call to SDK.globalInit, which runs later on
     * the main thread.
     */
    public static void globalInit(String platform, int functionId) {
    	functionID = functionId;
    	getInstance().setValue("Platform", platform);
    	// 获取【渠道号Sdk】的值
    	String sdk = getInstance().getValue("Sdk");
    	getInstance().setValue("Channel", "Android_" + sdk);
    	// 将SDK中的globalInit方法注册到管理中
    	getInstance().registerFunction(Fun_Const.GLOBALINIT_REGISTER, Fun_Const.GLOBALINIT_FUNC);
    	// 调用SDK中的globalInit方法
        callStaticMethod(Fun_Const.GLOBALINIT_REGISTER);
    }
    
    /**
     * The on-create hook runs at once on the calling thread, while the init call is posted and
     * runs afterwards on the main thread.
     */
    public static void AF_Init() {
    	getInstance().Android_OnCreate(mContext);
    	callStaticMethod(Fun_Const.INIT_REGISTER);
    }
    
    public static void AF_Login() {
    	callStaticMethod(Fun_Const.LOGIN_REGISTER);
    }
    
    /**
     * With the SDK attached, both user ids are cleared before the SDK switch method is posted;
     * otherwise the game's own login view is shown and stored ids are left as they are.
     */
    public static void AF_SwitchAccount() {
    	if (isAttachSDK) {
    		getInstance().setValue("Game_Sdk_Uid", "");
    		getInstance().setValue("Game_Used_Uid", "");
    		callStaticMethod(Fun_Const.SWITCHACCOUNT_REGISTER);
    	} else
    		Cocos2dxSupportClass.supportLoginView();
    }

    public static void AF_FacebookPackage() {
        callStaticMethod(Fun_Const.FACEBOOK_PACKAGE_REGISTER);
    }

    public static void AF_EnterUserCenter() {
    	callStaticMethod(Fun_Const.USERCENTER_REGISTER);
    }
    
    public static void AF_Charge() {
    	callStaticMethod(Fun_Const.CHARGE_REGISTER);
    }
    
    public static void AF_CheckSessionValid() {
    	callStaticMethod(Fun_Const.CHECKSESSION_REGISTER);
    }
    
    public static void AF_OnRoleCreate() {
    	callStaticMethod(Fun_Const.ONROLECREATE_REGISTER);
    }
    
    public static void AF_OnEnterGame() {
    	callStaticMethod(Fun_Const.ONENTERGAME_REGISTER);
    }
    
    public static void AF_OnRoleLevelUp() {
    	callStaticMethod(Fun_Const.ONROLELEVELUP_REGISTER);
    }
    
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static void AF_QuitDialog() {
    	// With the SDK attached, the SDK method decides how quitting works; otherwise a
    	// confirmation dialog is built on the UI thread.
    	if (isAttachSDK) {
    		callStaticMethod(Fun_Const.QUITDIALOG_REGISTER);
    	} else {
    		((Activity)AFSDK.mContext).runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (!DialogShowing) {
    					int themeID;
    					// Devices above API level 11 get the holo dark theme; older ones fall back
    					// to the device default dark theme.
    					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							themeID = AlertDialog.THEME_HOLO_DARK;
    					} else {
    						themeID = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
    					}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(AFSDK.mContext, themeID);
						builder.setMessage("Quit Game ?")
						       .setCancelable(false)
						       .setPositiveButton("Quit",
						    		   new DialogInterface.OnClickListener() {
						    			   public void onClick(DialogInterface dialog, int id) {
						    				   DialogShowing=false;
						    				   ((Activity)AFSDK.mContext).finish();
						    			   }
						    		   })
						       .setNegativeButton("Cancel",
						    		   new DialogInterface.OnClickListener() {
						    			   public void onClick(DialogInterface dialog, int id) {
						    				   DialogShowing = false;
						    			   }
						    		   });
						
						// Set before show so any request that arrives while the dialog is up is
						// ignored. Both buttons reset it, and quitting also finishes the activity.
						DialogShowing = true;
						builder.show();
    				}
    			}
    		});
    	}
    }
    
    /**
     * Values here are map keys, not method names; each key must map to an SDK method name, either
     * in AppInfo.properties or through registerFunction. GLOBALINIT_FUNC is the one exception,
     * being a method name registered by globalInit.
     */
    private static class Fun_Const{
        public static final String INIT_REGISTER = "Fun_Init";
        public static final String LOGIN_REGISTER = "Fun_Login";
        public static final String CHARGE_REGISTER = "Fun_Charge";
        public static final String SWITCHACCOUNT_REGISTER = "Fun_SwitchAccount";
        public static final String FACEBOOK_PACKAGE_REGISTER = "Fun_FacebookPackage";
        public static final String USERCENTER_REGISTER = "Fun_EnterUserCenter";
        public static final String QUITDIALOG_REGISTER = "Fun_QuitDialog";
        public static final String GLOBALINIT_REGISTER = "Fun_GlobalInit";

        public static final String GLOBALINIT_FUNC = "globalInit";
        public static final String CHECKSESSION_REGISTER = "Fun_CheckSession";
        
        //角色创建接口 
        public static final String ONROLECREATE_REGISTER = "Fun_OnRoleCreate";
        
        //角色进入游戏接口 
        public static final String ONENTERGAME_REGISTER = "Fun_OnEnterGame";
        
        //角色升级接口 
        public static final String ONROLELEVELUP_REGISTER = "Fun_OnRoleLevelUp";
    }
    
    /**
     * Must run before any other entry point, since readAppInfo and every toast, dialog and
     * UI-thread post depend on mContext. Registering the on-create hook after reading the file
     * replaces any value the file gave for that key.
     */
    public void mainActivityContext(Context context) {
    	mContext = context;
    	getInstance().readAppInfo();
    	getInstance().registerFunction(Android_Const.ANDROID_ON_CREATE_REGISTER, Android_Const.ANDROID_ON_CREATE_FUNC);
    }

    /**
     * Keys for lifecycle and Facebook hooks. Only the on-create key is registered here, so the
     * others run only once registered through AppInfo.properties or registerFunction.
     */
    private static class Android_Const{
        public static final String ANDROID_ON_CREATE_REGISTER = "Fun_Android_On_Create";
        public static final String ANDROID_ON_START_REGISTER = "Fun_Android_On_Start";
        public static final String ANDROID_ON_RESTART_REGISTER = "Fun_Android_On_Restart";
        public static final String ANDROID_ON_RESUME_REGISTER = "Fun_Android_On_Resume";
        public static final String ANDROID_ON_PAUSE_REGISTER = "Fun_Android_On_Pause";
        public static final String ANDROID_ON_STOP_REGISTER = "Fun_Android_On_Stop";
        public static final String ANDROID_ON_DESTROY_REGISTER = "Fun_Android_On_Destroy";
        public static final String ANDROID_GET_FOCUS_REGISTER = "Fun_Android_Get_Focus";
        public static final String ANDROID_LOST_FOCUS_REGISTER = "Fun_Android_Lost_Focus";
        public static final String ANDROID_ON_CONFIG_CHANGED_REGISTER = "Fun_Android_On_Configuration_Changed";

        public static final String ANDROID_ON_CREATE_FUNC = "androidOnCreate";

        public static final String ANDROID_FB_SHARE_REGISTER = "fb_share";
        public static final String ANDROID_FB_INVITE_REGISTER = "fb_invite";

        public static final String ANDROID_ON_ACTIVITYRESULT_REGISTER = "Fun_Android_On_Activity_Result";
        public static final String ANDROID_ON_NEWINTENT_REGISTER = "Fun_Android_On_New_Intent";
    }
    
    /**
     * The context argument is unused. Like the other lifecycle forwarders, it calls
     * doCallStaticMethod directly, so the SDK method runs synchronously on the caller's thread
     * instead of being posted.
     */
    public void Android_OnCreate(Context context) {
    	doCallStaticMethod(Android_Const.ANDROID_ON_CREATE_REGISTER);
    }
    
    public void Android_OnStart() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_START_REGISTER);
    }
    
    public void Android_OnRestart() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_RESTART_REGISTER);
    }
    
    public void Android_OnResume() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_RESUME_REGISTER);
    }
    
    public void Android_OnPause() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_PAUSE_REGISTER);
    }
    
    public void Android_OnStop() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_STOP_REGISTER);
    }
    
    public void Android_OnDestroy() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_DESTROY_REGISTER);
    }
    
    public void Android_GetFocus() {
    	doCallStaticMethod(Android_Const.ANDROID_GET_FOCUS_REGISTER);
    }
    
    public void Android_LostFocus() {
    	doCallStaticMethod(Android_Const.ANDROID_LOST_FOCUS_REGISTER);
    }
    
    public void Android_OnConfigurationChanged() {
    	doCallStaticMethod(Android_Const.ANDROID_ON_CONFIG_CHANGED_REGISTER);
    }
    
    /**
     * Looks up a method taking (int, int, Intent); the two ints are boxed into the argument array,
     * and reflection unboxes them to match the int parameters.
     */
    public void Android_OnActivityResult(int requestCode, int resultCode, Intent data) {
		String key = Android_Const.ANDROID_ON_ACTIVITYRESULT_REGISTER;
    	if (getInstance().containsKey(key)) {
    		String method = "";
    		try {
    			method = getInstance().getValue(key);

                Class<?> cls = SDK.class;  // 通过反射获取 SDK 类
                Method fun = cls.getDeclaredMethod(method, new Class[] {int.class, int.class, Intent.class});
                fun.invoke(null, new Object[] {requestCode, resultCode, data});
    		} catch (Exception e) {
    			Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Same pattern as the activity-result hook, but the SDK method must take a single Intent.
     */
    public void Android_OnNewIntent(Intent intent) {
    	String key = Android_Const.ANDROID_ON_NEWINTENT_REGISTER;
    	if (getInstance().containsKey(key)) {
    		String method = "";
    		try {
    			method = getInstance().getValue(key);

                Class<?> cls = SDK.class;  // 通过反射获取 SDK 类
                Method fun = cls.getDeclaredMethod(method, new Class[] {Intent.class});
                fun.invoke(null, new Object[] {intent});
    		} catch (Exception e) {
    			Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Posts the share call to the UI thread and returns its input right away, before the SDK
     * method has run; the SDK method must take one String.
     */
    public static String facebookShare(String jData) {
    	((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String key = Android_Const.ANDROID_FB_SHARE_REGISTER;
				if (getInstance().containsKey(key)) {
					String method = "";
					try {
						method = getInstance().getValue(key);

						Class<?> cls = SDK.class; // 通过反射获取 SDK 类
						Method fun = cls.getDeclaredMethod(method, new Class[] { String.class });
						fun.invoke(null, new Object[] { jData });
					} catch (Exception e) {
						Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
						e.printStackTrace();
					}
				}
			}
    		
    	});
    	
    	return jData;
    }
    
    /**
     * Mirrors facebookShare under the fb_invite key: the call is posted to the UI thread and the
     * input string is returned without waiting for it.
     */
    public static String facebookInvite(String jData) {
    	((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String key = Android_Const.ANDROID_FB_INVITE_REGISTER;
				if (getInstance().containsKey(key)) {
					String method = "";
					try {
						method = getInstance().getValue(key);

						Class<?> cls = SDK.class; // 通过反射获取 SDK 类
						Method fun = cls.getDeclaredMethod(method, new Class[] { String.class });
						fun.invoke(null, new Object[] { jData });
					} catch (Exception e) {
						Log.e(TAG, "!!! Exception e = " + e.toString() + ", method = " + method);
						e.printStackTrace();
					}
				}
			}
    		
    	});
    	

    	return jData;
    }
    
}
