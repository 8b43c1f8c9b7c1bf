/*
 * Part of the server stand-in (see EMobileServer): the OA's CA page,
 * /mobile/plugin/hrm/hrmCAInterface.jsp, used by RenZhengActivity (OTP token and QR identity approval).
 * - action=genOtp (deviceid, devicetype, loginid, refresh_token, access_token): for the session's user, a
 *   6-digit one-time code (HOTP, HMAC-SHA1 over the minute counter with a per-user secret made on first use)
 *   and a fresh access/refresh token pair. A refresh_token that is sent must be the user's current one.
 * - action=qrcodeAuth (qrcode_id, qrcode_type, loginid, refresh_token, access_token): approves a QR login
 *   code the server issued, when the access token is the user's current one.
 * - action=newQrcode: issues a QR login code (what the PC login page would show in its QR image).
 * Answers {code:"1"} on success, otherwise {code:"0"|"-1", msg}.
 */
package emserver;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

class CaMethods {

	/** login id -> OTP secret */
	static final Map<String, byte[]> secrets = new ConcurrentHashMap<String, byte[]>();

	/** login id -> {access, refresh} */
	static final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();

	/** QR code -> approving login id ("" while pending) */
	static final Map<String, String> qrcodes = new ConcurrentHashMap<String, String>();

	private static final SecureRandom random = new SecureRandom();

	static void register(final EMobileServer s) {
		s.page("/mobile/plugin/hrm/hrmCAInterface.jsp", req -> {
			String action = req.get("action", "");
			if ("newQrcode".equals(action)) {
				String code = UUID.randomUUID().toString().replace("-", "");
				qrcodes.put(code, "");
				JsonObject o = answer("1", "");
				o.addProperty("qrcode_id", code);
				return EMobileServer.Response.json(o);
			}
			if (req.user == null) {
				return EMobileServer.Response.json(answer("-1", "not logged in"));
			}
			String loginId = req.user.get("loginid").getAsString();
			String[] current = tokens.get(loginId);
			if ("genOtp".equals(action)) {
				String sentRefresh = req.get("refresh_token", "");
				if (current != null && !sentRefresh.isEmpty() && !sentRefresh.equals(current[1])) {
					return EMobileServer.Response.json(answer("0", "invalid refresh_token"));
				}
				String[] fresh = { token(), token() };
				tokens.put(loginId, fresh);
				JsonObject o = answer("1", "");
				o.addProperty("otpCode", otp(loginId, System.currentTimeMillis() / 60000L));
				o.addProperty("access_token", fresh[0]);
				o.addProperty("refresh_token", fresh[1]);
				return EMobileServer.Response.json(o);
			}
			if ("qrcodeAuth".equals(action)) {
				if (current == null || !current[0].equals(req.get("access_token", ""))) {
					return EMobileServer.Response.json(answer("0", "invalid access_token"));
				}
				String code = req.get("qrcode_id", "");
				if (!"".equals(qrcodes.get(code))) {
					return EMobileServer.Response.json(answer("0", "unknown or used QR code"));
				}
				qrcodes.put(code, loginId);
				JsonObject o = answer("1", "");
				o.addProperty("access_token", current[0]);
				o.addProperty("refresh_token", current[1]);
				return EMobileServer.Response.json(o);
			}
			return EMobileServer.Response.json(answer("0", "unknown action " + action));
		});
	}

	static JsonObject answer(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** HOTP (RFC 4226) of the user's secret at this counter, 6 digits */
	static String otp(String loginId, long counter) throws Exception {
		byte[] secret = secrets.get(loginId);
		if (secret == null) {
			secret = new byte[20];
			random.nextBytes(secret);
			secrets.put(loginId, secret);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		int off = h[h.length - 1] & 0x0f;
		int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
		return String.format("%06d", bin % 1000000);
	}
}
