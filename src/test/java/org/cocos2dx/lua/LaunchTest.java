/*
 * Checks the launch sequence and the paths taken without the SDK, each test starting from
 * Game.launch. Launch tests cover the values read at startup, the splash logo's size, SDK init
 * with or without READ_PHONE_STATE, and the global value store Lua uses. Tests that set
 * AFSDK.isAttachSDK to false get the built-in user-name and quit dialogs in place of the SDK.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportActivity;
import com.zenvenor.library.Cocos2dxSupportClass;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void attachSdk() {
		// isAttachSDK is a static field, so it is set back after every test to leave the SDK
		// attached for the next test.
		AFSDK.isAttachSDK = true;
	}

	@Test
	public void launchShowsTheSplashThenInitialisesTheSdk() {
		Game game = Game.launch(true);
		// AppActivity hands itself to AFSDK before anything else, and at that point the version
		// and channel are read from AppInfo.properties.
		assertEquals("1.0.0", AFSDK.globalGetValue("Version"));
		assertNotNull(AFSDK.globalGetValue("uuid"));
		assertEquals("Android_talrevik", AFSDK.globalGetValue("Channel"));
		assertEquals(List.of("ToGame_StartUp/"), Game.lua());
		// flash_logo scaled to the display's height and cropped to its width
		assertEquals(320, Cocos2dxSupportActivity.bitmap.getWidth());
		assertEquals(470, Cocos2dxSupportActivity.bitmap.getHeight());
		List<String> sdk = Game.logs("TalreVikSDK");
		// Init logs the app id and key and then shows the assistive button; these are the last two
		// SDK entries.
		assertEquals(List.of("initialization appId=10001 appKey=3f2a9c0d7b", "showAssitive"), sdk.subList(sdk.size() - 2, sdk.size()));
		// With the permission already granted, init runs at once and no permission request is
		// made.
		assertNull(shadowOf(game.app.get()).getLastRequestedPermission());
		assertTrue(FacebookSdk.isInitialized());
		Game.waitFor(() -> game.splash.get().isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h320dp")
	public void aLogoNarrowerThanTheDisplayKeepsItsWidth() {
		Game.launch(true);
		// On an 800dp by 320dp display the logo is narrower than the screen, so its width is kept
		// rather than cropped.
		assertEquals(640, Cocos2dxSupportActivity.bitmap.getWidth());
		assertEquals(320, Cocos2dxSupportActivity.bitmap.getHeight());
	}

	@Test
	public void withoutThePermissionInitWaitsForTheAnswer() {
		Game game = Game.launch(false);
		Game.idle(1000);
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(game.app.get()).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Game.logs("TalreVikSDK").contains("showAssitive"));
		assertFalse(game.splash.get().isFinishing());

		// Even a denied answer starts init, as AppActivity.onRequestPermissionsResult shows, and
		// the splash then closes.
		game.app.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(Game.logs("TalreVikSDK").contains("showAssitive"));
		Game.waitFor(() -> game.splash.get().isFinishing());
	}

	@Test
	public void valuesForLua() {
		Game.launch(true);
		AFSDK.globalSetValue("Game_Role_Name", "Hero");
		assertEquals("Hero", AFSDK.globalGetValue("Game_Role_Name"));
		// A missing key returns null and logs a line under the Cocos2dx tag.
		assertNull(AFSDK.globalGetValue("No_Such_Key"));
		assertTrue(Game.logs("Cocos2dx").contains("!!! NOT contains key: No_Such_Key"));
		assertEquals("1.0.0", Cocos2dxSupportClass.supportGetVersion());
	}

	@Test
	public void withoutTheSdkTheGameAsksForAUserName() {
		AFSDK.isAttachSDK = false;
		Game game = Game.launch(true);
		Game.waitFor(() -> game.splash.get().isFinishing());
		assertFalse(Game.logs("TalreVikSDK").contains("showAssitive"));

		Cocos2dxSupportClass.supportLoginView();
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User name", shadowOf(empty).getTitle().toString());
		((EditText) shadowOf(empty).getView()).setText("  ");
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle(100);
		assertEquals("User name is empty。", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(empty, again);
		assertTrue(again.isShowing());

		((EditText) shadowOf(again).getView()).setText("hero");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle(100);
		assertEquals(List.of("ToGame_StartUp/", "LOGINRESULT/hero"), Game.lua());
		// each on the GL thread, where the game's Lua runs
		assertEquals(2, Game.logs("Cocos2dxActivity").size());
		// The accepted name is saved under "username" in the "user" preferences.
		assertEquals("hero", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("username", null));
	}

	@Test
	public void withoutTheSdkQuitShowsOneDialog() {
		AFSDK.isAttachSDK = false;
		Game game = Game.launch(true);
		AFSDK.AF_QuitDialog();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit Game ?", shadowOf(quit).getMessage().toString());
		// A call while the quit dialog is showing opens no second dialog.
		AFSDK.AF_QuitDialog();
		assertSame(quit, ShadowAlertDialog.getLatestAlertDialog());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle(100);
		// After the negative button, the next call builds a new dialog, and the activity is still
		// not finishing.
		AFSDK.AF_QuitDialog();
		assertNotSame(quit, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(game.app.get().isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle(100);
		// The positive button finishes the game's activity.
		assertTrue(game.app.get().isFinishing());
	}
}
