// Stand-in for the publisher's TalreVik SDK (sign-in, billing and gifts are not rebuilt here).
// Every call logs what it got under the tag "TalreVikSDK". Sign-in makes a new user each time,
// and payment answers unpaid unless a test's own call to setNextPayPaid() says otherwise.
package com.talrevik.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrevik.sdk.api.wrapper.SDKUtils;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.UUID;

public class TalreVikSDK {
	private static final String TAG = "TalreVikSDK";
	private static TalreVikSDK instance;

	private TalreVikCallBack.UserCallBack userCallBack;
	private boolean nextPayPaid = false;
	private int lastUserId = 100000;

	public static TalreVikSDK getInstance() {
		if (instance == null)
			instance = new TalreVikSDK();
		return instance;
	}

	public void initialization(Context context, String appId, String appKey, TalreVikCallBack.InitSDKCallback callback) {
		Log.i(TAG, "initialization appId=" + appId + " appKey=" + appKey);
		SDKUtils.getInstance().appContext = (Activity) context;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			callback.initFail("appId or appKey is empty");
		} else {
			callback.initSucess(appId);
		}
	}

	public void showAssitive(Context context) {
		Log.i(TAG, "showAssitive");
	}

	public void login(Context context, TalreVikCallBack.UserCallBack callback) {
		userCallBack = callback;
		User user = new User(String.valueOf(++lastUserId), UUID.randomUUID().toString());
		Log.i(TAG, "login userId=" + user.getUserId());
		callback.loginSuccess(user);
	}

	public void logout() {
		Log.i(TAG, "logout");
		if (userCallBack != null)
			userCallBack.logout();
	}

	public void setExtData(Context context, String extData) {
		Log.i(TAG, "setExtData " + extData);
	}

	public void exit(Context context, TalreVikCallBack.ExitCallback callback) {
		Log.i(TAG, "exit");
		callback.success();
	}

	/**
	 * For tests only: the next payment is answered as paid.
	 */
	public void setNextPayPaid() {
		nextPayPaid = true;
	}

	public void pay(Context context, RCPaymentParams params, TalreVikCallBack.PayCallBack callback) {
		Log.i(TAG, "pay " + params);
		if (nextPayPaid) {
			nextPayPaid = false;
			callback.paySucess(params.getCpOrderId());
		} else {
			callback.payFail("unpaid");
		}
	}

	public void getGift(Context context, TalreVikCallBack.GiftCallback callback) {
		Log.i(TAG, "getGift");
		callback.success(new GiftStatus(true));
	}

	public void showGift(Context context) {
		Log.i(TAG, "showGift");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void release() {
		Log.i(TAG, "release");
	}
}
