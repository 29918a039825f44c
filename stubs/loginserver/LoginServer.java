// Stand-in for the game's login server (which can't be had here): a small HTTP server on loopback
// that keeps its accounts in memory and answers the SDK's OAuth pages with JSON.
// Run by itself: java -cp target/classes loginserver.LoginServer [port]
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request goes through handle, which records the page name (the last path segment) with its
 * query and form fields in posts, then answers under the object's lock. A request without
 * response_type=code and a client_id is refused, and an unknown page gets 404 with {}. An account
 * is made on first use with the password given, and each login issues a random hex code that
 * login_sdkrelogin_json.html accepts again and again. A password login from a new device_id
 * returns 1411 with a validKey, which login_code.html accepts only once to move the account to
 * that device.
 */
public class LoginServer {

	private static class Account {
		final String username;
		final String password;
		String lastDeviceId;
		String lastDevice;

		Account(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	private static class NewDevice {
		final Account account;
		final String deviceId;

		NewDevice(Account account, String deviceId) {
			this.account = account;
			this.deviceId = deviceId;
		}
	}

	/** Every post received, in order: the page under "page", then its query and form fields. */
	public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> providerAccounts = new HashMap<String, Account>();
	private final Map<String, Account> codes = new HashMap<String, Account>();
	private final Map<String, NewDevice> validKeys = new HashMap<String, NewDevice>();
	private final Map<String, String> guestBindings = new HashMap<String, String>();
	private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

	public LoginServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LoginServer server = new LoginServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("login server at " + server.root());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> post = new LinkedHashMap<String, String>();
		String path = exchange.getRequestURI().getPath();
		post.put("page", path.substring(path.lastIndexOf('/') + 1));
		parse(exchange.getRequestURI().getRawQuery(), post);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), post);
		posts.add(post);
		String reply;
		synchronized (this) {
			reply = answer(post);
		}
		byte[] body = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(Map<String, String> post) {
		if (!"code".equals(post.get("response_type")) || empty(post.get("client_id"))) {
			return fail("1000", "client_id or response_type is wrong");
		}
		String deviceId = post.get("device_id");
		switch (post.get("page")) {
		case "login_sdkguest.html": {
			String guestId = post.get("password");
			if (empty(guestId)) {
				return fail("1401", "guest id is empty");
			}
			return loggedIn(account("guest-" + guestId, guestId));
		}
		case "login_check.html": {
			String username = post.get("username");
			String password = post.get("password");
			if (empty(username) || empty(password)) {
				return fail("1401", "username and password are required");
			}
			Account account = account(username, password);
			if (!account.password.equals(password)) {
				return fail("1402", "wrong username or password");
			}
			if (account.lastDeviceId != null && !account.lastDeviceId.equals(deviceId)) {
				String validKey = token();
				validKeys.put(validKey, new NewDevice(account, deviceId));
				Map<String, String> device = new LinkedHashMap<String, String>();
				device.put("name", account.lastDevice);
				device.put("validKey", validKey);
				Map<String, Object> reply = reply(false, "1411", "this account last logged in on another device");
				reply.put("device", device);
				return json(reply);
			}
			account.lastDeviceId = deviceId;
			account.lastDevice = post.get("device");
			return loggedIn(account);
		}
		case "login_code.html": {
			NewDevice newDevice = validKeys.remove(post.get("valid_code"));
			if (newDevice == null) {
				return fail("1403", "the confirmation key is not valid");
			}
			newDevice.account.lastDeviceId = newDevice.deviceId;
			newDevice.account.lastDevice = post.get("device");
			return loggedIn(newDevice.account);
		}
		case "login_sdkrelogin_json.html": {
			Account account = codes.get(post.get("key"));
			if (account == null) {
				return fail("1403", "the login key is not valid");
			}
			return loggedIn(account);
		}
		case "fb_guest.html":
		case "weibo_guest.html": {
			if (empty(post.get("access_token")) || empty(post.get("app_id"))) {
				return fail("1404", "the sign-in token is not valid");
			}
			if (post.containsKey("username") || post.containsKey("password")) {
				Account account = accounts.get(post.get("username"));
				if (account == null || !account.password.equals(post.get("password"))) {
					return fail("1402", "wrong username or password");
				}
				providerAccounts.put(post.get("app_id") + ":" + post.get("access_token"), account);
				return loggedIn(account);
			}
			return loggedIn(providerAccount(post));
		}
		case "guestbinding_checkbinding.html": {
			String uid = post.get("uid");
			if (empty(uid)) {
				return fail("8", "uid is empty");
			}
			String username = guestBindings.get(uid);
			if (username == null) {
				return fail("1002", "this uid is not bound");
			}
			Map<String, Object> reply = reply(true, "0", "bound");
			reply.put("username", username);
			return json(reply);
		}
		case "guestbinding.html": {
			if (empty(post.get("access_token")) || empty(post.get("app_id")) || empty(post.get("uid"))) {
				return fail("1404", "the sign-in token or uid is not valid");
			}
			Account account = providerAccount(post);
			guestBindings.put(post.get("uid"), account.username);
			return loggedIn(account);
		}
		case "deviceinfo.html": {
			devices.put(deviceId, post);
			return json(reply(true, "0", "saved"));
		}
		default:
			return null;
		}
	}

	private Account account(String username, String password) {
		Account account = accounts.get(username);
		if (account == null) {
			account = new Account(username, password);
			accounts.put(username, account);
		}
		return account;
	}

	private Account providerAccount(Map<String, String> post) {
		String key = post.get("app_id") + ":" + post.get("access_token");
		Account account = providerAccounts.get(key);
		if (account == null) {
			account = account("player" + (accounts.size() + 1), token());
			providerAccounts.put(key, account);
		}
		return account;
	}

	private String loggedIn(Account account) {
		String code = token();
		codes.put(code, account);
		Map<String, Object> reply = reply(true, "0", "ok");
		reply.put("code", code);
		reply.put("username", account.username);
		return json(reply);
	}

	private static Map<String, Object> reply(boolean valid, String msgId, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("valid", valid ? "true" : "false");
		reply.put("msgId", msgId);
		reply.put("msg", msg);
		return reply;
	}

	private static String fail(String msgId, String msg) {
		return json(reply(false, msgId, msg));
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static void parse(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Writes a flat object, or one with nested string maps, escaping all but printable ASCII. */
	@SuppressWarnings("unchecked")
	private static String json(Map<String, ?> map) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			if (out.length() > 1) {
				out.append(',');
			}
			quote(entry.getKey(), out).append(':');
			Object value = entry.getValue();
			if (value instanceof Map) {
				out.append(json((Map<String, ?>) value));
			} else {
				quote(String.valueOf(value), out);
			}
		}
		return out.append('}').toString();
	}

	private static StringBuilder quote(String text, StringBuilder out) {
		out.append('"');
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"');
	}
}
