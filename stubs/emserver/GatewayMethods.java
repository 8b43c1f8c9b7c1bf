/*
 * Part of the server stand-in (see EMobileServer): the API gateway pages of the SDK parts:
 * the update checks (oaStart, AMS), the gray-release config (listGaea), the employee info
 * for the watermark, and the two token pages (thirdFreeLogin, yxtLogin).
 *
 * Requests carry cid, uid, q (AES/ECB/PKCS5 of the JSON parameters, URL-safe Base64) and sign (HmacMD5
 * over "cid=..;q=..;uid=.." with the sign type first, hex), made with the gateway secret the app keeps
 * in its setting "agw_secret" (URL-safe Base64 of an AES key). The stand-in takes the same secret from
 * -Demserver.agwSecret or the store's gateway.secret (the app's start puts that one, and gateway.akv, into the
 * app's settings agw_secret / agw_akv); with none set every gateway page answers code 0. The AKV header
 * (X-LK-AKV) is not checked: the update library's requests do not carry it.
 * Answers are {code, msg, busiCode, content} with content encrypted the same way.
 * Also the track SDK's HTTP upload pages (/luckyhmonitor/track/insert, batchinsert), answered {code:1}.
 * Data: the store's "gateway" object (release, gaea); users come from the store's users. Release packages
 * are served from -Demserver.packageDir (default stubs/emserver/packages) under /resource/ams/package/<name>;
 * a release url given as that path is answered absolute, with the file's md5 when none is set.
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class GatewayMethods {

	/** tokens handed out by thirdFreeLogin / yxtLogin: token to login id */
	static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

	static void register(final EMobileServer s) {
		// old update check: {version, empId} -> {version:{upgrade, force, newver, msg, address}}
		s.page("/resource/s/sys/oaStart", req -> gateway(s, req, q -> {
			JsonObject release = release(s);
			int current = q.has("version") && !q.get("version").isJsonNull() ? q.get("version").getAsInt() : 0;
			int latest = release.has("version") ? release.get("version").getAsInt() : current;
			JsonObject version = new JsonObject();
			version.addProperty("upgrade", latest > current);
			version.addProperty("force", latest > current && bool(release, "force"));
			version.addProperty("newver", latest);
			version.addProperty("msg", str(release, "msg"));
			version.addProperty("address", url(s, str(release, "downloadUrl")));
			JsonObject content = new JsonObject();
			content.add("version", version);
			return content;
		}));
		// legacy update check (BaseActivity.checkVersion, GET at the setting "url_update"):
		// clientid=androidmobile..., serverVersion, model, clientOSVersion -> {version, url, log} of the release
		s.page("/clientupgrade.do", req -> {
			String clientid = req.get("clientid", "");
			if (!clientid.startsWith("androidmobile")) {
				return EMobileServer.Response.json(EMobileServer.error("unknown client " + clientid, "404"));
			}
			JsonObject release = release(s);
			JsonObject o = new JsonObject();
			o.addProperty("version", str(release, "versionName"));
			o.addProperty("url", url(s, str(release, "downloadUrl")));
			o.addProperty("log", str(release, "msg").isEmpty() ? "" : url(s, "/clientupgrade/log.txt"));
			return EMobileServer.Response.json(o);
		});
		s.page("/clientupgrade/log.txt", req -> EMobileServer.Response.text("text/plain; charset=utf-8", str(release(s), "msg")));
		// AMS update check: {appCode, appVersion, packageName, deviceId, empId, ...}
		s.page("/resource/ams/version/client", req -> gateway(s, req, q -> {
			JsonObject release = release(s);
			String current = str(q, "appVersion");
			String latest = release.has("versionName") ? str(release, "versionName") : current;
			boolean upgrade = compareVersion(latest, current) > 0;
			JsonObject content = new JsonObject();
			content.addProperty("upgrade", upgrade);
			content.addProperty("force", upgrade && bool(release, "force"));
			content.addProperty("latestVersion", latest);
			content.addProperty("msg", str(release, "msg"));
			content.addProperty("address", str(release, "address"));
			content.addProperty("downloadUrl", url(s, str(release, "downloadUrl")));
			content.addProperty("md5", md5(release, "downloadUrl", "md5"));
			content.addProperty("downloadUrl2", url(s, str(release, "downloadUrl2")));
			content.addProperty("md52", md5(release, "downloadUrl2", "md52"));
			return content;
		}));
		// cloud config by key: {keys:[..]} -> {dataList:[{key, value}]}, keys not in the store are left out
		s.page("/resource/partnerapi/base/listGaea", req -> gateway(s, req, q -> {
			JsonObject gaea = section(s).has("gaea") ? section(s).getAsJsonObject("gaea") : new JsonObject();
			JsonArray list = new JsonArray();
			if (q.has("keys") && q.get("keys").isJsonArray()) {
				for (JsonElement k : q.getAsJsonArray("keys")) {
					String key = k.getAsString();
					if (gaea.has(key)) {
						JsonObject d = new JsonObject();
						d.addProperty("key", key);
						JsonElement v = gaea.get(key);
						d.addProperty("value", v.isJsonPrimitive() ? v.getAsString() : v.toString());
						list.add(d);
					}
				}
			}
			JsonObject content = new JsonObject();
			content.add("dataList", list);
			return content;
		}));
		// employee info for the watermark: {empNo} -> {empNo, empName, deptName, positionName}
		s.page("/resource/ehr/emp/querySupInfo", req -> gateway(s, req, q -> {
			JsonObject u = s.user(str(q, "empNo"));
			if (u == null) {
				throw new GatewayError(0, "no such employee");
			}
			JsonObject content = new JsonObject();
			content.addProperty("empNo", str(u, "loginid"));
			content.addProperty("empName", str(u, "lastname"));
			content.addProperty("deptName", deptName(s, str(u, "deptid")));
			content.addProperty("positionName", str(u, "jobtitle"));
			return content;
		}));
		// free login into a third-party page: {empNo, callBackUrl} -> {loginUrl: callBackUrl + token}
		s.page("/resource/entwechat/thirdFreeLogin", req -> gateway(s, req, q -> {
			JsonObject u = s.user(str(q, "empNo"));
			String callBack = str(q, "callBackUrl");
			if (u == null || callBack.isEmpty()) {
				throw new GatewayError(0, u == null ? "no such employee" : "callBackUrl is empty");
			}
			String token = newToken(u);
			JsonObject content = new JsonObject();
			content.addProperty("loginUrl", callBack + (callBack.contains("?") ? "&" : "?") + "lkToken=" + token);
			return content;
		}));
		// the track/upload SDK over HTTP: data = AES(gzip+Base64 of the event JSON), platform, appKey.
		// insert carries one event, batchinsert {commonData:{..}, especialData:[{..}]}; both are kept as
		// single events (common fields merged in) in TRACKED.
		s.page("/luckyhmonitor/track/insert", req -> track(req, false));
		s.page("/luckyhmonitor/track/batchinsert", req -> track(req, true));
		// the release packages: files of the folder -Demserver.packageDir (default stubs/emserver/packages)
		s.page("/resource/ams/package/", req -> {
			String name = req.path.substring(req.path.lastIndexOf('/') + 1);
			File file = new File(packageDir(), name);
			if (name.isEmpty() || !file.isFile()) {
				EMobileServer.Response r = EMobileServer.Response.text("text/plain", "not found: " + name);
				r.status = 404;
				return r;
			}
			return EMobileServer.Response.bytes("application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		});
		// token for the school app: {loginid} -> {token, domain}
		s.page("/resource/entwechat/yxtLogin", req -> gateway(s, req, q -> {
			JsonObject u = s.user(str(q, "loginid"));
			if (u == null) {
				throw new GatewayError(0, "no such employee");
			}
			JsonObject content = new JsonObject();
			content.addProperty("token", newToken(u));
			content.addProperty("domain", section(s).has("yxtDomain") ? str(section(s), "yxtDomain")
					: "http://127.0.0.1:" + s.port());
			return content;
		}));
	}

	/** events received from the track SDK over HTTP, each with its platform and appKey */
	static final java.util.List<JsonObject> TRACKED = new java.util.concurrent.CopyOnWriteArrayList<JsonObject>();

	static EMobileServer.Response track(EMobileServer.Request req, boolean batch) {
		JsonObject answer = new JsonObject();
		try {
			String json = gunzip(monitorDecrypt(req.get("data", "")));
			JsonElement data = JsonParser.parseString(json);
			java.util.List<JsonObject> events = new java.util.ArrayList<JsonObject>();
			if (batch) {
				JsonObject o = data.getAsJsonObject();
				JsonObject common = o.has("commonData") ? o.getAsJsonObject("commonData") : new JsonObject();
				for (JsonElement e : o.getAsJsonArray("especialData")) {
					JsonObject event = e.getAsJsonObject().deepCopy();
					for (Map.Entry<String, JsonElement> c : common.entrySet()) {
						event.add(c.getKey(), c.getValue());
					}
					events.add(event);
				}
			} else {
				events.add(data.getAsJsonObject());
			}
			for (JsonObject event : events) {
				event.addProperty("_platform", req.get("platform", ""));
				event.addProperty("_appKey", req.get("appKey", ""));
				TRACKED.add(event);
			}
			answer.addProperty("code", 1);
			answer.addProperty("count", events.size());
		} catch (Exception e) {
			answer.addProperty("code", 0);
			answer.addProperty("msg", "bad data: " + e);
		}
		return EMobileServer.Response.json(answer);
	}

	/**
	 * The track SDK's AESHttpUtil: AES/ECB (PKCS7 = PKCS5 for AES), key = UTF-8 bytes zero-padded to 16,
	 * URL-safe Base64. Its key is the SDK's own setting (AESHttpUtil.setKey); the stand-in takes it from
	 * -Demserver.monitorKey, else the same placeholder the SDK starts with.
	 */
	static String monitorDecrypt(String text) throws Exception {
		byte[] raw = System.getProperty("emserver.monitorKey", "YOUR_AES_KEY").getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[16];
		System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
		return decrypt(key, text);
	}

	/** The SDK's ZipUtil: gzip, then Base64. */
	static String gunzip(String base64) throws Exception {
		java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(
				new java.io.ByteArrayInputStream(Base64.getDecoder().decode(base64)));
		try {
			return new String(EMobileServer.readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	interface Body {
		JsonObject answer(JsonObject params) throws Exception;
	}

	static class GatewayError extends Exception {
		final int code;

		GatewayError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Checks the signature, decrypts q, and wraps the answer (content encrypted). */
	static EMobileServer.Response gateway(EMobileServer s, EMobileServer.Request req, Body body) throws Exception {
		byte[] key = secret(s);
		if (key == null) {
			return reply(0, "gateway key not configured", null, null);
		}
		String cid = req.get("cid", "");
		String uid = req.get("uid", "");
		String q = req.get("q", "");
		if (q.isEmpty() || !sign(key, cid, uid, q, 1).equals(req.get("sign", ""))) {
			return reply(-1, "sign error", null, null);
		}
		JsonObject params;
		try {
			params = JsonParser.parseString(decrypt(key, q)).getAsJsonObject();
		} catch (Exception e) {
			return reply(-1, "decrypt error", null, null);
		}
		try {
			return reply(1, "success", body.answer(params), key);
		} catch (GatewayError e) {
			return reply(e.code, e.getMessage(), null, null);
		}
	}

	static EMobileServer.Response reply(int code, String msg, JsonObject content, byte[] key) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.addProperty("busiCode", "");
		if (content != null) {
			o.addProperty("content", encrypt(key, content.toString()));
		}
		return EMobileServer.Response.json(o);
	}

	static JsonObject section(EMobileServer s) {
		return s.store.has("gateway") ? s.store.getAsJsonObject("gateway") : new JsonObject();
	}

	static JsonObject release(EMobileServer s) {
		JsonObject g = section(s);
		return g.has("release") ? g.getAsJsonObject("release") : new JsonObject();
	}

	static byte[] secret(EMobileServer s) {
		String secret = System.getProperty("emserver.agwSecret");
		if (secret == null || secret.isEmpty()) {
			secret = section(s).has("secret") ? str(section(s), "secret") : "";
		}
		if (secret.isEmpty()) {
			return null;
		}
		return Base64.getDecoder().decode(secret.replace('-', '+').replace('_', '/'));
	}

	static File packageDir() {
		return new File(System.getProperty("emserver.packageDir", "stubs/emserver/packages"));
	}

	/** A release url given as a path ("/resource/ams/package/x.apk") is made absolute on this server. */
	static String url(EMobileServer s, String url) {
		return url.startsWith("/") ? "http://127.0.0.1:" + s.port() + url : url;
	}

	/** The md5 of the release entry, or, when empty, of the package file its url names. */
	static String md5(JsonObject release, String urlField, String md5Field) throws Exception {
		String md5 = str(release, md5Field);
		String url = str(release, urlField);
		if (!md5.isEmpty() || !url.startsWith("/resource/ams/package/")) {
			return md5;
		}
		File file = new File(packageDir(), url.substring(url.lastIndexOf('/') + 1));
		if (!file.isFile()) {
			return "";
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	static String newToken(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, str(user, "loginid"));
		return token;
	}

	static String deptName(EMobileServer s, String deptId) {
		for (JsonElement e : s.array("departments")) {
			JsonObject d = e.getAsJsonObject();
			if (str(d, "id").equals(deptId)) {
				return str(d, "name");
			}
		}
		return "";
	}

	/** Same signature as the app's HttpSignUtils + HttpAesCrypto: sorted non-empty cid/q/uid. */
	static String sign(byte[] key, String cid, String uid, String q, int signType) throws Exception {
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (!cid.isEmpty()) {
			map.put("cid", cid);
		}
		if (!uid.isEmpty()) {
			map.put("uid", uid);
		}
		if (!q.isEmpty()) {
			map.put("q", q);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
		}
		String text = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		mac.update(String.valueOf(signType).getBytes(StandardCharsets.UTF_8));
		byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : out) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	static String encrypt(byte[] key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(byte[] key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] data = Base64.getDecoder().decode(text.trim().replace('-', '+').replace('_', '/'));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	/** "8.4.10" > "8.4.2"; missing parts count as 0, non-numbers as 0. */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0;
			int r = i < y.length ? num(y[i]) : 0;
			if (p != r) {
				return p < r ? -1 : 1;
			}
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean bool(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}
}
