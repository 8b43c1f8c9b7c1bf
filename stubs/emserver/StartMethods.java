/*
 * Part of the server stand-in (see EMobileServer): the methods and pages of the app's start and shell -
 * the SSO login page (its script checks the password on /unionauth/check.do, then calls the app's
 * fireLogin with a modifyPassToken), getconfig, login (password, then captcha / dynamic password / token
 * password when the store asks for them), logout, authcode.do (captcha picture), downloadpic.do,
 * getSignType, gettoken / getopenfiretoken, getworkcenter&func=getCount, getaccounts / changeaccount /
 * getmenus and SetUser.jsp, getuser (a person's card), upload + setheadpic, getdinglist, syncData hrmresource / getBlackWorkFlow /
 * setBlackWorkFlow, getAppToken, and the change-password page /unionauth/modifyPwd.do (+ doModifyPwd.do).
 *
 * Every answer is computed from the request and the store (users, departments, modules, workflows ...);
 * what the app posts (devices, head pictures, push blacklist, IM profile, account view, new password) is
 * kept in the store for the run. Errors are {"error": "错误: text(code)", "errorno": code}, codes as the
 * client reads them: 005 session invalid (the app logs out), 101 wrong user or password, 102 account not
 * active, 104 account locked, 112 captcha needed, 113 captcha wrong, 100 dynamic password sent, 106
 * dynamic password wrong, 108 token password needed, 109 token password wrong; 009-015 other refusals
 * (shown as a toast). A dynamic password goes to the store's "sms" outbox (and the console) instead of a
 * phone. The same person logging in again on its logged-in session keeps that session and skips the
 * captcha / dynamic password / token steps (the app re-logs in silently on every start).
 */
package emserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import emserver.EMobileServer.Request;
import emserver.EMobileServer.Response;

class StartMethods {

	private final EMobileServer s;
	private final SecureRandom random = new SecureRandom();
	/** login id (lower case) -> wrong passwords in a row */
	final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	/** login id (lower case) -> locked until (ms) */
	final Map<String, Long> lockedUntil = new ConcurrentHashMap<String, Long>();
	/** token handed to fireLogin by the SSO page -> login id (for the change-password page) */
	final Map<String, String> modifyPassTokens = new ConcurrentHashMap<String, String>();

	private StartMethods(EMobileServer s) {
		this.s = s;
	}

	static void register(final EMobileServer s) {
		new StartMethods(s).registerAll();
	}

	private void registerAll() {
		s.page("/unionauth/goto_unionauth.do", req -> Response.text("text/html; charset=utf-8", ssoPage()));
		s.page("/unionauth/check.do", this::ssoCheck);
		s.method("getconfig", this::getconfig);
		s.method("login", this::login);
		s.method("logout", req -> {
			s.closeSession(req.sessionId);
			JsonObject o = new JsonObject();
			o.addProperty("result", "1");
			return Response.json(o);
		});
		s.page("/authcode.do", this::authcode);
		s.page("/downloadpic.do", this::downloadpic);
		s.method("getSignType", this::getSignType);
		s.method("gettoken", req -> imToken(req, false));
		s.method("getopenfiretoken", req -> imToken(req, true));
		s.method("getworkcenter&func=getCount", this::getCount);
		s.method("getaccounts", this::getaccounts);
		s.method("changeaccount", this::changeaccount);
		s.method("getuser", this::getuser);
		s.method("getmenus", this::getmenus);
		s.page("/mobile/plugin/SetUser.jsp", this::setUser);
		s.method("upload", this::upload);
		s.method("setheadpic", this::setheadpic);
		s.method("getdinglist", this::getdinglist);
		s.method("syncData&type=hrmresource", this::syncHrm);
		s.method("syncData&type=getBlackWorkFlow", this::getBlackWorkFlow);
		s.method("syncData&type=setBlackWorkFlow", this::setBlackWorkFlow);
		s.method("getAppToken", this::getAppToken);
		s.page("/unionauth/modifyPwd.do", this::modifyPwdPage);
		s.page("/unionauth/doModifyPwd.do", this::doModifyPwd);
	}

	// ---------------------------------------------------------------- SSO page

	private static String ssoPage() {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>Login</title></head>"
				+ "<body style=\"font-family:sans-serif;margin:24px\">"
				+ "<form id=\"f\"><p><input name=\"u\" placeholder=\"User\" autocomplete=\"username\"/></p>"
				+ "<p><input name=\"p\" type=\"password\" placeholder=\"Password\" autocomplete=\"current-password\"/></p>"
				+ "<p><button type=\"submit\">Login</button></p><p id=\"m\" style=\"color:#c00\"></p></form>"
				+ "<script>\n"
				+ "document.getElementById('f').onsubmit = function () {\n"
				+ "  var f = this, m = document.getElementById('m');\n"
				+ "  var x = new XMLHttpRequest();\n"
				+ "  x.open('POST', 'check.do', true);\n"
				+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "  x.onload = function () {\n"
				+ "    var r = {}; try { r = JSON.parse(x.responseText); } catch (e) {}\n"
				+ "    if (r.result !== '1') { m.textContent = r.message || 'Login failed'; return; }\n"
				+ "    if (window.TalrivexLoginComponent) {\n"
				+ "      window.TalrivexLoginComponent.fireLogin(f.u.value, f.p.value, r.modifyPassToken);\n"
				+ "    } else { m.textContent = 'Signed in as ' + r.lastname; }\n"
				+ "  };\n"
				+ "  x.onerror = function () { m.textContent = 'Network error'; };\n"
				+ "  x.send('loginid=' + encodeURIComponent(f.u.value) + '&password=' + encodeURIComponent(f.p.value));\n"
				+ "  return false;\n"
				+ "};\n"
				+ "</script></body></html>";
	}

