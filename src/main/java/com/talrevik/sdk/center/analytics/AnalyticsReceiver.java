/*
 * Relays app broadcasts to AppsFlyer tracking. onReceive compares the intent action with three
 * string resources and calls the matching handler with the intent's "extra" string array. Each
 * handler uses the Activity that SDKUtils holds as appContext, which is read again on every
 * broadcast, so it must be set before one arrives.
 */
package com.talrevik.sdk.center.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.api.wrapper.SDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsReceiver extends BroadcastReceiver {

  private static final String TAG = "AnalyticsReceiver";
  private Activity context;

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    String[] extra = intent.getStringArrayExtra("extra");
    this.context = SDKUtils.getInstance().appContext;

    // These are separate ifs, so an action equal to more than one resource string runs every
    // matching handler.
    if (action != null && action.equals(ResourceUtil.getString(context,"com_talrevik_event_install"))) {
      onInstall(extra);
    }
    if (action != null && action.equals(ResourceUtil.getString(context,"com_talrevik_event_registration"))) {
      onRegister(extra);
    }
    if (action != null && action.equals(ResourceUtil.getString(context,"com_talrevik_event_purchase"))) {
      onPurchase(extra);
    }
  }

  private void onInstall(String... params) {
    Log.i(TAG, "Receives onInstall");
    AppsFlyerLib.getInstance().startTracking(context.getApplication(), SDKUtils.getInstance().getInfo().getInitParams().getAppsFlyerKey());
    AppsFlyerLib.getInstance().setCurrencyCode(SDKUtils.getInstance().getInfo().getConfig().getCurrencyCode());
  }

  private void onRegister(String... params) {
    Log.i(TAG, "Receives onRegister");
    Map<String, Object> event = new HashMap<String, Object>();
    // The event is sent with an empty value map, and the extra array is ignored.
    AppsFlyerLib.getInstance().trackEvent(context, "user_login_register", event);
  }

  private void onPurchase(String... params) {
    Log.i(TAG, "Receives onPurchase... params is: "+ Arrays.toString(params));
    String amount = "0";
    // A null or empty extra array leaves revenue at "0"; otherwise only the first element counts,
    // so {"4.99","USD"} reports "4.99" as a string.
    if (params != null && params.length > 0) {
      amount = params[0];
    }
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_revenue", amount);
    AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
  }
}
