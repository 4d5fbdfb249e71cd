/*
 * Drives the account and payment paths of AFSDK and Cocos2dxSupportClass under Robolectric and
 * reads results from what Lua receives, the toasts, and the log tags of the SDK and the game
 * server. Before each test a fresh GameServer and game are started and Client_Url points at the
 * server, so check_token and getcpid requests land there. Failure tests repoint Client_Url at a
 * port nothing listens on, or at a server from answering() that returns a fixed body. After each
 * test, stop() shuts down both kinds of server.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrevik.sdk.center.TalreVikSDK;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Cocos2dxSupportClass;

import gameserver.GameServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private GameServer server;
	/**
	 * Every server made by answering() is kept here so that stop() can shut it down after the
	 * test.
	 */
	private final List<HttpServer> answering = new ArrayList<HttpServer>();

	@Before
	public void start() throws IOException {
		server = GameServer.start();
		// This launches with READ_PHONE_STATE granted and waits for the splash to close, so the
		// SDK is initialised before any login or charge.
		Game.started();
		AFSDK.globalSetValue("Client_Url", server.url());
	}

	@After
	public void stop() {
		server.stop();
		// A delay of 0 closes each extra server at once, without waiting for open exchanges.
		answering.forEach(other -> other.stop(0));
	}

	private static long count(String prefix, List<String> messages) {
		return messages.stream().filter(m -> m.startsWith(prefix)).count();
	}

	/** Makes the call, and returns the next message to Lua that starts with the prefix. */
	private static String next(String prefix, Runnable call) {
		// Counting before the call means that an earlier result with the same prefix cannot
		// satisfy the wait.
		long before = count(prefix, Game.lua());
		call.run();
		Game.waitFor(() -> count(prefix, Game.lua()) > before);
		List<String> lua = Game.lua();
		// This is the newest message of any prefix, which is the result when nothing else reaches
		// Lua after it.
		return lua.get(lua.size() - 1);
	}

	private static String login() {
		return next("LOGINRESULT/", Cocos2dxSupportClass::supportLoginView);
	}

	private static void order(String money) {
		// supportGameCharge reads these globals: a money of "6" shows up in the getcpid request as
		// amount=600, with serverid=3 and identityName=Hero.
		AFSDK.globalSetValue("Game_Charge_Money", money);
		AFSDK.globalSetValue("Game_Server_Id", "3");
		AFSDK.globalSetValue("Game_Role_Name", "Hero");
		Cocos2dxSupportClass.supportGameCharge();
	}

	/** Charges, calling a second time while the order is fetched. */
	private static String charge(String money) {
		return next("PAYRESULT/", () -> {
			order(money);
			// The second call starts while the first order is still being fetched;
			// chargeFetchesOneOrderAndPays checks that only one getcpid request results.
			order(money);
		});
	}

	/** The URL of a server that answers every request with that body. */
	private String answering(String body) throws IOException {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			// body.length() counts chars, which matches the byte count only for the ASCII bodies
			// used in these tests.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		other.start();
		answering.add(other);
		return "http://127.0.0.1:" + other.getAddress().getPort();
	}

	private static String closedUrl() throws IOException {
		// The socket is closed as the try block ends, so the URL names a free port where
		// connections are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	@Test
	public void loginChecksTheTokenOnTheGameServer() {
		String result = login();
		List<String> sdk = Game.logs("TalreVikSDK");
		// The SDK logs "login userId=<id>", and the game's uid is that id with "talrevik_" in
		// front.
		String uid = "talrevik_" + sdk.get(sdk.size() - 1).substring("login userId=".length());
		assertEquals("LOGINRESULT/" + uid, result);
		assertEquals(uid, AFSDK.globalGetValue("Game_Used_Uid"));
		assertTrue(Game.logs("GameServer").get(0).startsWith("GET /check_token?"));
	}

	@Test
	public void loginFailsWhenTheServerRefusesTheTokenOrIsDown() throws IOException {
		// A status of 0 means the token is refused, and Lua receives LOGINRESULT/ with an empty
		// uid.
		AFSDK.globalSetValue("Client_Url", answering("{\"status\":0}"));
		assertEquals("LOGINRESULT/", login());

		AFSDK.globalSetValue("Client_Url", closedUrl());
		assertEquals("LOGINRESULT/", login());

		// answers with no status, or that are no JSON
		AFSDK.globalSetValue("Client_Url", answering("{\"ok\":1}"));
		assertEquals("LOGINRESULT/", login());
		AFSDK.globalSetValue("Client_Url", answering("Service Unavailable"));
		assertEquals("LOGINRESULT/", login());
	}

	@Test
	public void loginWithAnEmptySdkSendsNothing() {
		AFSDK.globalSetValue("Sdk", "");
		Cocos2dxSupportClass.supportLoginView();
		// Only the toast text the game shows for an empty sdk is matched; the idle that follows
		// leaves time for any stray LOGINRESULT to arrive.
		Game.waitFor(() -> "!!! sdk 或 sdk_uid 为空，请检查".equals(ShadowToast.getTextOfLatestToast()));
		Game.idle(500);
		assertEquals(0, count("LOGINRESULT/", Game.lua()));
	}

	@Test
	public void switchAccountClearsTheUidsAndLogsOut() {
		login();
		AFSDK.AF_SwitchAccount();
		Game.idle(100);
		// Both uids are cleared to empty strings, not removed.
		assertEquals("", AFSDK.globalGetValue("Game_Sdk_Uid"));
		assertEquals("", AFSDK.globalGetValue("Game_Used_Uid"));
		assertTrue(Game.logs("TalreVikSDK").contains("logout"));
		assertEquals("Account cancellation success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chargeFetchesOneOrderAndPays() {
		login();
		String uid = AFSDK.globalGetValue("Game_Sdk_Uid");
		// By default the SDK's pay fails, so the first charge ends with PAYRESULT/false and a
		// failure toast.
		assertEquals("PAYRESULT/false", charge("6"));
		assertEquals("Payment failure", ShadowToast.getTextOfLatestToast());
		List<String> requests = Game.logs("GameServer");
		// identityId is talrevik_, then the server id, then the SDK uid, which is 3 and the
		// logged-in uid here.
		assertEquals("GET /getcpid?amount=600&identityId=talrevik_3_" + uid
				+ "&identityName=Hero&platform=android&qdcode1=1&qdcode2=1&serverid=3", requests.get(2));
		assertEquals(1, count("GET /getcpid", requests));
		String cpid = AFSDK.globalGetValue("Game_Charge_Cpid");
		assertTrue(Game.logs("TalreVikSDK").contains("pay uid=talrevik_" + uid + " serverId=3 cpOrderId=" + cpid
				+ " goodsId=com.evvevia.clash.world.gem6 extData=talrevik_" + uid));

		// Only the next pay succeeds, so the charge of "30" gets PAYRESULT/true.
		TalreVikSDK.getInstance().setNextPayPaid();
		Game.idle(100);
		assertEquals("PAYRESULT/true", charge("30"));
	}

	@Test
	public void chargeWithTheServerDownFailsAndCanBeTriedAgain() throws IOException {
		login();
		AFSDK.globalSetValue("Client_Url", closedUrl());
		order("6");
		// With the server down no order exists, so nothing is paid and no PAYRESULT reaches Lua.
		Game.waitFor(() -> "Order acquisition failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count("PAYRESULT/", Game.lua()));

		// answers that are no JSON object
		for (String body : new String[] { "Service Unavailable", "[]" }) {
			// The toast is reset first so the wait must see a new failure toast, not the one left
			// by the previous round.
			ShadowToast.reset();
			// A JSON array reaches HttpUtil.JsonObjectResponseHandler's onSuccess for arrays,
			// which passes it on as a failure.
			AFSDK.globalSetValue("Client_Url", answering(body));
			order("6");
			Game.waitFor(() -> "Order acquisition failed".equals(ShadowToast.getTextOfLatestToast()));
		}

		// Once the server is back, a full charge works, so no earlier failure blocks later orders.
		AFSDK.globalSetValue("Client_Url", server.url());
		assertEquals("PAYRESULT/false", charge("6"));
	}

	@Test
	public void enterGameSendsTheRoleToTheSdk() {
		login();
		AFSDK.globalSetValue("Game_Role_Name", "Hero");
		AFSDK.globalSetValue("Game_Role_Level", "5");
		AFSDK.globalSetValue("Game_Server_Id", "3");
		AFSDK.globalSetValue("Game_Server_Name", "S3");
		AFSDK.AF_OnEnterGame();
		Game.idle(100);
		// The role goes to setExtData as a query-style string, with Game_Used_Uid as roleId and
		// the server id and name as the zone.
		assertTrue(Game.logs("TalreVikSDK").contains("setExtData roleId=" + AFSDK.globalGetValue("Game_Used_Uid")
				+ "&roleName=Hero&roleLevel=5&zoneId=3&zoneName=S3"));
	}

	@Test
	public void quitAndTheFacebookGiftGoToTheSdk() {
		AFSDK.AF_QuitDialog();
		AFSDK.AF_FacebookPackage();
		Game.idle(100);
		List<String> sdk = Game.logs("TalreVikSDK");
		// Only the last three SDK log entries are compared, because launch and init log entries
		// come before them.
		assertEquals(List.of("exit", "getGift", "showGift"), sdk.subList(sdk.size() - 3, sdk.size()));
	}
}