	/** The SSO page's check: {result:"1", lastname, modifyPassToken} or {result:"0", message, errorno}. */
	private Response ssoCheck(Request req) {
		JsonObject o = new JsonObject();
		JsonObject user = s.user(req.get("loginid", "").trim());
		JsonObject err = checkPassword(user, req.get("loginid", "").trim(), req.get("password", ""));
		if (err != null) {
			o.addProperty("result", "0");
			o.addProperty("message", EMobileServer.str(err, "error"));
			o.addProperty("errorno", EMobileServer.str(err, "errorno"));
			return Response.json(o);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		modifyPassTokens.put(token, str(user, "loginid"));
		o.addProperty("result", "1");
		o.addProperty("lastname", str(user, "lastname"));
		o.addProperty("modifyPassToken", token);
		return Response.json(o);
	}

	// ---------------------------------------------------------------- config, login, logout

	private Response getconfig(Request req) {
		JsonObject config = s.store.has("config") ? s.store.getAsJsonObject("config").deepCopy() : new JsonObject();
		String logo = str(config, "logo");
		if (logo.startsWith("/")) {
			config.addProperty("logo", picUrl(req, logo));
		}
		return Response.json(config);
	}

	/**
	 * The password check shared by login and the SSO page: unknown user or wrong password count as a
	 * failure of that login id; a locked id is refused until its time is up. Null when it passes.
	 */
	JsonObject checkPassword(JsonObject user, String loginid, String password) {
		String key = loginid.toLowerCase();
		JsonObject login = section("login");
		Long until = lockedUntil.get(key);
		if (until != null) {
			if (until > System.currentTimeMillis()) {
				long minutes = Math.max(1, (until - System.currentTimeMillis() + 59999) / 60000);
				return EMobileServer.error("密码错误次数过多，账号已锁定，请 " + minutes + " 分钟后再试", "104");
			}
			lockedUntil.remove(key);
			failures.remove(key);
		}
		if (loginid.isEmpty()) {
			return EMobileServer.error("请输入用户名", "101");
		}
		if (user == null || !user.has("password") || !MessageDigest.isEqual(str(user, "password").getBytes(StandardCharsets.UTF_8),
				password.getBytes(StandardCharsets.UTF_8))) {
			int n = failures.merge(key, 1, Integer::sum);
			int lockAfter = num(login, "lockAfterFailures", 0);
			if (lockAfter > 0 && n >= lockAfter) {
				lockedUntil.put(key, System.currentTimeMillis() + num(login, "lockMinutes", 10) * 60000L);
				return EMobileServer.error("密码错误次数过多，账号已锁定，请 " + num(login, "lockMinutes", 10) + " 分钟后再试", "104");
			}
			return EMobileServer.error("用户名或密码错误", "101");
		}
		Set<String> statuses = strings(login.get("loginStatuses"));
		if (!statuses.isEmpty() && !statuses.contains(str(user, "status"))) {
			return EMobileServer.error("账号状态为" + statusName(user) + "，不能登录", "102");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Response login(Request req) throws Exception {
		String loginid = req.get("loginid", "").trim();
		String key = loginid.toLowerCase();
		JsonObject user = s.user(loginid);
		JsonObject login = section("login");
		Map<String, Object> session = s.session(req);
		// the same person logging in again on its logged-in session (the app's silent re-login) has
		// passed the captcha / dynamic password / token of its first login already
		boolean relogin = s.sessions.containsKey(req.sessionId) && key.equalsIgnoreCase(String.valueOf(session.get("login")));
		// the factors this session has passed belong to one login id
		if (!key.equals(session.get("auth.loginid"))) {
			session.keySet().removeIf(k -> k.startsWith("auth.") || k.startsWith("dynapass."));
			session.put("auth.loginid", key);
		}

		// 1. captcha, when the user always needs one or after too many wrong passwords
		int captchaAfter = num(login, "captchaAfterFailures", 0);
		boolean needCaptcha = ("1".equals(str(user, "captcha")) && !relogin)
				|| (captchaAfter > 0 && failures.getOrDefault(key, 0) >= captchaAfter);
		if (needCaptcha && !session.containsKey("auth.captcha")) {
			String sent = req.get("authcode", "").trim();
			Object code = session.remove("captcha");
			if (sent.isEmpty() || code == null) {
				return Response.json(EMobileServer.error("请输入验证码", "112"));
			}
			if (!sent.equalsIgnoreCase((String) code)) {
				return Response.json(EMobileServer.error("验证码错误", "113"));
			}
			session.put("auth.captcha", Boolean.TRUE);
		}

		// 2. password
		JsonObject err = checkPassword(user, loginid, req.get("password", ""));
		if (err != null) {
			session.remove("auth.captcha");
			return Response.json(err);
		}

		// 3. dynamic password, sent to the user's mobile
		if ("1".equals(str(user, "dynapass")) && !relogin && !session.containsKey("auth.dynapass")) {
			String sent = req.get("dynapass", "").trim();
			String code = (String) session.get("dynapass.code");
			Long expires = (Long) session.get("dynapass.expires");
			// no code yet, an expired one, or a login without one: a new code goes to the phone
			if (code == null || expires == null || expires < System.currentTimeMillis() || sent.isEmpty()) {
				code = String.format("%06d", random.nextInt(1000000));
				session.put("dynapass.code", code);
				session.put("dynapass.expires", System.currentTimeMillis() + num(login, "dynapassMinutes", 5) * 60000L);
				session.put("dynapass.wrong", 0);
				sendSms(user, "您的动态密码为 " + code + "，" + num(login, "dynapassMinutes", 5) + " 分钟内有效。");
				return Response.json(EMobileServer.error("动态密码已发送到手机 " + maskMobile(str(user, "mobile")) + "，请输入动态密码", "100"));
			}
			if (!sent.equals(code)) {
				// three wrong tries use the code up; the next login sends a new one
				int wrong = (Integer) session.get("dynapass.wrong") + 1;
				session.put("dynapass.wrong", wrong);
				if (wrong >= 3) {
					session.remove("dynapass.code");
				}
				return Response.json(EMobileServer.error("动态密码错误", "106"));
			}
			session.keySet().removeIf(k -> k.startsWith("dynapass."));
			session.put("auth.dynapass", Boolean.TRUE);
		}

		// 4. token password (TOTP of the user's token key)
		if (!str(user, "tokenkey").isEmpty() && !relogin && !session.containsKey("auth.token")) {
			String sent = req.get("tokenpass", "").trim();
			if (sent.isEmpty()) {
				return Response.json(EMobileServer.error("请输入令牌口令", "108"));
			}
			if (!totpMatches(hex(str(user, "tokenkey")), sent)) {
				return Response.json(EMobileServer.error("令牌口令错误", "109"));
			}
			session.put("auth.token", Boolean.TRUE);
		}

		// passed. The same person logging in again on a logged-in session (the app's silent re-login,
		// while its other calls still carry the session key) keeps that session; otherwise a new
		// logged-in session replaces the one the checks ran in.
		failures.remove(key);
		String sid;
		if (relogin) {
			sid = req.sessionId;
			s.sessions.put(sid, str(user, "loginid"));
			session.keySet().removeIf(k -> k.startsWith("auth.") || k.startsWith("dynapass."));
		} else {
			s.closeSession(req.sessionId);
			sid = s.openSession(user);
			req.sessionId = sid;
			req.newSessionId = sid;
		}
		req.user = user;
		Map<String, Object> data = s.session(req);
		data.put("login", str(user, "loginid"));
		keepDevice(user, req);

		JsonObject o = new JsonObject();
		o.addProperty("sessionkey", sid);
		o.add("user", contact(user));
		o.addProperty("headpic", headpic(user));
		o.addProperty("serverVersion", str(section("config"), "version"));
		o.addProperty("ryudid", str(section("im"), "ryudid"));
		o.addProperty("newOrold", "ryudidNew");
		o.addProperty("ryAppKey", str(section("im"), "appkey"));
		JsonArray modules = modules(user);
		o.add("modules", modules);
		o.add("groups", groups(modules));
		o.add("quicknews", quicknews(modules));
		o.add("navs", s.array("navs").deepCopy());
		JsonArray types = new JsonArray();
		for (JsonElement e : s.array("messageTypes")) {
			JsonObject t = new JsonObject();
			t.addProperty("id", str(section("im"), "ryudid") + "|notice|" + str(e.getAsJsonObject(), "typeid"));
			t.addProperty("typename", str(e.getAsJsonObject(), "typename"));
			types.add(t);
		}
		o.add("messageTypes", types);
		JsonObject welcome = section("welcome").deepCopy();
		if (str(welcome, "bgimg").startsWith("/")) {
			welcome.addProperty("bgimg", picUrl(req, str(welcome, "bgimg")));
		}
		o.add("welcome", welcome);
		if (s.store.has("navbarbgcolor")) {
			o.addProperty("navbarbgcolor", str(s.store, "navbarbgcolor"));
		}
		return Response.json(o);
	}

	/** Keeps the device the user logged in from (one entry per user and udid). */
	private void keepDevice(JsonObject user, Request req) {
		JsonArray devices = s.array("devices");
		String udid = req.get("udid", "");
		JsonObject d = null;
		for (JsonElement e : devices) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "userid").equals(str(user, "id")) && str(o, "udid").equals(udid)) {
				d = o;
			}
		}
		if (d == null) {
			d = new JsonObject();
			devices.add(d);
		}
		d.addProperty("userid", str(user, "id"));
		for (String k : new String[] { "udid", "token", "clientver", "clienttype", "clientos", "clientosver", "language", "country" }) {
			d.addProperty(k, req.get(k, ""));
		}
		d.addProperty("lastlogin", now());
	}

