/*
 * Stand-in for the IM cloud's server side (the vendor's IM service, not served anywhere): the other end of
 * the IM SDK stand-in's LocalTransport (stubs/io/rong/imlib/LocalTransport.java). A TCP server on 127.0.0.1
 * (port: argument, 0 = a free one; the app finds it through the system property "rong.im.port", default 9700)
 * speaking one JSON object a line:
 *   {"op":"connect","token":T}  -> {"op":"connected","userId":U} | {"op":"error","code":31004}
 *       T must be a token client.do?method=gettoken handed out: "U:issued-hex(HMAC-SHA256(im.secret, "U:issued"))".
 *   {"op":"send","to":T,"type":1|2,"objectName":O,"content":C,"sentTime":S,"uid":ID}
 *       -> kept (store "imMessages") and relayed as {"op":"message","from":U,...} to T (private, type 1) or to
 *          the discussion's members (type 2); a user who is not connected gets it on the next connect.
 *   {"op":"discussion","id","name","creator","members":[..],"to":[..]} -> kept (store "imDiscussions"),
 *       relayed to the users in "to" (members old and new).
 *   {"op":"typing","to":T,...} -> relayed to T while connected, never kept.
 * The IM cloud's file server (the SDK uploads a picture there before sending its message, which then carries the
 * remote URI) is a page of the server stand-in's HTTP server, named to the client in the "connected" answer
 * ("fileServer"):
 *   POST <fileServer>upload, multipart: token (as for connect), file (the bytes) -> {"url": <fileServer><key>}
 *   GET <fileServer><key> -> the bytes (kept in EMobileServer.uploads, owner = the IM user id).
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ImServer {

	public static final int DEFAULT_PORT = 9700;

	private final EMobileServer s;
	private final ServerSocket server;
	/** connected clients by IM user id ("ID|ryudid") */
	private final Map<String, List<Client>> online = new ConcurrentHashMap<String, List<Client>>();

	public ImServer(EMobileServer s, int port) throws IOException {
		this.s = s;
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.im = this;
		s.page(FILES, this::file);
	}

	/** path of the file server's pages on the server stand-in */
	static final String FILES = "/rongfile/";

	/** The file server: an upload with a valid IM token, or the download of one uploaded before. */
	private EMobileServer.Response file(EMobileServer.Request req) {
		String key = req.path.substring(req.path.indexOf(FILES) + FILES.length());
		if ("upload".equals(key) && "POST".equalsIgnoreCase(req.verb)) {
			String userId = checkToken(req.get("token"));
			if (userId == null || !req.files.containsKey("file")) {
				EMobileServer.Response r = EMobileServer.Response.json(EMobileServer.error("refused", "31004"));
				r.status = 403;
				return r;
			}
			EMobileServer.Upload up = new EMobileServer.Upload();
			up.key = java.util.UUID.randomUUID().toString().replace("-", "");
			String name = req.get("file.filename", "file");
			up.fileName = name.substring(name.lastIndexOf('/') + 1);
			up.contentType = req.get("type", "application/octet-stream");
			up.owner = userId;
			up.data = req.files.get("file");
			s.uploads.put(up.key, up);
			JsonObject o = new JsonObject();
			o.addProperty("url", req.base() + FILES + up.key);
			return EMobileServer.Response.json(o);
		}
		EMobileServer.Upload up = s.uploads.get(key);
		if (up == null || up.owner == null || !up.owner.contains("|")) { // only the IM users' uploads
			EMobileServer.Response r = EMobileServer.Response.text("text/plain", "not found");
			r.status = 404;
			return r;
		}
		return EMobileServer.Response.bytes(up.contentType, up.data);
	}

	public int port() {
		return server.getLocalPort();
	}

	public ImServer start() {
		Thread t = new Thread("im-accept") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Client c = new Client(server.accept());
						Thread r = new Thread("im-client") {
							public void run() {
								c.run();
							}
						};
						r.setDaemon(true);
						r.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (List<Client> l : online.values()) {
			for (Client c : l) {
				c.close();
			}
		}
		online.clear();
	}

	public boolean isOnline(String userId) {
		List<Client> l = online.get(userId);
		return l != null && !l.isEmpty();
	}

	/** The user id a token stands for, or null when the token is not one gettoken handed out. */
	String checkToken(String token) {
		int colon = token == null ? -1 : token.lastIndexOf(':');
		if (colon <= 0) {
			return null;
		}
		String userId = token.substring(0, colon);
		String rest = token.substring(colon + 1);
		int dash = rest.indexOf('-');
		if (dash <= 0) {
			return null;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			JsonObject im = s.store.getAsJsonObject("im");
			mac.init(new SecretKeySpec(EMobileServer.str(im, "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] sign = mac.doFinal((userId + ":" + rest.substring(0, dash)).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : sign) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(rest.substring(dash + 1)) ? userId : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A message from a user: kept, and relayed to the private peer or the discussion's other members (kept for
	 * those not connected). Also what a message posted to the stand-in by others (a test, a server page) goes through.
	 */
	public JsonObject deliver(String from, String to, int type, String objectName, String content, long sentTime, String uid) {
		JsonObject m = new JsonObject();
		m.addProperty("op", "message");
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("type", type);
		m.addProperty("objectName", objectName);
		m.addProperty("content", content);
		m.addProperty("sentTime", sentTime > 0 ? sentTime : System.currentTimeMillis());
		m.addProperty("uid", uid == null || uid.isEmpty() ? java.util.UUID.randomUUID().toString() : uid);
		List<String> receivers = new ArrayList<String>();
		if (type == 2) {
			JsonObject d = discussion(to);
			if (d != null) {
				for (JsonElement e : d.getAsJsonArray("members")) {
					if (!e.getAsString().equals(from)) {
						receivers.add(e.getAsString());
					}
				}
			}
		} else {
			// the secret-chat conversation "ID|ryudid|private" reaches the same person
			receivers.add(to.endsWith("|private") ? to.substring(0, to.length() - "|private".length()) : to);
		}
		JsonArray pending = new JsonArray();
		for (String r : receivers) {
			if (!send(r, m)) {
				pending.add(r);
			}
		}
		JsonObject kept = m.deepCopy();
		kept.remove("op");
		kept.add("pending", pending);
		synchronized (s.store) {
			s.array("imMessages").add(kept);
		}
		return kept;
	}

	/** The store's messages between these two (private) or in this discussion, oldest first. */
	public List<JsonObject> messages(String a, String b) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		synchronized (s.store) {
			for (JsonElement e : s.array("imMessages")) {
				JsonObject m = e.getAsJsonObject();
				String from = EMobileServer.str(m, "from");
				String to = EMobileServer.str(m, "to");
				if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a)) || (b == null && to.equals(a))) {
					r.add(m);
				}
			}
		}
		return r;
	}

	public JsonObject discussion(String id) {
		synchronized (s.store) {
			for (JsonElement e : s.array("imDiscussions")) {
				if (EMobileServer.str(e.getAsJsonObject(), "id").equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A discussion made on the stand-in (not by a client) for one of its members, told to all members. */
	public JsonObject discussion(String creator, String id, String name, List<String> members) {
		JsonObject in = new JsonObject();
		in.addProperty("id", id);
		in.addProperty("name", name);
		JsonArray m = new JsonArray();
		for (String u : members) {
			m.add(u);
		}
		in.add("members", m);
		in.add("to", m.deepCopy());
		keepDiscussion(creator, in, false);
		return discussion(id);
	}

	private void keepDiscussion(String from, JsonObject in, boolean skipSender) {
		JsonObject d = discussion(EMobileServer.str(in, "id"));
		if (d != null) {
			JsonArray members = d.getAsJsonArray("members");
			if (!members.contains(new com.google.gson.JsonPrimitive(from))) {
				return; // only a member may change it
			}
		} else {
			d = new JsonObject();
			d.addProperty("id", EMobileServer.str(in, "id"));
			d.addProperty("creator", from);
			synchronized (s.store) {
				s.array("imDiscussions").add(d);
			}
		}
		d.addProperty("name", EMobileServer.str(in, "name"));
		d.add("members", in.has("members") ? in.getAsJsonArray("members") : new JsonArray());
		JsonObject out = d.deepCopy();
		out.addProperty("op", "discussion");
		if (in.has("to")) {
			for (JsonElement e : in.getAsJsonArray("to")) {
				if (!skipSender || !e.getAsString().equals(from)) {
					sendOrKeep(e.getAsString(), out);
				}
			}
		}
	}

	/** Writes to every connection of the user; false when the user has none. */
	private boolean send(String userId, JsonObject json) {
		List<Client> l = online.get(userId);
		boolean sent = false;
		if (l != null) {
			for (Client c : l) {
				sent |= c.write(json);
			}
		}
		return sent;
	}

	private void sendOrKeep(String userId, JsonObject json) {
		if (!send(userId, json)) {
			JsonObject kept = json.deepCopy();
			kept.addProperty("for", userId);
			synchronized (s.store) {
				s.array("imPending").add(kept);
			}
		}
	}

	/** What the user missed while away: pending discussion changes, then the messages kept for it. */
	private void flush(String userId, Client c) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (s.store) {
			JsonArray pending = s.array("imPending");
			for (int i = 0; i < pending.size(); i++) {
				JsonObject p = pending.get(i).getAsJsonObject();
				if (EMobileServer.str(p, "for").equals(userId)) {
					pending.remove(i--);
					p.remove("for");
					out.add(p);
				}
			}
			for (JsonElement e : s.array("imMessages")) {
				JsonObject m = e.getAsJsonObject();
				JsonArray waiting = m.getAsJsonArray("pending");
				com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(userId);
				if (waiting != null && waiting.contains(me)) {
					waiting.remove(me);
					JsonObject o = m.deepCopy();
					o.remove("pending");
					o.addProperty("op", "message");
					out.add(o);
				}
			}
		}
		for (JsonObject o : out) {
			c.write(o);
		}
	}

	private class Client {
		private final Socket socket;
		private Writer writer;
		private String userId;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				String line;
				while ((line = reader.readLine()) != null) {
					JsonObject in;
					try {
						in = JsonParser.parseString(line).getAsJsonObject();
					} catch (RuntimeException e) {
						continue;
					}
					String op = EMobileServer.str(in, "op");
					if ("connect".equals(op)) {
						String u = checkToken(EMobileServer.str(in, "token"));
						if (u == null) {
							JsonObject err = new JsonObject();
							err.addProperty("op", "error");
							err.addProperty("code", 31004);
							write(err);
							break;
						}
						userId = u;
						JsonObject ok = new JsonObject();
						ok.addProperty("op", "connected");
						ok.addProperty("userId", u);
						ok.addProperty("fileServer", "http://127.0.0.1:" + s.port() + FILES);
						write(ok);
						List<Client> l = online.get(u);
						if (l == null) {
							l = new CopyOnWriteArrayList<Client>();
							online.put(u, l);
						}
						l.add(this);
						flush(u, this);
					} else if (userId == null) {
						break; // nothing before a valid token
					} else if ("send".equals(op)) {
						deliver(userId, EMobileServer.str(in, "to"), in.has("type") ? in.get("type").getAsInt() : 1,
								EMobileServer.str(in, "objectName"), EMobileServer.str(in, "content"),
								in.has("sentTime") ? in.get("sentTime").getAsLong() : 0, EMobileServer.str(in, "uid"));
					} else if ("discussion".equals(op)) {
						keepDiscussion(userId, in, true);
					} else if ("typing".equals(op)) {
						JsonObject t = in.deepCopy();
						t.addProperty("from", userId);
						send(EMobileServer.str(in, "to"), t);
					}
				}
			} catch (IOException ignored) {
			}
			close();
		}

		synchronized boolean write(JsonObject json) {
			if (writer == null) {
				return false;
			}
			try {
				writer.write(json.toString());
				writer.write('\n');
				writer.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			if (userId != null) {
				List<Client> l = online.get(userId);
				if (l != null) {
					l.remove(this);
				}
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
