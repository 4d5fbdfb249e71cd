package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.zenvenor.library.AFSDK;

import gameserver.GameServer;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, which stands in for Android (see the README): the game-server
 * stand-in opens on a free port, AppActivity is launched from the manifest's launcher entry, and
 * the splash and the SDK init run. It prints what the game's Lua receives and what the stand-ins
 * are told. With -Dask=true READ_PHONE_STATE is not granted up front: the request is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private static final List<String> SHOWN = List.of("Lua", "TalreVikSDK", "GameServer");
	private int printed = 0;

	private void print() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; printed < logs.size(); printed++) {
			if (SHOWN.contains(logs.get(printed).tag))
				System.out.println("[" + logs.get(printed).tag + "] " + logs.get(printed).msg);
		}
	}

	@Test
	public void start() throws IOException {
		GameServer server = GameServer.start();
		System.out.println("game server stand-in at " + server.url());
		boolean ask = Boolean.getBoolean("ask");
		Game game = Game.launch(!ask);
		AFSDK.globalSetValue("Client_Url", server.url());
		print();
		if (ask) {
			Game.idle(1000);
			String[] asked = shadowOf(game.app.get()).getLastRequestedPermission().requestedPermissions;
			System.out.println("[Android] " + asked[0] + " requested, and granted");
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
			game.app.get().onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED });
			print();
		}
		Game.waitFor(() -> game.splash.get().isFinishing());
		System.out.println("[Android] splash closed, after INITRESULT/true");
		game.app.restart().resume();
		print();
		server.stop();
	}
}