	private void sendSms(JsonObject user, String text) {
		JsonObject sms = new JsonObject();
		sms.addProperty("userid", str(user, "id"));
		sms.addProperty("mobile", str(user, "mobile"));
		sms.addProperty("text", text);
		sms.addProperty("time", now());
		s.array("sms").add(sms);
		System.out.println("[emserver] SMS to " + str(user, "mobile") + ": " + text);
	}

	private static String maskMobile(String m) {
		return m.length() >= 7 ? m.substring(0, 3) + "****" + m.substring(m.length() - 4) : m;
	}

	/** TOTP (RFC 6238: HMAC-SHA1, 30 s, 6 digits) of the key, one step of clock drift either way. */
	static boolean totpMatches(byte[] key, String code) throws Exception {
		long step = System.currentTimeMillis() / 30000L;
		for (long t = step - 1; t <= step + 1; t++) {
			if (totp(key, t).equals(code)) {
				return true;
			}
		}
		return false;
	}

	static String totp(byte[] key, long step) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
		int off = h[h.length - 1] & 0x0f;
		int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
		return String.format("%06d", bin % 1000000);
	}

	// ---------------------------------------------------------------- pictures

	/** authcode.do: a new captcha for this session (the code stays on the server) as a PNG. */
	private Response authcode(Request req) throws Exception {
		String code = Pictures.captchaCode(4);
		s.session(req).put("captcha", code);
		Response r = Response.bytes("image/png", Pictures.captcha(code));
		return r;
	}

	/**
	 * downloadpic.do?url=path|fileid=ID[&thumbnail=1]: an uploaded picture (by path, or a document file's id), or one drawn here: /pictures/avatar/ID
	 * (the user's initials), /pictures/icon/NAME (a module's icon), /pictures/logo, /pictures/welcome. Anything else is 404.
	 */
	private Response downloadpic(Request req) throws Exception {
		String path = req.get("url", "");
		// the app sometimes wraps a whole downloadpic link again (MyFragment's pref "userHeadpic")
		int inner = path.lastIndexOf("downloadpic.do?url=");
		if (inner >= 0) {
			path = path.substring(inner + "downloadpic.do?url=".length());
		}
		byte[] data = s.pictures.get(path);
		// fileid=ID: a picture saved as a document file (saveimage; the sign photos' thumbnails)
		for (JsonElement f : s.store.has("docs") && s.store.getAsJsonObject("docs").has("files")
				? s.store.getAsJsonObject("docs").getAsJsonArray("files") : new JsonArray()) {
			EMobileServer.Upload up = s.uploads.get(str(f.getAsJsonObject(), "upload"));
			if (up != null && str(f.getAsJsonObject(), "fileid").equals(req.get("fileid"))) {
				data = up.data;
			}
		}
		if (data == null && path.startsWith("/pictures/avatar/")) {
			JsonObject u = s.userById(path.substring("/pictures/avatar/".length()));
			if (u != null) {
				data = Pictures.badge(Pictures.initials(str(u, "lastname")), str(u, "id"), 160);
			}
		} else if (data == null && path.startsWith("/pictures/icon/")) {
			String icon = path.substring("/pictures/icon/".length());
			if (!icon.isEmpty()) {
				data = Pictures.badge(icon.substring(0, 1).toUpperCase(), icon, 96);
			}
		} else if (data == null && path.equals("/pictures/logo")) {
			String name = str(section("config"), "footext");
			data = Pictures.badge(Pictures.initials(name.isEmpty() ? "e" : name), name, 200);
		} else if (data == null && path.equals("/pictures/welcome")) {
			JsonObject w = section("welcome");
			data = Pictures.banner(str(w, "title"), str(w, "color"), 720, 1280);
		}
		if (data == null) {
			Response r = Response.text("text/plain", "no picture " + path);
			r.status = 404;
			return r;
		}
		if ("1".equals(req.get("thumbnail"))) {
			data = Pictures.thumbnail(data, 120);
		}
		return Response.bytes(Pictures.type(data), data);
	}

	// ---------------------------------------------------------------- shell calls

	/** getSignType: the office editing mode; the office SDK's licence key is never handed out. */
	private Response getSignType(Request req) {
		JsonObject o = new JsonObject();
		String sign = str(section("config"), "androidsign");
		o.addProperty("androidsign", sign.isEmpty() ? "0" : sign);
		o.addProperty("androidkey", "");
		return Response.json(o);
	}

	/**
	 * gettoken / getopenfiretoken: userid "ID|ryudid" of the session's user -> {token, userid}. The token is
	 * "ID|ryudid:issued-hmac" (HMAC-SHA256 with the store's im.secret), which the IM stand-in can check
	 * with the same secret; the user's name and picture are kept in the store's "imUsers". getopenfiretoken
	 * (config isOpenfireModule) hands out the user's XMPP password instead (see Prosody).
	 */
	private Response imToken(Request req, boolean openfire) throws Exception {
		if (req.user == null) {
			return expired();
		}
		if (openfire && !truthy(str(section("config"), "isOpenfireModule"))) {
			return Response.json(EMobileServer.error("服务器未启用 openfire 消息模块", "010"));
		}
		String ryudid = str(section("im"), "ryudid");
		String userid = req.get("userid", "");
		if (!userid.equals(str(req.user, "id") + "|" + ryudid)) {
			return Response.json(EMobileServer.error("用户与当前登录用户不符", "009"));
		}
		JsonObject profile = null;
		for (JsonElement e : s.array("imUsers")) {
			if (str(e.getAsJsonObject(), "userid").equals(userid)) {
				profile = e.getAsJsonObject();
			}
		}
		if (profile == null) {
			profile = new JsonObject();
			profile.addProperty("userid", userid);
			s.array("imUsers").add(profile);
		}
		profile.addProperty("name", req.get("userName", str(req.user, "lastname")));
		profile.addProperty("portraitUri", req.get("portraitUri", ""));
		String issued = String.valueOf(System.currentTimeMillis());
		JsonObject o = new JsonObject();
		// Openfire mode: the token is the user's XMPP password, the one Prosody knows (Prosody.password)
		o.addProperty("token", openfire ? Prosody.password(s, userid) : userid + ":" + issued + "-" + imSign(userid + ":" + issued));
		o.addProperty("userid", userid);
		return Response.json(o);
	}

	String imSign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(str(section("im"), "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * getworkcenter&func=getCount, categoryid 1 workflows to do, 2 schedules, 3 meetings, 4 mails - the
	 * ones the user has not opened yet; userid defaults to the session's user. A user who set
	 * belongtoshow=1 also sees the counts of the accounts that belong to it.
	 */
	private Response getCount(Request req) {
		if (req.user == null) {
			return expired();
		}
		String userid = req.get("userid", "");
		JsonObject u = userid.isEmpty() ? req.user : s.userById(userid);
		if (u == null) {
			return Response.json(EMobileServer.error("没有这个人员 " + userid, "011"));
		}
		String category = req.get("categoryid", "1");
		int count = 0;
		for (String id : countedIds(u)) {
			count += count(category, id);
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", String.valueOf(count));
		o.addProperty("categoryid", category);
		o.addProperty("userid", str(u, "id"));
		return Response.json(o);
	}

	private List<String> countedIds(JsonObject u) {
		List<String> ids = new ArrayList<String>();
		ids.add(str(u, "id"));
		if ("1".equals(str(u, "belongtoshow"))) {
			for (JsonElement e : s.array("users")) {
				if (str(e.getAsJsonObject(), "belongto").equals(str(u, "id"))) {
					ids.add(str(e.getAsJsonObject(), "id"));
				}
			}
		}
		return ids;
	}

	int count(String category, String uid) {
		int n = 0;
		if ("1".equals(category)) {
			for (JsonElement e : s.array("workflows")) {
				JsonObject w = e.getAsJsonObject();
				if (has(w, "todo", uid) && !has(w, "read", uid) && !has(w, "done", uid)) {
					n++;
				}
			}
		} else if ("2".equals(category)) {
			for (JsonElement e : s.array("schedules")) {
				JsonObject c = e.getAsJsonObject();
				if ((has(c, "touser", uid) || str(c, "creatorid").equals(uid)) && !has(c, "read", uid) && !"1".equals(str(c, "status"))) {
					n++;
				}
			}
		} else if ("3".equals(category)) {
			for (JsonElement e : s.array("meetings")) {
				JsonObject m = e.getAsJsonObject();
				if (has(m, "members", uid) && !has(m, "read", uid) && !"1".equals(str(m, "status"))) {
					n++;
				}
			}
		} else if ("4".equals(category)) {
			for (JsonElement e : s.array("mails")) {
				JsonObject m = e.getAsJsonObject();
				if (has(m, "to", uid) && !has(m, "read", uid)) {
					n++;
				}
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- accounts and menus

	/** The account a user belongs to (its "belongto"), or the user itself. */
	private JsonObject root(JsonObject u) {
		String b = str(u, "belongto");
		JsonObject r = b.isEmpty() ? null : s.userById(b);
		return r == null ? u : r;
	}

	/** The accounts of the person logged in on this session: the main account and those belonging to it. */
	private List<JsonObject> accounts(Request req) {
		Object login = s.session(req).get("login");
		JsonObject root = root(login == null ? req.user : s.user((String) login));
		List<JsonObject> list = new ArrayList<JsonObject>();
		list.add(root);
		for (JsonElement e : s.array("users")) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "belongto").equals(str(root, "id")) && !str(u, "id").equals(str(root, "id"))) {
				list.add(u);
			}
		}
		return list;
	}

	private JsonObject account(Request req, String userid) {
		for (JsonObject u : accounts(req)) {
			if (str(u, "id").equals(userid)) {
				return u;
			}
		}
		return null;
	}

	private Response getaccounts(Request req) {
		if (req.user == null) {
			return expired();
		}
		List<JsonObject> list = accounts(req);
		String show = str(list.get(0), "belongtoshow");
		JsonArray arr = new JsonArray();
		for (JsonObject u : list) {
			JsonObject a = new JsonObject();
			a.addProperty("userid", str(u, "id"));
			a.addProperty("username", str(u, "lastname"));
			a.addProperty("dept", deptName(str(u, "deptid")));
			a.addProperty("subcom", subcompanyName(str(u, "subcompanyid")));
			a.addProperty("jobtitle", str(u, "jobtitle"));
			a.addProperty("headerpic", headpic(u));
			a.addProperty("ismaster", u == list.get(0));
			a.addProperty("iscur", str(u, "id").equals(str(req.user, "id")) ? "1" : "");
			a.addProperty("belongtoshow", show.isEmpty() ? "0" : show);
			arr.add(a);
		}
		JsonObject o = new JsonObject();
		o.add("accounts", arr);
		return Response.json(o);
	}

	/** changeaccount userid: the session goes on as that account (one of the session's accounts). */
	private Response changeaccount(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject target = account(req, req.get("userid", ""));
		if (target == null) {
			return Response.json(EMobileServer.error("不能切换到这个账号", "012"));
		}
		s.sessions.put(req.sessionId, str(target, "loginid"));
		JsonObject user = contact(target);
		user.addProperty("headpic", headpic(target));
		JsonObject o = new JsonObject();
		o.addProperty("sessionkey", req.sessionId);
		o.add("user", user);
		return Response.json(o);
	}

	/** getuser userid: a person's card as the profile shows it (mobile, telephone, email ...) -> {user}. */
	private Response getuser(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject u = s.userById(req.get("userid", ""));
		if (u == null) {
			return Response.json(EMobileServer.error("没有这个人员", "016"));
		}
		JsonObject o = new JsonObject();
		o.add("user", contact(u));
		return Response.json(o);
	}

	private Response getmenus(Request req) {
		if (req.user == null) {
			return expired();
		}
		String userid = req.get("userid", "");
		JsonObject u = userid.isEmpty() ? req.user : account(req, userid);
		if (u == null) {
			return Response.json(EMobileServer.error("不能查看这个账号的应用", "012"));
		}
		JsonArray modules = modules(u);
		JsonObject o = new JsonObject();
		o.add("modules", modules);
		o.add("groups", groups(modules));
		return Response.json(o);
	}

	/** SetUser.jsp?belongtoshow=0|1: whether the main account also shows what its accounts have. */
	private Response setUser(Request req) {
		JsonObject o = new JsonObject();
		String v = req.get("belongtoshow", "");
		if (req.user == null || !("0".equals(v) || "1".equals(v))) {
			o.addProperty("success", "false");
			o.addProperty("error", req.user == null ? "当前用户信息无效，请重新登录" : "belongtoshow 只能是 0 或 1");
			return Response.json(o);
		}
		JsonObject root = accounts(req).get(0);
		root.addProperty("belongtoshow", v);
		root.addProperty("modified", String.valueOf(System.currentTimeMillis()));
		o.addProperty("success", "true");
		return Response.json(o);
	}

	/** The store's modules this user may use (its "modules" list, or all), each with its unread count. */
	JsonArray modules(JsonObject u) {
		Set<String> allowed = strings(u.get("modules"));
		JsonArray arr = new JsonArray();
		for (JsonElement e : s.array("modules")) {
			JsonObject m = e.getAsJsonObject();
			if (!allowed.isEmpty() && !allowed.contains(str(m, "id"))) {
				continue;
			}
			JsonObject copy = m.deepCopy();
			// the app's MenuItem reads the title as "lable"
			copy.addProperty("lable", str(m, "label"));
			// the app loads a tile's icon from <server> + iconname: a picture drawn here
			String icon = str(m, "iconname");
			if (!icon.isEmpty() && !icon.startsWith("/") && !icon.startsWith("http")) {
				copy.addProperty("iconname", "/downloadpic.do?url=/pictures/icon/" + icon);
			}
			String cu = str(m, "counturl");
			int i = cu.indexOf("categoryid=");
			if (i >= 0) {
				String category = cu.substring(i + 11).split("&")[0];
				int n = 0;
				for (String id : countedIds(u)) {
					n += count(category, id);
				}
				copy.addProperty("count", String.valueOf(n));
				copy.addProperty("unread", n > 0 ? "1" : "0");
			}
			arr.add(copy);
		}
		return arr;
	}

	private JsonArray groups(JsonArray modules) {
		Set<String> used = new LinkedHashSet<String>();
		for (JsonElement e : modules) {
			used.add(str(e.getAsJsonObject(), "group"));
		}
		JsonArray arr = new JsonArray();
		for (JsonElement e : s.array("groups")) {
			if (used.contains(str(e.getAsJsonObject(), "id"))) {
				arr.add(e.deepCopy());
			}
		}
		return arr;
	}

	private JsonArray quicknews(JsonArray modules) {
		Set<String> used = new LinkedHashSet<String>();
		for (JsonElement e : modules) {
			used.add(str(e.getAsJsonObject(), "module"));
		}
		JsonArray arr = new JsonArray();
		for (JsonElement e : s.array("quicknews")) {
			// the app's own entries (negative module: -1006 broadcast, WorkCenterAddListener) need no module
			if (used.contains(str(e.getAsJsonObject(), "module")) || str(e.getAsJsonObject(), "module").startsWith("-")) {
				arr.add(e.deepCopy());
			}
		}
		return arr;
	}

	// ---------------------------------------------------------------- head picture

	/** upload (multipart): the file part ("uploadFile"), uploadKey (or a new one), uploadFileName. */
	private Response upload(Request req) {
		if (req.user == null) {
			return expired();
		}
		if (req.files.isEmpty()) {
			return Response.json(EMobileServer.error("没有收到文件", "013"));
		}
		String part = req.files.containsKey("uploadFile") ? "uploadFile" : req.files.keySet().iterator().next();
		EMobileServer.Upload up = new EMobileServer.Upload();
		up.key = req.get("uploadKey", "").isEmpty() ? UUID.randomUUID().toString().replace("-", "") : req.get("uploadKey");
		String name = req.get("uploadFileName", req.get(part + ".filename", "file"));
		up.fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		up.contentType = req.get("uploadContentType", "application/octet-stream");
		up.owner = str(req.user, "loginid");
		up.data = req.files.get(part);
		s.uploads.put(up.key, up);
		JsonObject item = new JsonObject();
		item.addProperty("uploadKey", up.key);
		item.addProperty("fileName", up.fileName);
		item.addProperty("size", String.valueOf(up.data.length));
		JsonArray arr = new JsonArray();
		arr.add(item);
		JsonObject o = new JsonObject();
		o.add("upload", arr);
		return Response.json(o);
	}

	/** setheadpic userid, fileName, uploadKey: the uploaded picture becomes that account's head picture. */
	private Response setheadpic(Request req) throws Exception {
		if (req.user == null) {
			return expired();
		}
		JsonObject u = account(req, req.get("userid", str(req.user, "id")));
		if (u == null) {
			return Response.json(EMobileServer.error("不能修改这个人员的头像", "012"));
		}
		EMobileServer.Upload up = s.uploads.get(req.get("uploadKey", ""));
		if (up == null || !accountLogins(req).contains(up.owner)) {
			return Response.json(EMobileServer.error("没有找到上传的文件", "013"));
		}
		if (ImageIO.read(new java.io.ByteArrayInputStream(up.data)) == null) {
			return Response.json(EMobileServer.error("上传的文件不是图片", "014"));
		}
		String path = "/pictures/headpic/" + str(u, "id") + "_" + System.currentTimeMillis();
		s.pictures.put(path, up.data);
		s.uploads.remove(up.key);
		u.addProperty("headpic", path);
		u.addProperty("modified", String.valueOf(System.currentTimeMillis()));
		JsonObject o = new JsonObject();
		o.addProperty("message", "1");
		o.addProperty("imgurl", path);
		return Response.json(o);
	}

	private Set<String> accountLogins(Request req) {
		Set<String> set = new LinkedHashSet<String>();
		for (JsonObject u : accounts(req)) {
			set.add(str(u, "loginid"));
		}
		return set;
	}

	// ---------------------------------------------------------------- ding, sync

	/** getdinglist: the DING messages the user sent or received. */
	private Response getdinglist(Request req) {
		if (req.user == null) {
			return expired();
		}
		String uid = req.get("userid", "").isEmpty() ? str(req.user, "id") : req.get("userid");
		if (account(req, uid) == null) {
			return Response.json(EMobileServer.error("不能查看这个人员的 DING", "012"));
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : s.array("dings")) {
			JsonObject d = e.getAsJsonObject();
			boolean mine = str(d, "sendid").equals(uid);
			if (d.has("dingRecivers")) {
				for (JsonElement r : d.getAsJsonArray("dingRecivers")) {
					mine |= str(r.getAsJsonObject(), "userid").equals(uid);
				}
			}
			if (mine) {
				JsonObject copy = d.deepCopy();
				for (String k : new String[] { "dingRecivers", "dingReplys" }) {
					if (!copy.has(k)) {
						copy.add(k, new JsonArray());
					}
				}
				list.add(copy);
			}
		}
		JsonObject o = new JsonObject();
		o.add("list", list);
		return Response.json(o);
	}

	/**
	 * syncData type=hrmresource synctime=ms: the active people changed after synctime (all for 0), as the
	 * HrmResource table's columns, every value a string; timestamp = the server's time now.
	 */
	private Response syncHrm(Request req) {
		if (req.user == null) {
			return expired();
		}
		long since = 0;
		try {
			since = Long.parseLong(req.get("synctime", "0").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		long now = System.currentTimeMillis();
		Set<String> statuses = strings(section("login").get("loginStatuses"));
		JsonArray data = new JsonArray();
		for (JsonElement e : s.array("users")) {
			JsonObject u = e.getAsJsonObject();
			long modified = 0;
			try {
				modified = Long.parseLong(str(u, "modified"));
			} catch (NumberFormatException ex) {
				modified = 0;
			}
			if ((!statuses.isEmpty() && !statuses.contains(str(u, "status"))) || (since > 0 && modified <= since)) {
				continue;
			}
			JsonObject manager = s.userById(str(u, "managerid"));
			JsonObject r = new JsonObject();
			r.addProperty("ID", str(u, "id"));
			r.addProperty("Name", str(u, "lastname"));
			r.addProperty("zhName", str(u, "zhname"));
			r.addProperty("PYName", pinyin(u));
			r.addProperty("loginid", str(u, "loginid"));
			r.addProperty("DepartmentID", str(u, "deptid"));
			r.addProperty("DepartmentName", deptName(str(u, "deptid")));
			r.addProperty("SubCompanyID", str(u, "subcompanyid"));
			r.addProperty("SubCompanyName", subcompanyName(str(u, "subcompanyid")));
			r.addProperty("HeaderURL", headpic(u));
			r.addProperty("mobile", str(u, "mobile"));
			r.addProperty("mobilecall", str(u, "mobile"));
			r.addProperty("tel", str(u, "telephone"));
			r.addProperty("email", str(u, "email"));
			r.addProperty("title", str(u, "jobtitle"));
			r.addProperty("managerID", str(u, "managerid"));
			r.addProperty("managerName", manager == null ? "" : str(manager, "lastname"));
			r.addProperty("showorder", str(u, "showorder"));
			r.addProperty("statusName", statusName(u));
			r.addProperty("locationName", str(u, "location"));
			r.addProperty("belongto", str(u, "belongto"));
			data.add(r);
		}
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", String.valueOf(now));
		o.add("data", data);
		return Response.json(o);
	}

	/** syncData type=getBlackWorkFlow: {data:[workflow type ids the user gets no push for]} */
	private Response getBlackWorkFlow(Request req) {
		if (req.user == null) {
			return expired();
		}
		JsonObject black = s.store.has("pushBlacklist") ? s.store.getAsJsonObject("pushBlacklist") : new JsonObject();
		JsonObject o = new JsonObject();
		JsonElement list = black.get(str(req.user, "id"));
		o.add("data", list == null ? new JsonArray() : list.deepCopy());
		return Response.json(o);
	}

	/** syncData type=setBlackWorkFlow workflow=id,id: keeps the list; every id must be a workflow type. */
	private Response setBlackWorkFlow(Request req) {
		if (req.user == null) {
			return expired();
		}
		Set<String> known = new LinkedHashSet<String>();
		for (JsonElement e : s.array("workflowtypes")) {
			known.add(str(e.getAsJsonObject(), "id"));
		}
		JsonArray ids = new JsonArray();
		Set<String> seen = new LinkedHashSet<String>();
		for (String id : req.get("workflow", "").split(",")) {
			id = id.trim();
			if (id.isEmpty() || !seen.add(id)) {
				continue;
			}
			if (!known.isEmpty() && !known.contains(id)) {
				JsonObject err = EMobileServer.error("没有这个流程类型 " + id, "015");
				err.addProperty("result", "0");
				return Response.json(err);
			}
			ids.add(id);
		}
		if (!s.store.has("pushBlacklist")) {
			s.store.add("pushBlacklist", new JsonObject());
		}
		s.store.getAsJsonObject("pushBlacklist").add(str(req.user, "id"), ids);
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		o.addProperty("count", String.valueOf(ids.size()));
		return Response.json(o);
	}

	// ---------------------------------------------------------------- third-party app token

	/**
	 * getAppToken: what the app hands a third-party app it opens: {loginid, stamp, token}, token =
	 * HMAC-SHA256(unionauth.appTokenSecret, loginid + stamp) in hex, so that app's server can check it.
	 */
	private Response getAppToken(Request req) throws Exception {
		if (req.user == null) {
			return expired();
		}
		String loginid = str(req.user, "loginid");
		String stamp = String.valueOf(System.currentTimeMillis());
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(str(section("unionauth"), "appTokenSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		JsonObject o = new JsonObject();
		o.addProperty("loginid", loginid);
		o.addProperty("stamp", stamp);
		o.addProperty("token", toHex(mac.doFinal((loginid + stamp).getBytes(StandardCharsets.UTF_8))));
		return Response.json(o);
	}

	// ---------------------------------------------------------------- change password (SSO)

	/**
	 * The login id a modifyPwd request is for: token = one the SSO page handed to fireLogin, stamp no older
	 * than unionauth.stampMinutes, signatureToken = md5(unionauth.salt + token + stamp) (the app's
	 * com.talrivex.utils.StringUtil.md5; the salt must be the one the app is built with). Null otherwise.
	 */
	private String modifyPwdLogin(Request req) throws Exception {
		String token = req.get("token", "");
		String stamp = req.get("stamp", "");
		String login = modifyPassTokens.get(token);
		if (login == null) {
			return null;
		}
		long t;
		try {
			t = Long.parseLong(stamp);
		} catch (NumberFormatException e) {
			return null;
		}
		if (Math.abs(System.currentTimeMillis() - t) > num(section("unionauth"), "stampMinutes", 10) * 60000L) {
			return null;
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((str(section("unionauth"), "salt") + token + stamp).getBytes(StandardCharsets.UTF_8));
		return toHex(md5).equalsIgnoreCase(req.get("signatureToken", "")) ? login : null;
	}

	/** The change-password page ModifyPasswordActivity opens; after a change its script calls fireLogout. */
	private Response modifyPwdPage(Request req) throws Exception {
		String login = modifyPwdLogin(req);
		if (login == null) {
			Response r = Response.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head>"
					+ "<body style=\"font-family:sans-serif;margin:24px\"><p>链接无效或已过期，请重新登录后再修改密码。</p></body></html>");
			r.status = 403;
			return r;
		}
		String q = "token=" + esc(req.get("token")) + "&stamp=" + esc(req.get("stamp")) + "&signatureToken=" + esc(req.get("signatureToken"));
		return Response.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>修改密码</title></head>"
				+ "<body style=\"font-family:sans-serif;margin:24px\"><p>" + esc(str(s.user(login), "lastname")) + "</p>"
				+ "<form id=\"f\"><p><input name=\"o\" type=\"password\" placeholder=\"原密码\"/></p>"
				+ "<p><input name=\"n\" type=\"password\" placeholder=\"新密码\"/></p>"
				+ "<p><input name=\"c\" type=\"password\" placeholder=\"确认新密码\"/></p>"
				+ "<p><button type=\"submit\">确定</button></p><p id=\"m\" style=\"color:#c00\"></p></form>"
				+ "<script>\n"
				+ "document.getElementById('f').onsubmit = function () {\n"
				+ "  var f = this, m = document.getElementById('m');\n"
				+ "  if (f.n.value !== f.c.value) { m.textContent = '两次输入的新密码不一致'; return false; }\n"
				+ "  var x = new XMLHttpRequest();\n"
				+ "  x.open('POST', 'doModifyPwd.do?" + q + "', true);\n"
				+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "  x.onload = function () {\n"
				+ "    var r = {}; try { r = JSON.parse(x.responseText); } catch (e) {}\n"
				+ "    if (r.result !== '1') { m.textContent = r.message || '修改失败'; return; }\n"
				+ "    m.style.color = '#080'; m.textContent = '密码已修改，请重新登录';\n"
				+ "    if (window.TalrivexLoginComponent) { window.TalrivexLoginComponent.fireLogout(); }\n"
				+ "  };\n"
				+ "  x.send('oldpassword=' + encodeURIComponent(f.o.value) + '&newpassword=' + encodeURIComponent(f.n.value));\n"
				+ "  return false;\n"
				+ "};\n"
				+ "</script></body></html>");
	}

	/**
	 * The change itself: oldpassword must be the current one, newpassword at least unionauth.minLength
	 * long, with letters and digits, and not the old one. On success the token is used up and the user's
	 * sessions end (the app logs out through fireLogout). {result:"1"} or {result:"0", message}.
	 */
	private Response doModifyPwd(Request req) throws Exception {
		JsonObject o = new JsonObject();
		String login = modifyPwdLogin(req);
		JsonObject user = login == null ? null : s.user(login);
		String message = null;
		String oldPass = req.get("oldpassword", "");
		String newPass = req.get("newpassword", "");
		int min = num(section("unionauth"), "minLength", 6);
		if (user == null) {
			message = "链接无效或已过期，请重新登录后再修改密码";
		} else if (!MessageDigest.isEqual(str(user, "password").getBytes(StandardCharsets.UTF_8), oldPass.getBytes(StandardCharsets.UTF_8))) {
			message = "原密码错误";
		} else if (newPass.length() < min || !newPass.matches(".*[A-Za-z].*") || !newPass.matches(".*[0-9].*")) {
			message = "新密码至少 " + min + " 位，且须包含字母和数字";
		} else if (newPass.equals(oldPass)) {
			message = "新密码不能与原密码相同";
		}
		if (message != null) {
			o.addProperty("result", "0");
			o.addProperty("message", message);
			return Response.json(o);
		}
		user.addProperty("password", newPass);
		modifyPassTokens.remove(req.get("token"));
		for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(s.sessions.entrySet())) {
			if (e.getValue().equalsIgnoreCase(login)) {
				s.closeSession(e.getKey());
			}
		}
		o.addProperty("result", "1");
		return Response.json(o);
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// ---------------------------------------------------------------- helpers

	private static Response expired() {
		return Response.json(EMobileServer.error("当前用户信息无效，请重新登录", "005"));
	}

	/** The ContactItem fields of a user. */
	JsonObject contact(JsonObject u) {
		JsonObject c = new JsonObject();
		JsonObject manager = s.userById(str(u, "managerid"));
		c.addProperty("id", str(u, "id"));
		c.addProperty("loginid", str(u, "loginid"));
		c.addProperty("lastname", str(u, "lastname"));
		c.addProperty("pyName", pinyin(u));
		c.addProperty("deptId", str(u, "deptid"));
		c.addProperty("dept", deptName(str(u, "deptid")));
		c.addProperty("subcom", subcompanyName(str(u, "subcompanyid")));
		c.addProperty("jobtitle", str(u, "jobtitle"));
		c.addProperty("mobile", str(u, "mobile"));
		c.addProperty("mobilecall", str(u, "mobile"));
		c.addProperty("telephone", str(u, "telephone"));
		c.addProperty("email", str(u, "email"));
		c.addProperty("sex", str(u, "sex"));
		c.addProperty("status", str(u, "status"));
		c.addProperty("manager", manager == null ? "" : str(manager, "lastname"));
		c.addProperty("location", str(u, "location"));
		c.addProperty("masterId", str(root(u), "id"));
		c.addProperty("msgerurl", headpic(u));
		return c;
	}

	/** The user's "pyname", else the letters and digits of its name in lower case. */
	static String pinyin(JsonObject u) {
		String p = str(u, "pyname");
		return p.isEmpty() ? str(u, "lastname").toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "") : p;
	}

	/** The head picture path of a user: the uploaded one, or the drawn one. */
	static String headpic(JsonObject u) {
		String p = str(u, "headpic");
		return p.isEmpty() ? "/pictures/avatar/" + str(u, "id") : p;
	}

	private static String picUrl(Request req, String path) {
		return req.base() + "/downloadpic.do?url=" + path;
	}

	private String deptName(String id) {
		return nameOf("departments", id);
	}

	private String subcompanyName(String id) {
		return nameOf("subcompanies", id);
	}

	private String nameOf(String array, String id) {
		for (JsonElement e : s.array(array)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return str(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private String statusName(JsonObject u) {
		return str(section("statuses"), str(u, "status"));
	}

	private JsonObject section(String name) {
		JsonElement e = s.store.get(name);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static boolean has(JsonObject o, String array, String value) {
		return strings(o.get(array)).contains(value);
	}

	private static Set<String> strings(JsonElement e) {
		Set<String> set = new LinkedHashSet<String>();
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				set.add(x.getAsString());
			}
		}
		return set;
	}

	private static int num(JsonObject o, String name, int def) {
		try {
			return o.has(name) ? o.get(name).getAsInt() : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean truthy(String v) {
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	static String str(JsonObject o, String name) {
		return EMobileServer.str(o, name);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] hex(String h) {
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
