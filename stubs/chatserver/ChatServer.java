/*
 * Stand-in for the chat server at AbstractWebLogic.API_URL, which can't be had here: a small
 * working server on the JDK's com.sun.net.httpserver, written from what ServerLogicImpl, Stranger
 * and their XmlHandler mappings ask. It answers /hello, /my, /send, /get, /rm and /version under
 * any base path, keeps its users in memory, and runs as its own program or inside the tests.
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
	/** errorcode of /my, /send and /get: the partner has left, no partner yet, the id is unknown */
	static final int PARTNER_LEFT = 2, NO_PARTNER = 3, UNKNOWN_ID = 4;

	private final HttpServer mServer;
	private final String mVersion;
	private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
	private long mLastId = 0;

	private static class User {
		final long id;
		User partner;
		/** texts queued for this user, each with its time */
		final List<String[]> queue = new ArrayList<String[]>();

		User(long id) {
			this.id = id;
		}
	}

	/** Listens on 127.0.0.1:port; /version answers version, such as V1.1. */
	public ChatServer(int port, String version) throws IOException {
		mVersion = version;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ChatServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("chat server on http://127.0.0.1:" + args[0] + "/api, version " + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String answer = answer(path.substring(path.lastIndexOf('/')), params);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (answer != null && answer.startsWith("<") ? "text/xml" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one request, or null for 404. */
	private synchronized String answer(String endpoint, Map<String, String> params) {
		User user = params.containsKey("id") ? mUsers.get(Long.valueOf(params.get("id"))) : null;
		switch (endpoint) {
		case "/version":
			return mVersion;
		case "/hello":
			user = new User(++mLastId);
			for (User waiting : mUsers.values())
				if (waiting.partner == null) {
					waiting.partner = user;
					user.partner = waiting;
					break;
				}
			mUsers.put(user.id, user);
			return state(user);
		case "/my":
			return user == null ? failure(UNKNOWN_ID) : state(user);
		case "/send":
			if (errorCode(user) != 0)
				return failure(errorCode(user));
			user.partner.queue.add(new String[] { params.get("value"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
			return "<result><success>true</success></result>";
		case "/get":
			// what was queued before the partner left is still handed out
			if (errorCode(user) != 0 && (user == null || user.queue.isEmpty()))
				return failure(errorCode(user));
			StringBuilder values = new StringBuilder();
			for (String[] value : user.queue)
				values.append("<value time=\"").append(value[1]).append("\">").append(escape(value[0])).append("</value>");
			user.queue.clear();
			return state(user).replace("</result>", "<values>" + values + "</values></result>");
		case "/rm":
			if (user != null)
				mUsers.remove(user.id);
			return "<result><success>true</success></result>";
		}
		return null;
	}

	/** 0 while the user's partner is live, else the errorcode that /send and /get answer */
	private int errorCode(User user) {
		return user == null ? UNKNOWN_ID : user.partner == null ? NO_PARTNER
				: mUsers.containsKey(user.partner.id) ? 0 : PARTNER_LEFT;
	}

	private static String state(User user) {
		return "<result><success>true</success><id>" + user.id + "</id><friendsId>"
				+ (user.partner == null ? 0 : user.partner.id) + "</friendsId></result>";
	}

	private static String failure(int errorCode) {
		return "<result><success>false</success><errorcode>" + errorCode + "</errorcode></result>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}
}
