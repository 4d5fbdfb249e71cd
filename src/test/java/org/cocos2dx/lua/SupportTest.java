/*
 * Checks the support features reached from Lua: the web page activity, the update prompt and store
 * redirect, the download service, analytics broadcasts, and lifecycle hooks.
 * Cocos2dxSupportActivity is built by hand from the intent the game started, because Robolectric
 * does not launch started activities by itself. Broadcasts and service intents are sent directly,
 * and results are read from shadows and log tags.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.library.Cocos2dxSupportService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void webPageLoadsAssetsAndBackGoesBackThenCloses() {
		Game game = Game.started();
		Cocos2dxSupportClass.supportWebviewActivity("assets/notice.html");
		Intent page = shadowOf(game.app.get()).getNextStartedActivity();
		Cocos2dxSupportActivity web = Robolectric.buildActivity(Cocos2dxSupportActivity.class, page).setup().get();
		// The content's first child holds a row with the Back button, followed by the WebView.
		ViewGroup content = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		Button back = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		WebView view = (WebView) content.getChildAt(1);
		assertEquals("Back", back.getText().toString());
		assertEquals("file:///android_asset/notice.html", shadowOf(view).getLastLoadedUrl());

		// the page's history: it followed one link
		shadowOf(view).pushEntryToHistory("file:///android_asset/notice.html");
		// Two history entries let the WebView go back once.
		shadowOf(view).pushEntryToHistory("file:///android_asset/more.html");
		back.performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		// With no page left to go back to, Back finishes the activity.
		back.performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void updateAsksOnceAndOpensTheStorePage() {
		Game game = Game.started();
		Cocos2dxSupportClass.supportUpdate("2.0", "", "");
		// Empty download and info URLs start nothing.
		assertNull(shadowOf(game.app.get()).getNextStartedActivity());
		Cocos2dxSupportClass.supportUpdate("2.0", "http://example.com/game.apk", "http://example.com/info");
		Intent update = shadowOf(game.app.get()).getNextStartedActivity();
		Cocos2dxSupportClass.supportUpdate("2.1", "http://example.com/game.apk", "http://example.com/info");
		// After one prompt, a later request, even for a newer version, starts nothing.
		assertNull(shadowOf(game.app.get()).getNextStartedActivity());

		Robolectric.buildActivity(Cocos2dxSupportActivity.class, update).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version upgrade:2.0", shadowOf(dialog).getTitle().toString());
		// The prompt cannot be cancelled, so the player must choose.
		assertFalse(shadowOf(dialog).isCancelable());

		// "upgrade now" opens the store page, then ends the process: only the first is run here
		Cocos2dxSupportService.createDownloadService(game.app.get(), "http://example.com/game.apk");
		// The store page opens with the market scheme first.
		assertEquals("market://details?id=com.evvevia.clash.world",
				shadowOf(game.app.get()).getNextStartedActivity().getDataString());
		// with no market app, the https page
		String page = "https://play.google.com/store/apps/details?id=com.evvevia.clash.world";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A browser is registered only for the https page, and checkActivities makes starting the
		// unresolvable market intent fail, so the game falls back to the https page.
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		shadowOf(application).checkActivities(true);
		Cocos2dxSupportService.createDownloadService(game.app.get(), "http://example.com/game.apk");
		assertEquals(page, shadowOf(game.app.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadServiceInstallsItsOwnFinishedDownload() {
		// SERVICETYPE 1000 makes the service download the file at UpdateUrl.
		Intent start = new Intent(Cocos2dxSupportService.ACTION).putExtra(Cocos2dxSupportService.SERVICETYPE, 1000)
				.putExtra("UpdateUrl", "http://example.com/files/game.apk");
		Robolectric.buildService(Cocos2dxSupportService.class, start).create().startCommand(0, 1);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
		// The service saves the download manager's id under DownloadId in the "user" preferences,
		// and the completion receiver compares against it.
		long id = application.getSharedPreferences("user", Context.MODE_PRIVATE).getLong("DownloadId", 0);
		DownloadManager.Request request = downloads.getRequest(id);
		assertEquals(Uri.parse("http://example.com/files/game.apk"), shadowOf(request).getUri());
		// where the download manager saves it, with no external storage mounted
		Uri file = Uri.parse("file:///data/cache/game.apk");
		request.setDestinationUri(file);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// A completion for any other id is ignored and installs nothing.
		application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		Game.idle(100);
		assertNull(shadowOf(application).getNextStartedActivity());

		application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Game.idle(100);
		Intent install = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A successful download is opened for install as an APK from the file the download manager
		// saved.
		assertEquals(file, install.getData());
		// The service stops itself once the install has started.
		assertEquals(Cocos2dxSupportService.ACTION, shadowOf(application).getNextStoppedService().getAction());

		// a failed download has no file: nothing is installed, and the service stops
		Robolectric.buildService(Cocos2dxSupportService.class, start).create().startCommand(0, 2);
		long failed = application.getSharedPreferences("user", Context.MODE_PRIVATE).getLong("DownloadId", 0);
		shadowOf(downloads.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
		application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
		Game.idle(100);
		assertNull(shadowOf(application).getNextStartedActivity());
		assertEquals(Cocos2dxSupportService.ACTION, shadowOf(application).getNextStoppedService().getAction());
	}

	@Test
	public void analyticsBroadcastsReachAppsFlyer() {
		Game.started();
		// Debug logging makes the library log under the AppsFlyer_4.8.13 tag, which the later
		// waits read.
		AppsFlyerLib.getInstance().setDebugLog(true);
		application.sendBroadcast(new Intent(application.getString(com.evvevia.clash.world.R.string.com_talrevik_event_install)));
		Game.idle(100);
		// The install broadcast sets the dev key and USD as the currency.
		assertEquals("AppsFlyerDevKey0001", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
		assertEquals("USD", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.CURRENCY_CODE));

		application.sendBroadcast(new Intent(application.getString(com.evvevia.clash.world.R.string.com_talrevik_event_registration)));
		// Registration is tracked with an empty event value.
		Game.waitFor(() -> Game.logs("AppsFlyer_4.8.13").stream().anyMatch(m -> m.contains("\"eventValue\":\"{}\"")));
		application.sendBroadcast(new Intent(application.getString(com.evvevia.clash.world.R.string.com_talrevik_event_purchase))
				.putExtra("extra", new String[] { "6" }));
		// The purchase's first extra element becomes af_revenue, so "6" is sent as
		// {"af_revenue":"6"}.
		Game.waitFor(() -> Game.logs("AppsFlyer_4.8.13").stream().anyMatch(m -> m.contains("\"eventValue\":\"{\\\"af_revenue\\\":\\\"6\\\"}\"")));
		assertTrue(Game.logs("AppsFlyer_4.8.13").contains("******* sendTrackingWithEvent: user_login_register"));
		assertTrue(Game.logs("AppsFlyer_4.8.13").contains("******* sendTrackingWithEvent: af_purchase"));
	}

	@Test
	public void lifecycleReachesTheBoundHooksOnly() {
		Game game = Game.started();
		// A full stop and restart sends one onPause and one onResume to the SDK.
		game.app.pause().stop().restart().start().resume();
		game.app.windowFocusChanged(false).windowFocusChanged(true);
		game.app.configurationChange(new Configuration());
		AppActivity activity = game.app.get();
		game.app.newIntent(new Intent());
		// A new intent reaches the running activity rather than creating a new one.
		assertSame(activity, game.app.get());
		List<String> sdk = Game.logs("TalreVikSDK");
		// Only resume and pause reach the SDK, so the last three entries come from the first
		// resume, the pause and the resume; focus, configuration and intent changes add nothing
		// here.
		assertEquals(List.of("onResume", "onPause", "onResume"), sdk.subList(sdk.size() - 3, sdk.size()));
		assertTrue(Game.logs("com.facebook.appevents.AppEventsLogger").get(0).startsWith("activateApp events"));
		// No hook call logged an exception under the Cocos2dx tag.
		assertFalse(Game.logs("Cocos2dx").stream().anyMatch(m -> m.startsWith("!!! Exception")));
	}
}
