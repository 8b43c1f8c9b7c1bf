/*
 * Stand-in for the VPN gateway the app's VPN clients log in to (Sangfor SSL, Sangfor UEM, TopSec; their SDK
 * stand-ins in stubs/com/sangfor and stubs/com/garneza talk to it). It checks the user and password and keeps
 * a session; it builds no tunnel. A small HTTP server on 127.0.0.1 (port: argument, or -Dvpngateway.port,
 * default 4443), plain HTTP whatever scheme the app's address names.
 * - POST /login (name, password) -> {code 0, session} for a user of the store's vpn.users [{name, password}],
 *   else {code -1, msg}.
 * The app's VPN settings (vpnIP for the Sangfor screens, topVpnIP for TopSec) point at "127.0.0.1:<port>".
 * login(...) is that call as the SDK stand-ins make it.
 */
package emserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VpnGateway {

	public static final int DEFAULT_PORT = 4443;

	private final HttpServer http;

	private final JsonObject store;

	/** session -> VPN user name */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public VpnGateway(int port, JsonObject store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/login", this::login);
	}

	public VpnGateway start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		EMobileServer.parseQuery(new String(EMobileServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		String name = String.valueOf(params.get("name"));
		JsonObject o = new JsonObject();
		if (passwordOf(name) != null && passwordOf(name).equals(params.get("password"))) {
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, name);
			o.addProperty("code", 0);
			o.addProperty("session", session);
		} else {
			o.addProperty("code", -1);
			o.addProperty("msg", "wrong VPN user name or password");
		}
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/**
	 * The SDK stand-ins' call: posts name and password to the gateway's /login at host:port (connectTimeout in ms,
	 * 0 none) -> null when it accepts them, else its reason.
	 */
	public static String login(String host, int port, String name, String password, int connectTimeout) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/login").openConnection();
		c.setConnectTimeout(connectTimeout);
		c.setDoOutput(true);
		c.getOutputStream().write(("name=" + URLEncoder.encode(name, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		String body = new String(EMobileServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
		c.disconnect();
		JsonObject answer = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (answer.has("code") && answer.get("code").getAsInt() == 0) {
			return null;
		}
		return answer.has("msg") ? answer.get("msg").getAsString() : "";
	}

	private String passwordOf(String name) {
		JsonObject vpn = store.has("vpn") ? store.getAsJsonObject("vpn") : new JsonObject();
		if (vpn.has("users")) {
			for (JsonElement e : vpn.getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("name").getAsString().equals(name)) {
					return u.get("password").getAsString();
				}
			}
		}
		return null;
	}

	/** Starts the stand-in: java emserver.VpnGateway [port] [store.json] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vpngateway.port", DEFAULT_PORT);
		File file = new File(args.length > 1 ? args[1] : System.getProperty("emserver.store", "stubs/emserver/store.json"));
		Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
		JsonObject store;
		try {
			store = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		VpnGateway g = new VpnGateway(port, store).start();
		System.out.println("VPN gateway stand-in on http://127.0.0.1:" + g.port());
	}
}
