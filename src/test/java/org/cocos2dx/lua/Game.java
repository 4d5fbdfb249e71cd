package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenvenor.library.Cocos2dxSupportActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as Android does, and reads what its Lua receives through the bridge stand-in.
 */
class Game {
	final ActivityController<AppActivity> app;
	final ActivityController<Cocos2dxSupportActivity> splash;

	private Game(ActivityController<AppActivity> app, ActivityController<Cocos2dxSupportActivity> splash) {
		this.app = app;
		this.splash = splash;
	}

	/**
	 * Starts AppActivity from the manifest's launcher entry, then the splash that it opens, and
	 * runs the splash's fade. INTERNET is granted at install; READ_PHONE_STATE as asked.
	 */
	static Game launch(boolean phoneStateGranted) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
		if (phoneStateGranted)
			shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, launcher).setup();
		Intent splash = shadowOf(app.get()).getNextStartedActivity();
		app.pause().stop();
		Game game = new Game(app, Robolectric.buildActivity(Cocos2dxSupportActivity.class, splash).setup());
		idle(3000);
		return game;
	}

	/** Launches with READ_PHONE_STATE granted and, once the splash has closed, returns to the game. */
	static Game started() {
		Game game = launch(true);
		waitFor(() -> game.splash.get().isFinishing());
		game.app.restart().resume();
		return game;
	}

	/** Runs the main looper over that much of its clock. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, letting other threads' posts arrive. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle(50);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The messages logged under the tag, oldest first. */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the game's Lua has received, oldest first. */
	static List<String> lua() {
		List<String> received = new ArrayList<String>();
		for (String message : logs("Lua"))
			received.add(message.substring(message.indexOf(" <- ") + 4));
		return received;
	}
}
