/*
 * Stand-in for the app's own server (client.do and its pages), for runs and tests on this machine.
 * A small HTTP server on 127.0.0.1 (port: argument, or -Demserver.port, default 8089) that answers the
 * client.do methods the app calls, computed from the request and from its store: a data file of users,
 * departments and modules (stubs/emserver/store.json, or -Demserver.store) plus what the app posts.
 * Each area registers its methods in a class of its own (StartMethods, ...).
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EMobileServer {

	public static final int DEFAULT_PORT = 8089;

	/** One request as the handlers see it. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String sessionId;
		public JsonObject user;
		public String newSessionId;
		/** the Host header ("127.0.0.1:8089"), to make absolute links back to this server */
		public String host;
		/** GET or POST */
		public String verb;
		/** the raw request body (JSON posts) and the request's cookies by name */
		public byte[] body;
		public final Map<String, String> cookies = new HashMap<String, String>();
		Request(String path) {
			this.path = path;
		}
		public String get(String name) {
			return params.get(name);
		}
		public String get(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}
		/** "http://host" of this server as the client reached it */
		public String base() {
			return "http://" + host;
		}
	}

	/** A file the app uploaded (client.do method=upload). */
	public static class Upload {
		public String key;
		public String fileName;
		public String contentType;
		/** login id of the uploader */
		public String owner;
		public byte[] data;
	}

	/** What a handler answers: a body and its content type. */
	public static class Response {
		public int status = 200;
		public String contentType = "application/json; charset=utf-8";
		public byte[] body;
		public static Response json(JsonElement e) {
			Response r = new Response();
			r.body = e.toString().getBytes(StandardCharsets.UTF_8);
			return r;
		}
		public static Response text(String type, String s) {
			Response r = new Response();
			r.contentType = type;
			r.body = s.getBytes(StandardCharsets.UTF_8);
			return r;
		}
		public static Response bytes(String type, byte[] b) {
			Response r = new Response();
			r.contentType = type;
			r.body = b;
			return r;
		}
	}

	public interface Handler {
		Response handle(Request req) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Handler> methods = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> pages = new ConcurrentHashMap<String, Handler>();
	/** session id to login id */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** session id to what the server keeps for that session (also before login: the captcha code) */
	public final Map<String, Map<String, Object>> sessionData = new ConcurrentHashMap<String, Map<String, Object>>();
	/** files the app uploaded, by upload key */
	public final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	/** pictures served by downloadpic.do, by path (the "url" parameter) */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	public final JsonObject store;
	/** the IM stand-in beside this server (set when one starts), through which the areas send their notices */
	public ImServer im;

	public EMobileServer(int port, File storeFile) throws IOException {
		Reader r = new InputStreamReader(Files.newInputStream(storeFile.toPath()), StandardCharsets.UTF_8);
		try {
			store = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		StartMethods.register(this);
		GatewayMethods.register(this);
		CaMethods.register(this);
		ShellMethods.register(this);
		DeviceMethods.register(this);
		CalendarMethods.register(this);
		WorkflowMethods.register(this);
		DocMethods.register(this);
		BlogMethods.register(this);
		ContactsMethods.register(this);
		SignMethods.register(this);
		MessagingMethods.register(this);
		CustomerMethods.register(this);
	}

	/**
	 * Registers a client.do method. The name may name one func or type of a method:
	 * "getworkcenter&func=getCount", "syncData&type=hrmresource".
	 */
	public void method(String name, Handler h) {
		methods.put(name, h);
	}

	public void page(String path, Handler h) {
		pages.put(path, h);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public EMobileServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The user of the store with this login id, or null. */
	public JsonObject user(String loginId) {
		if (loginId == null) {
			return null;
		}
		for (JsonElement e : store.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (loginId.equalsIgnoreCase(u.get("loginid").getAsString())) {
				return u;
			}
		}
		return null;
	}

	public JsonObject userById(String id) {
		for (JsonElement e : store.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("id").getAsString().equals(id)) {
				return u;
			}
		}
		return null;
	}

	public JsonArray array(String name) {
		if (!store.has(name)) {
			store.add(name, new JsonArray());
		}
		return store.getAsJsonArray(name);
	}

	/** Opens a session for this user and returns its id. */
	public String openSession(JsonObject user) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, user.get("loginid").getAsString());
		return id;
	}

	/**
	 * What the server keeps for the request's session; a request without one gets a new (not logged in)
	 * session, whose JSESSIONID cookie goes back with the answer.
	 */
	public Map<String, Object> session(Request req) {
		if (req.sessionId == null || (!sessions.containsKey(req.sessionId) && !sessionData.containsKey(req.sessionId))) {
			req.sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			req.newSessionId = req.sessionId;
		}
		Map<String, Object> data = sessionData.get(req.sessionId);
		if (data == null) {
			data = new ConcurrentHashMap<String, Object>();
			sessionData.put(req.sessionId, data);
		}
		return data;
	}

	/** Ends a session: its login and what was kept for it. */
	public void closeSession(String id) {
		if (id != null) {
			sessions.remove(id);
			sessionData.remove(id);
		}
	}

	public static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	/**
	 * An error as the client reads it: {"error": "错误: text(code)", "errorno": code}. The client throws
	 * ServerMessageException("error@errorno") and acts on the code (005 logs out, 112/113 captcha ...).
	 */
	public static JsonObject error(String text, String errorno) {
		JsonObject o = new JsonObject();
		o.addProperty("error", "错误: " + text + "(" + errorno + ")");
		o.addProperty("errorno", errorno);
		return o;
	}

	/** A string member of a store object ("" when missing or null). */
	public static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private void serve(HttpExchange ex) throws IOException {
		// a request target starting with "//" is a path (a client joining "http://h/" and "/x"), not an authority
		java.net.URI uri = ex.getRequestURI();
		Request req = new Request(uri.getScheme() == null && uri.getRawAuthority() != null
				? "//" + uri.getAuthority() + uri.getPath() : uri.getPath());
		req.verb = ex.getRequestMethod();
		req.host = ex.getRequestHeaders().getFirst("Host");
		if (req.host == null) {
			req.host = "127.0.0.1:" + port();
		}
		try {
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				byte[] body = readAll(ex.getRequestBody());
				req.body = body;
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					Multipart.parse(body, type, req.params, req.files);
				} else {
					parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
				}
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2) {
						req.cookies.put(kv[0], kv[1]);
					}
					if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
						req.sessionId = kv[1];
					}
				}
			}
			// the cookie names the session; a sessionkey parameter of a logged-in session wins over a
			// cookie that is not (or no longer) logged in
			String key = req.params.get("sessionkey");
			if (req.sessionId == null || (!sessions.containsKey(req.sessionId) && key != null && sessions.containsKey(key))) {
				if (key != null && !key.isEmpty()) {
					req.sessionId = key;
				}
			}
			if (req.sessionId != null && sessions.containsKey(req.sessionId)) {
				req.user = user(sessions.get(req.sessionId));
			}
			Response resp;
			String path = req.path;
			if (path.endsWith("/client.do")) {
				String m = req.get("method", "");
				// a handler for one func / type of a method ("getworkcenter&func=getCount",
				// "syncData&type=hrmresource") comes before the handler of the whole method
				Handler h = null;
				// an area's handler for one module of a generic method ("getjson&module=4") comes first; a page
				// named by its detailid alone (a workflow push's "getpage&detailid=N") goes to "getpage&detailid"
				if (req.params.containsKey("module")) {
					h = methods.get(m + "&module=" + req.get("module"));
				} else if (req.params.containsKey("detailid")) {
					h = methods.get(m + "&detailid");
				}
				if (h == null && req.params.containsKey("func")) {
					h = methods.get(m + "&func=" + req.get("func"));
				}
				if (h == null && req.params.containsKey("type")) {
					h = methods.get(m + "&type=" + req.get("type"));
				}
				if (h == null) {
					h = methods.get(m);
				}
				resp = h == null ? Response.json(error("unknown method " + m)) : h.handle(req);
			} else {
				Handler h = null;
				for (Map.Entry<String, Handler> e : pages.entrySet()) {
					// a key ending in "/" names a folder: every path under it
					if (path.endsWith(e.getKey()) || (e.getKey().endsWith("/") && path.contains(e.getKey()))) {
						h = e.getValue();
					}
				}
				if (h == null) {
					resp = Response.text("text/plain", "not found: " + path);
					resp.status = 404;
				} else {
					resp = h.handle(req);
				}
			}
			if (req.newSessionId != null) {
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.newSessionId + "; Path=/");
			}
			ex.getResponseHeaders().add("Content-Type", resp.contentType);
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(resp.body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			byte[] b = error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** Starts the stand-in: java emserver.EMobileServer [port] [store.json] */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("emserver.port", DEFAULT_PORT);
		File store = new File(args.length > 1 ? args[1] : System.getProperty("emserver.store", "stubs/emserver/store.json"));
		EMobileServer s = new EMobileServer(port, store).start();
		System.out.println("server stand-in on http://127.0.0.1:" + s.port());
		ImServer im = new ImServer(s, Integer.getInteger("rong.im.port", ImServer.DEFAULT_PORT)).start();
		System.out.println("IM stand-in on 127.0.0.1:" + im.port());
		if (Boolean.getBoolean("emserver.openfire")) {
			// the app's Openfire/XMPP mode: Prosody with the store's users (needs the Debian package prosody)
			Prosody xmpp = Prosody.start(s, Integer.getInteger("xmpp.port", 5222)).enableOpenfireMode();
			Runtime.getRuntime().addShutdownHook(new Thread(xmpp::stop));
			System.out.println("XMPP stand-in (prosody) on 127.0.0.1:" + xmpp.port() + ", domain " + xmpp.domain());
		}
	}
}
