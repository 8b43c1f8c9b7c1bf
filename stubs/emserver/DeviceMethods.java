/*
 * Part of the server stand-in (see EMobileServer): the device areas (face, IoT, scanning).
 * Face (store "face": {loginid: enrolled face hash}):
 * - client.do method=collectionface (multipart part "file"): enrols the session user's face: an average
 *   hash (8x8 grey, 64 bits) of the picture is kept -> {result:{status:"1"}}; a file that is no picture
 *   -> status "0" + description.
 * - method=faceanalyse uploadKey (face crop), uploadKeyEnv (whole frame), type: both uploads must be this
 *   login's; the crop's hash is compared with the enrolled one (Hamming distance <= store
 *   face.maxDistance, default 10) -> {result:{status:"1"}} | {result:{status:"0", description}}.
 * - POST .../verifyFace (LiveHelper's liveness + ID check, multipart image_best / idcard_image): same
 *   comparison of the two pictures -> {result_faceid:{confidence}} or {error_message}.
 * Scanning (store "scan": {pcLoginMinutes, rules:[{match (regex), action_type, action_setting, close_scan,
 *   play_sound}]}):
 * - GET /login/qrcodekey.do: what the PC login page shows in its QR code: a new key "ecologylogin:<key>";
 *   GET /login/qrcodestate.do?key= -> {state: "wait"|"done"|"expired", loginid}.
 * - GET /mobile/plugin/login/QCLoginManagerOperation.jsp?loginkey= (the phone's session): "1" when the key
 *   is waiting and not older than pcLoginMinutes (the PC is then logged in as this user), else "0".
 * - method=scanqrcode qrcode: the first rule whose regex matches the whole code gives the action
 *   ("{code}" in action_setting is replaced by the code); none -> action_type 0 (client default).
 * IoT (store "iot": {bundleIds:[..], clientId}; orders and readings kept in store "iotOrders"):
 * - POST /lucky-iot-api/temperature/token bundleId -> {code:0, result:{clientId, clientToken}} for a known
 *   bundle, else {code:1, msg}.
 * - POST /iot/open/{add/order, update/order, update/temp, sdkorderinfo, sdktempinfo}/ (JSON body, cookie
 *   client_token = an issued token, else {result:4002}): keeps orders (devices_id, record_id, order_id...)
 *   and their readings {SN, t, tm}; answers {result:0, message, ...}; an unknown order -> result 4004.
 */
package emserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DeviceMethods {

	/** PC login key -> {created ms, confirming login id or null} */
	final Map<String, Object[]> pcLogins = new ConcurrentHashMap<String, Object[]>();
	/** issued IoT client tokens -> client id */
	final Map<String, String> iotTokens = new ConcurrentHashMap<String, String>();

	private final EMobileServer s;

	private DeviceMethods(EMobileServer s) {
		this.s = s;
	}

	static DeviceMethods register(EMobileServer s) {
		DeviceMethods d = new DeviceMethods(s);
		s.method("collectionface", d::collectionFace);
		s.method("faceanalyse", d::faceAnalyse);
		s.page("/verifyFace", d::verifyFace);
		s.page("/login/qrcodekey.do", d::pcLoginKey);
		s.page("/login/qrcodestate.do", d::pcLoginState);
		s.page("/mobile/plugin/login/QCLoginManagerOperation.jsp", d::pcLoginConfirm);
		s.method("scanqrcode", d::scanQrCode);
		s.page("/lucky-iot-api/temperature/token", d::iotToken);
		s.page("/iot/open/", d::iot);
		return d;
	}

	private JsonObject section(String name) {
		if (!s.store.has(name)) {
			s.store.add(name, new JsonObject());
		}
		return s.store.getAsJsonObject(name);
	}

	// ---- face ----

	/** Average hash of a picture: 64 bits, 1 where the 8x8 grey cell is brighter than the mean; null if no picture. */
	public static Long faceHash(byte[] data) {
		try {
			BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (img == null) {
				return null;
			}
			int[] grey = new int[64];
			long sum = 0;
			for (int cy = 0; cy < 8; cy++) {
				for (int cx = 0; cx < 8; cx++) {
					long cell = 0;
					int n = 0;
					for (int y = cy * img.getHeight() / 8; y < (cy + 1) * img.getHeight() / 8; y++) {
						for (int x = cx * img.getWidth() / 8; x < (cx + 1) * img.getWidth() / 8; x++) {
							int rgb = img.getRGB(x, y);
							cell += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
							n++;
						}
					}
					grey[cy * 8 + cx] = n == 0 ? 0 : (int) (cell / n);
					sum += grey[cy * 8 + cx];
				}
			}
			long mean = sum / 64, hash = 0;
			for (int i = 0; i < 64; i++) {
				if (grey[i] > mean) {
					hash |= 1L << i;
				}
			}
			return hash;
		} catch (Exception e) {
			return null;
		}
	}

	private boolean sameFace(long a, long b) {
		int max = section("face").has("maxDistance") ? section("face").get("maxDistance").getAsInt() : 10;
		return Long.bitCount(a ^ b) <= max;
	}

	private static EMobileServer.Response faceResult(String status, String description) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		if (description != null) {
			r.addProperty("description", description);
		}
		JsonObject o = new JsonObject();
		o.add("result", r);
		return EMobileServer.Response.json(o);
	}

	EMobileServer.Response collectionFace(EMobileServer.Request req) {
		if (req.user == null) {
			return EMobileServer.Response.json(EMobileServer.error("未登录", "005"));
		}
		Long hash = faceHash(req.files.get("file"));
		if (hash == null) {
			return faceResult("0", "无法识别的图片");
		}
		section("face").getAsJsonObject().addProperty(req.user.get("loginid").getAsString(), Long.toHexString(hash));
		return faceResult("1", null);
	}

	private byte[] ownUpload(EMobileServer.Request req, String key) {
		EMobileServer.Upload up = key == null ? null : s.uploads.get(key);
		if (up == null || !req.user.get("loginid").getAsString().equalsIgnoreCase(up.owner)) {
			return null;
		}
		return up.data;
	}

	EMobileServer.Response faceAnalyse(EMobileServer.Request req) {
		if (req.user == null) {
			return EMobileServer.Response.json(EMobileServer.error("未登录", "005"));
		}
		byte[] crop = ownUpload(req, req.get("uploadKey"));
		byte[] env = ownUpload(req, req.get("uploadKeyEnv"));
		if (crop == null || env == null) {
			return faceResult("0", "图片未上传");
		}
		JsonElement enrolled = section("face").get(req.user.get("loginid").getAsString());
		if (enrolled == null) {
			return faceResult("0", "未采集人脸");
		}
		Long hash = faceHash(crop);
		if (hash == null || faceHash(env) == null) {
			return faceResult("0", "无法识别的图片");
		}
		if (!sameFace(hash, Long.parseUnsignedLong(enrolled.getAsString(), 16))) {
			return faceResult("0", "人脸比对不一致");
		}
		return faceResult("1", null);
	}

	EMobileServer.Response verifyFace(EMobileServer.Request req) {
		JsonObject o = new JsonObject();
		Long best = faceHash(req.files.get("image_best"));
		Long card = faceHash(req.files.get("idcard_image"));
		if (best == null || card == null) {
			o.addProperty("error_message", "MISSING_ARGUMENTS: image");
			return EMobileServer.Response.json(o);
		}
		JsonObject r = new JsonObject();
		r.addProperty("confidence", 100.0 * (64 - Long.bitCount(best ^ card)) / 64);
		o.add("result_faceid", r);
		return EMobileServer.Response.json(o);
	}

	// ---- scanning ----

	EMobileServer.Response pcLoginKey(EMobileServer.Request req) {
		String key = UUID.randomUUID().toString().replace("-", "");
		pcLogins.put(key, new Object[] { System.currentTimeMillis(), null });
		return EMobileServer.Response.text("text/plain; charset=utf-8", "ecologylogin:" + key);
	}

	private boolean expired(Object[] login) {
		int minutes = section("scan").has("pcLoginMinutes") ? section("scan").get("pcLoginMinutes").getAsInt() : 2;
		return System.currentTimeMillis() - (Long) login[0] > minutes * 60000L;
	}

	EMobileServer.Response pcLoginState(EMobileServer.Request req) {
		Object[] login = pcLogins.get(req.get("key", ""));
		JsonObject o = new JsonObject();
		o.addProperty("state", login == null ? "unknown" : login[1] != null ? "done" : expired(login) ? "expired" : "wait");
		if (login != null && login[1] != null) {
			o.addProperty("loginid", (String) login[1]);
		}
		return EMobileServer.Response.json(o);
	}

	EMobileServer.Response pcLoginConfirm(EMobileServer.Request req) {
		Object[] login = pcLogins.get(req.get("loginkey", ""));
		boolean ok = req.user != null && login != null && login[1] == null && !expired(login);
		if (ok) {
			login[1] = req.user.get("loginid").getAsString();
		}
		return EMobileServer.Response.text("text/plain; charset=utf-8", ok ? "1" : "0");
	}

	EMobileServer.Response scanQrCode(EMobileServer.Request req) {
		if (req.user == null) {
			return EMobileServer.Response.json(EMobileServer.error("未登录", "005"));
		}
		String code = req.get("qrcode", "");
		JsonObject o = new JsonObject();
		o.addProperty("errcode", 0);
		o.addProperty("errmsg", "");
		o.addProperty("operationLogId", UUID.randomUUID().toString());
		o.addProperty("action_type", 0);
		o.addProperty("action_setting", "");
		o.addProperty("close_scan", 1);
		o.addProperty("play_sound", 2);
		JsonArray rules = section("scan").has("rules") ? section("scan").getAsJsonArray("rules") : new JsonArray();
		for (JsonElement e : rules) {
			JsonObject rule = e.getAsJsonObject();
			if (code.matches(rule.get("match").getAsString())) {
				o.addProperty("action_type", rule.get("action_type").getAsInt());
				o.addProperty("action_setting", EMobileServer.str(rule, "action_setting").replace("{code}", code));
				if (rule.has("close_scan")) {
					o.addProperty("close_scan", rule.get("close_scan").getAsInt());
				}
				if (rule.has("play_sound")) {
					o.addProperty("play_sound", rule.get("play_sound").getAsInt());
				}
				break;
			}
		}
		return EMobileServer.Response.json(o);
	}

	// ---- IoT ----

	EMobileServer.Response iotToken(EMobileServer.Request req) {
		JsonObject iot = section("iot");
		String bundle = req.get("bundleId", "");
		boolean known = false;
		if (iot.has("bundleIds")) {
			for (JsonElement e : iot.getAsJsonArray("bundleIds")) {
				known |= e.getAsString().equals(bundle);
			}
		}
		JsonObject o = new JsonObject();
		if (!known) {
			o.addProperty("code", 1);
			o.addProperty("msg", "unknown bundleId " + bundle);
			return EMobileServer.Response.json(o);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String clientId = EMobileServer.str(iot, "clientId");
		iotTokens.put(token, clientId);
		JsonObject r = new JsonObject();
		r.addProperty("clientId", clientId);
		r.addProperty("clientToken", token);
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		o.add("result", r);
		return EMobileServer.Response.json(o);
	}

	private static EMobileServer.Response iotAnswer(int result, String message, JsonObject extra) {
		JsonObject o = extra == null ? new JsonObject() : extra;
		o.addProperty("result", result);
		o.addProperty("message", message);
		return EMobileServer.Response.json(o);
	}

	private JsonObject order(JsonObject body) {
		for (JsonElement e : s.array("iotOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (body.has("order_id") && EMobileServer.str(o, "order_id").equals(EMobileServer.str(body, "order_id"))) {
				return o;
			}
			if (!body.has("order_id") && EMobileServer.str(o, "devices_id").equals(EMobileServer.str(body, "devices_id"))
					&& EMobileServer.str(o, "record_id").equals(EMobileServer.str(body, "record_id"))) {
				return o;
			}
		}
		return null;
	}

	EMobileServer.Response iot(EMobileServer.Request req) {
		if (!iotTokens.containsKey(req.cookies.getOrDefault("client_token", ""))) {
			return iotAnswer(4002, "token失效", null);
		}
		JsonObject body = req.body == null || req.body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
		String p = req.path;
		if (p.endsWith("/add/order/")) {
			body.remove("order_id");
			JsonObject old = order(body);
			if (old != null) {
				JsonObject x = new JsonObject();
				x.addProperty("order_id", EMobileServer.str(old, "order_id"));
				return iotAnswer(4008, "订单已存在", x);
			}
			String id = String.valueOf(s.array("iotOrders").size() + 1);
			body.addProperty("order_id", id);
			body.add("temperatures", new JsonArray());
			s.array("iotOrders").add(body);
			JsonObject x = new JsonObject();
			x.addProperty("order_id", id);
			return iotAnswer(0, "", x);
		}
		JsonObject order = order(body);
		if (order == null) {
			return iotAnswer(4004, "订单不存在", null);
		}
		if (p.endsWith("/update/temp/")) {
			for (JsonElement t : body.getAsJsonArray("temperatures")) {
				JsonObject r = new JsonObject();
				r.addProperty("SN", t.getAsJsonObject().has("seq_no") ? t.getAsJsonObject().get("seq_no").getAsInt() : 0);
				r.addProperty("t", t.getAsJsonObject().get("temperature").getAsDouble());
				r.addProperty("tm", EMobileServer.str(t.getAsJsonObject(), "time"));
				order.getAsJsonArray("temperatures").add(r);
			}
			return iotAnswer(0, "", null);
		}
		if (p.endsWith("/update/order/")) {
			for (Map.Entry<String, JsonElement> e : body.entrySet()) {
				if (!e.getKey().equals("order_id") && !e.getKey().equals("temperatures")) {
					order.add(e.getKey(), e.getValue());
				}
			}
			return iotAnswer(0, "", null);
		}
		JsonObject x = new JsonObject();
		if (p.endsWith("/sdkorderinfo/")) {
			JsonObject data = order.deepCopy();
			data.remove("temperatures");
			x.add("data", data);
			return iotAnswer(0, "", x);
		}
		if (p.endsWith("/sdktempinfo/")) {
			x.add("data", order.getAsJsonArray("temperatures"));
			return iotAnswer(0, "", x);
		}
		return iotAnswer(4004, "unknown " + p, null);
	}
}
