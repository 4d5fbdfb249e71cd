package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.sdk.SDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. It hands itself to AFSDK and Cocos2dxSupportClass, opens the
 * splash, and forwards its lifecycle to AFSDK's hooks.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// reads AppInfo.properties, so it comes first
		AFSDK.getInstance().mainActivityContext(this);
		Cocos2dxSupportClass.supportClassInit(this);
		Cocos2dxSupportActivity.createFlashScreenActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AFSDK.getInstance().Android_OnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AFSDK.getInstance().Android_OnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AFSDK.getInstance().Android_OnStop();
	}

	@Override
	protected void onDestroy() {
		Cocos2dxSupportClass.supportClassDestroy();
		// the SDK's hook may end the process, so it comes last
		AFSDK.getInstance().Android_OnDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			AFSDK.getInstance().Android_GetFocus();
		} else {
			AFSDK.getInstance().Android_LostFocus();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AFSDK.getInstance().Android_OnConfigurationChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AFSDK.getInstance().Android_OnNewIntent(intent);
	}

	/**
	 * SDK_Init asks for READ_PHONE_STATE and returns. Once the request is answered, the SDK is
	 * initialised whatever the answer.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDK.btnInitSDK();
	}
}
