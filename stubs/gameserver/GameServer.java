// Stand-in for the game's own server (Client_Url; a game's server is not rebuilt here): an HTTP
// server on loopback, on a free port, that answers the two requests the client makes. Each
// request is logged under the tag "GameServer".
//   GET /check_token?token=&userId=   {"status":1} when both are given, else {"status":0}
//   GET /getcpid?identityId=&amount=  {"status":1,"data":{"orderid":"<new id>"}} when both are
//                                     given, else {"status":0}
package gameserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {
	private static final String TAG = "GameServer";
	private static final String REFUSED = "{\"status\":0}";

	private final HttpServer server;

	private GameServer(HttpServer server) {
		this.server = server;
	}

	public static GameServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/check_token", exchange -> {
			Map<String, String> query = query(exchange);
			answer(exchange, given(query, "token") && given(query, "userId") ? "{\"status\":1}" : REFUSED);
		});
		server.createContext("/getcpid", exchange -> {
			Map<String, String> query = query(exchange);
			answer(exchange, given(query, "identityId") && given(query, "amount")
					? "{\"status\":1,\"data\":{\"orderid\":\"" + UUID.randomUUID() + "\"}}" : REFUSED);
		});
		server.start();
		return new GameServer(server);
	}

	/** The value for Client_Url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Log.i(TAG, exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static boolean given(Map<String, String> query, String key) {
		String value = query.get(key);
		return value != null && !value.isEmpty();
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		Log.i(TAG, "-> " + json);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
