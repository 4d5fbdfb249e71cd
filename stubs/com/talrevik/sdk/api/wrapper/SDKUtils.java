// Stand-in for the TalreVik SDK's shared state (the SDK is not rebuilt here). The AppsFlyer key
// and the currency code are the app's strings talrevik_appsflyer_key and talrevik_currency_code.
package com.talrevik.sdk.api.wrapper;

import android.app.Activity;

import com.talrevik.common.utils.ResourceUtil;

public class SDKUtils {
	private static SDKUtils instance;

	/** The activity that initialised the SDK. */
	public Activity appContext;

	public static SDKUtils getInstance() {
		if (instance == null)
			instance = new SDKUtils();
		return instance;
	}

	public Info getInfo() {
		return new Info();
	}

	public class Info {
		public InitParams getInitParams() {
			return new InitParams();
		}

		public Config getConfig() {
			return new Config();
		}
	}

	public class InitParams {
		public String getAppsFlyerKey() {
			return ResourceUtil.getString(appContext, "talrevik_appsflyer_key");
		}
	}

	public class Config {
		public String getCurrencyCode() {
			return ResourceUtil.getString(appContext, "talrevik_currency_code");
		}
	}
}
