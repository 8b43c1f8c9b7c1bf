/*
 * Calls the server's client.do interface: each public method builds form fields, posts them
 * through the shared EMobileHttpClient, and turns the JSON reply into beans, maps or raw JSON for
 * the screens. Global state in Constants and EMobileApplication links the calls. getConfig and the
 * login methods fill the server address, session key, user, config and cached lists, and later
 * calls read the session key from there. fillBean, toBeans and toMaps convert JSON by matching key
 * names to public field names. Calls through postMethod throw ServerMessageException on a server
 * error, while the blog, calendar, sign-in and upload-save helpers return the reply as it is.
 */
package com.calvivik.view.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.Account;
import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.ConfigResult;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.GroupsItem;
import com.calvivik.view.bean.Menu;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.sqlite.TableConstant;
import com.calvivik.view.sqlite.EM_DataBase;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.StringUtil;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * client.do 上各个接口的调用：组装 method=... 的参数，POST 给服务器，把返回的 JSON 转成页面要用的数据。
 * 服务端出错时返回 {"error": "提示", "errorno": "代码"}，这里抛出 ServerMessageException("提示@代码")。
 *
 * 每个功能区的调用放在自己的一段里（// ---- 区域 ----）。
 */
public class EMobileHttpClientData {

	private static final String TAG = "EMobileHttpClientData";

	// ================= 公用 =================

	public static EMobileHttpClient client() {
		// Creates the shared client on first use and stores it on the application object, so every
		// later call reuses the same instance.
		if (EMobileApplication.mClient == null) {
			EMobileApplication.mClient = EMobileHttpClient.getInstance(EMobileApplication.mApplication);
		}
		return EMobileApplication.mClient;
	}

	/** 带 sessionkey 的 POST，返回 JSON；服务器报错时抛 ServerMessageException */
	public static JSONObject postMethod(String method, NameValuePair... params) throws Exception {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", method));
		boolean hasSession = false;
		// Null entries are skipped, so callers may pass optional pairs as null. If the caller
		// supplies a sessionkey, that one is kept and the stored key is not added a second time.
		for (NameValuePair p : params) {
			if (p == null) {
				continue;
			}
			if ("sessionkey".equals(p.getName())) {
				hasSession = true;
			}
			list.add(p);
		}
		// If the caller gives no key and Constants.sessionKey is empty, as before login, the
		// request goes out with no sessionkey field at all.
		if (!hasSession && StringUtil.isNotEmpty(Constants.sessionKey)) {
			list.add(new BasicNameValuePair("sessionkey", Constants.sessionKey));
		}
		JSONObject json = client().postAndGetJson(method, Constants.serverAdd, list.toArray(new NameValuePair[list.size()]));
		// Every caller of postMethod gets only replies without error or errorno; server errors
		// arrive as exceptions instead.
		checkError(json);
		return json;
	}

	/** 服务器返回 error / errorno 时抛出 "提示@代码" */
	public static void checkError(JSONObject json) throws ServerMessageException {
		if (json == null) {
			return;
		}
		// A non-empty value in either key counts as an error. For example,
		// {"error":"Timeout","errorno":""} gives the message "Timeout@", and {"errorno":"5"} gives
		// "@5". A null reply passes as no error.
		String errorno = json.optString("errorno", "");
		String error = json.optString("error", "");
		if (StringUtil.isNotEmpty(errorno) || StringUtil.isNotEmpty(error)) {
			throw new ServerMessageException(error + "@" + errorno);
		}
	}

	/** 把 JSON 里同名的键写进对象的公开字段（String / boolean / int / long） */
	public static <T> T fillBean(JSONObject json, T bean) {
		if (json == null || bean == null) {
			return bean;
		}
		// getFields returns public fields, including inherited ones. Static and final fields are
		// skipped. A key that is absent or JSON null leaves the field at its current value, so
		// defaults set in the bean survive.
		for (Field f : bean.getClass().getFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(f.getName()) || json.isNull(f.getName())) {
				continue;
			}
			Object value = json.opt(f.getName());
			// Every value goes through its string form first. A JSON number 5 reaches a String
			// field as "5", and a nested object arrives as its JSON text.
			String text = String.valueOf(value);
			try {
				Class<?> type = f.getType();
				if (type == String.class) {
					f.set(bean, text);
				} else if (type == boolean.class) {
					// A boolean is true only for "1", "true" or "y", with case ignored for the
					// last two. Anything else, including "0" or "yes", sets it to false.
					f.setBoolean(bean, "1".equals(text) || "true".equalsIgnoreCase(text) || "y".equalsIgnoreCase(text));
				} else if (type == int.class) {
					// Int fields accept colour text starting with # through Color.parseColor, so
					// "#FF0000" becomes 0xFFFF0000. Other text is parsed as a double and
					// truncated, so "3.9" gives 3. An empty string leaves the field unchanged.
					if (text.startsWith("#")) {
						f.setInt(bean, android.graphics.Color.parseColor(text));
					} else if (text.length() > 0) {
						f.setInt(bean, (int) Double.parseDouble(text));
					}
				} else if (type == long.class) {
					if (text.length() > 0) {
						f.setLong(bean, (long) Double.parseDouble(text));
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "field " + f.getName() + " <- " + text + ": " + e);
			}
		}
		return bean;
	}

	public static <T> ArrayList<T> toBeans(JSONArray array, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects are dropped, so the result can be shorter than the
			// array.
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			try {
				// clazz needs a public no-argument constructor. If creating an instance fails, the
				// element is logged and left out instead of failing the whole list.
				list.add(fillBean(obj, clazz.newInstance()));
			} catch (Exception e) {
				Log.w(TAG, "new " + clazz + ": " + e);
			}
		}
		return list;
	}

	public static ArrayList<Map<String, String>> toMaps(JSONArray array) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			java.util.Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// JSON null becomes an empty string and every other value its string form, so
				// nested objects and arrays are stored as JSON text.
				map.put(key, obj.isNull(key) ? "" : String.valueOf(obj.opt(key)));
			}
			list.add(map);
		}
		return list;
	}

	// ---- shell-settings (core-app) ----

	/**
	 * 取服务器配置：method=getconfig，clientver。返回的 JSON 各键按同名写进 Constants.config，
	 * 并保存到 config_dat。
	 */
	public static ConfigResult getConfig(String clientVersion, String serverAdd) throws Exception {
		ConfigResult result = new ConfigResult();
		// The request goes to the serverAdd passed in rather than Constants.serverAdd, and carries
		// no session key, so it can target an address that is not stored yet.
		JSONObject json = client().postAndGetJson("getconfig", serverAdd,
				new BasicNameValuePair("method", "getconfig"),
				new BasicNameValuePair("clientver", clientVersion),
				new BasicNameValuePair("clientos", "Android"));
		checkError(json);
		// The config may sit under a "config" key or be the whole reply. Only an actual object
		// under "config" is used; otherwise the top-level reply is read.
		JSONObject configJson = json.has("config") && json.optJSONObject("config") != null ? json.optJSONObject("config") : json;
		Config config = fillBean(configJson, new Config());
		// Replaces the global config for all later code. doLogin reads its version and checks the
		// local database only when a config is present.
		Constants.config = config;
		// serverVersion is overwritten only by a non-empty version, so an earlier value survives a
		// reply that has none.
		if (StringUtil.isNotEmpty(config.version)) {
			Constants.serverVersion = config.version;
		}
		ObjectToFile.writeObject(config, ObjectToFile.Config_Data);
		// jsonStr keeps the whole reply, including any keys outside the config object.
		result.jsonStr = json.toString();
		// isScuess is set only on this path. Failures leave through exceptions rather than through
		// a result with it false.
		result.isScuess = true;
		return result;
	}

	/** 切换公司时取配置；服务器要求改用 https 时（重定向）抛出 RedirectException */
	public static ConfigResult getConfig(String clientVersion, String serverAdd, Context context) throws Exception {
		try {
			return getConfig(clientVersion, serverAdd);
		} catch (RuntimeException e) {
			if (serverAdd != null && serverAdd.startsWith("http://")) {
				throw new org.apache.http.client.RedirectException(e.getMessage());
			}
			throw e;
		}
	}

	/** 登录页的登录 */
	public static Map<String, Object> login(Context context, String loginid, String password, String clientVersion,
			String deviceid, String token, String clientOs, String clientOsVer, String language, String country,
			String authcode, String dynapass, String tokenpass) throws Exception {
		// The three optional codes reach the server only when they are non-empty, because doLogin
		// drops empty extra values. With both flags true, server errors throw and the cache files
		// are written.
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("authcode", authcode);
		extra.put("dynapass", dynapass);
		extra.put("tokenpass", tokenpass);
		return doLogin(context, loginid, password, clientVersion, deviceid, token, clientOs, clientOsVer, language,
				country, extra, true, true);
	}

	/**
	 * 切换公司时的登录。loginName / loginPwd / loginId 是单点登录带来的账号（可为空），
	 * loginTokenFromThird 为第三方带来的令牌。服务器报错时不抛异常，返回带 error、errorno 的结果。
	 */
	public static Map<String, Object> login(Context context, String loginid, String password, String clientVersion,
			String deviceid, String token, String clientOs, String clientOsVer, String language, String country,
			String loginName, String loginPwd, String loginId, String loginTokenFromThird, boolean saveCache,
			boolean throwServerError) throws Exception {
		// Whether a server error throws, or comes back as a map with error and errorno, depends on
		// throwServerError. saveCache decides whether the cache files and hasCacheLoginDatas are
		// written.
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("loginName", loginName);
		extra.put("loginPwd", loginPwd);
		extra.put("loginId", loginId);
		extra.put("loginTokenFromThird", loginTokenFromThird);
		return doLogin(context, loginid, password, clientVersion, deviceid, token, clientOs, clientOsVer, language,
				country, extra, saveCache, throwServerError);
	}

	/** 切换语言后重新登录 */
	public static Map<String, Object> login(Context context, String loginid, String password, String clientVersion,
			String deviceid, String token, String clientOs, String clientOsVer, String language, String country,
			String authcode, String dynapass, String tokenpass, boolean saveCache, String loginTokenFromThird,
			boolean isFromThird, boolean isDanDianLogin) throws Exception {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("authcode", authcode);
		extra.put("dynapass", dynapass);
		extra.put("tokenpass", tokenpass);
		extra.put("loginTokenFromThird", loginTokenFromThird);
		// When isDanDianLogin is set, the loginId saved in preferences is sent. An empty saved
		// value is dropped by doLogin like any other empty extra.
		if (isDanDianLogin && EMobileApplication.mPref != null) {
			extra.put("loginId", EMobileApplication.mPref.getString("loginId", ""));
		}
		return doLogin(context, loginid, password, clientVersion, deviceid, token, clientOs, clientOsVer, language,
				country, extra, saveCache, true);
	}

	/**
	 * 欢迎页用缓存的账号静默登录一次，刷新服务器会话。
	 */
	public static Map<String, Object> loginInWelCome(Context context) throws Exception {
		SharedPreferences pref = EMobileApplication.mPref;
		String user = pref.getString("username", "");
		String pass = EMobileApplication.mApplication1.getPassWord();
		// Returns null without any request when the cached user name or password is missing. The
		// password comes from the application object, not from preferences.
		if (StringUtil.isEmpty(user) || StringUtil.isEmpty(pass)) {
			return null;
		}
		if (StringUtil.isEmpty(Constants.serverAdd)) {
			String server = pref.getString("serverAdd", "");
			if (StringUtil.isEmpty(server)) {
				return null;
			}
			// Appends /client.do to a saved address that lacks it and stores the result globally,
			// so this and every later request use the full endpoint.
			Constants.serverAdd = server.endsWith("/client.do") ? server : server + "/client.do";
		}
		// The client version is the installed package's versionName. A failure to read it
		// propagates as an exception before any login request.
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("loginTokenFromThird", pref.getString("loginTokenFromThird", null));
		// Build.SERIAL is sent as the device id and Build.ID as the client OS, with no push token.
		// Language and country come from the default locale.
		Map<String, Object> map = doLogin(context, user, pass, version, Build.SERIAL, null, Build.ID,
				Build.VERSION.RELEASE, java.util.Locale.getDefault().getLanguage(),
				java.util.Locale.getDefault().getCountry(), extra, true, true);
		// On success, modules is a non-null list, possibly empty, so navItems is replaced even by
		// an empty list.
		if (map != null && map.get("modules") != null) {
			EMobileApplication.navItems = (List<MenuItem>) map.get("modules");
		}
		return map;
	}

	/**
	 * method=login。成功时返回 {"modules": List&lt;MenuItem&gt;, "user": ContactItem, "sessionkey": ...}，
	 * 并填好 Constants（sessionKey、contactItem、headpic、navList、serverVersion）、
	 * 各 *_dat 缓存文件和偏好设置（ryudid、hasCacheLoginDatas、useLoginID/Name、欢迎页图片等），
	 * 再把 cookie 加密存到 "emcks"。
	 */
	private static Map<String, Object> doLogin(Context context, String loginid, String password, String clientVersion,
			String deviceid, String token, String clientOs, String clientOsVer, String language, String country,
			Map<String, String> extra, boolean saveCache, boolean throwServerError) throws Exception {
		// These client fields are stored globally before the request, so they hold the new values
		// even when the login fails.
		Constants.clientVersion = clientVersion;
		Constants.deviceid = deviceid;
		Constants.token = token;
		Constants.clientOs = clientOs;
		Constants.clientOsVer = clientOsVer;
		Constants.language = language;
		Constants.country = country;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "login"));
		params.add(new BasicNameValuePair("loginid", loginid));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("clientver", clientVersion));
		params.add(new BasicNameValuePair("clienttype", "android"));
		params.add(new BasicNameValuePair("udid", deviceid));
		params.add(new BasicNameValuePair("token", token == null ? "" : token));
		params.add(new BasicNameValuePair("clientos", clientOs));
		params.add(new BasicNameValuePair("clientosver", clientOsVer));
		params.add(new BasicNameValuePair("language", language));
		params.add(new BasicNameValuePair("country", country));
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				// Empty or null extra values are left out entirely, so keys such as authcode or
				// loginId are never sent blank.
				if (StringUtil.isNotEmpty(e.getValue())) {
					params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
		}
		JSONObject json = client().postAndGetJson("login", Constants.serverAdd, params.toArray(new NameValuePair[params.size()]));

		Map<String, Object> map = new HashMap<String, Object>();
		// The error check comes before the session key, user and caches are touched, so a failed
		// login keeps the previous ones. With throwServerError set, checkError throws here and no
		// map is returned.
		if (StringUtil.isNotEmpty(json.optString("errorno", "")) || StringUtil.isNotEmpty(json.optString("error", ""))) {
			if (throwServerError) {
				checkError(json);
			}
			map.put("error", json.optString("error", ""));
			map.put("errorno", json.optString("errorno", ""));
			return map;
		}

		String sessionkey = json.optString("sessionkey", "");
		// When the reply has no sessionkey, the value of EMobileHttpClient.cookie is used instead,
		// if that cookie exists.
		if (StringUtil.isEmpty(sessionkey) && EMobileHttpClient.cookie != null) {
			sessionkey = EMobileHttpClient.cookie.getValue();
		}
		Constants.sessionKey = sessionkey;
		Constants.user = loginid;
		Constants.pass = password;

		// A missing "user" object yields an empty ContactItem, because fillBean returns it
		// untouched. In that case user.id may be null further down.
		ContactItem user = fillBean(json.optJSONObject("user"), new ContactItem());
		Constants.contactItem = user;
		Constants.headpic = json.optString("headpic", "");
		// serverVersion prefers the login reply, then the stored config's version. With neither,
		// the previous value stays.
		if (StringUtil.isNotEmpty(json.optString("serverVersion", ""))) {
			Constants.serverVersion = json.optString("serverVersion");
		} else if (Constants.config != null && StringUtil.isNotEmpty(Constants.config.version)) {
			Constants.serverVersion = Constants.config.version;
		}

		ArrayList<MenuItem> modules = toBeans(json.optJSONArray("modules"), MenuItem.class);
		ArrayList<GroupsItem> groups = toBeans(json.optJSONArray("groups"), GroupsItem.class);
		ArrayList<QuickNews> quickNews = toBeans(json.optJSONArray("quicknews"), QuickNews.class);
		ArrayList<Menu> navs = toBeans(json.optJSONArray("navs"), Menu.class);
		ArrayList<Map<String, String>> messageTypes = toMaps(json.optJSONArray("messageTypes"));

		// These globals are replaced on every successful login, whether or not saveCache is set.
		EMobileApplication.qList = quickNews;
		EMobileApplication.appGroups = groups;
		Constants.messageTypes = messageTypes;
		// An empty navs array keeps the earlier navList, both in memory and in its cache file.
		// Modules, groups and quick news are always replaced.
		if (!navs.isEmpty()) {
			Constants.navList = navs;
		}

		SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
		edit.putString("ryudid", json.optString("ryudid", ""));
		edit.putString("ryAppKey", json.optString("ryAppKey", ""));
		edit.putString("newOrold", json.optString("newOrold", "1"));
		// Stores an empty string when the user has no id.
		edit.putString("useLoginID", user.id == null ? "" : user.id);
		edit.putString("useLoginName", loginid);
		// 每个用户一个本地库，库名与欢迎页/主页面推出的相同（登录后 LoginActivity 马上要用）
		String dataBaseName = (Constants.serverAdd + user.id).replace(".", "").replace("/", "").replace(":", "")
				.replace("https", "").replace("http", "");
		edit.putString("dataBaseName", dataBaseName);
		JSONObject welcome = json.optJSONObject("welcome");
		// The welcome screen keys are written only when the reply has a welcome object, so an
		// older welcome setup otherwise stays. The duration defaults to 3.
		if (welcome != null) {
			edit.putString("welcomebgimg", welcome.optString("bgimg", ""));
			edit.putString("welcomeTitle", welcome.optString("title", ""));
			edit.putString("welcomcolor", welcome.optString("color", ""));
			edit.putInt("duration", welcome.optInt("duration", 3));
		}
		// The navbar colour is saved only when the reply has that key, so an earlier colour
		// otherwise survives.
		if (json.has("navbarbgcolor")) {
			edit.putString("navbarbgcolor", json.optString("navbarbgcolor"));
		}
		// With saveCache false, preferences and globals are still updated, but the cache files and
		// hasCacheLoginDatas are left as they were.
		if (saveCache) {
			ObjectToFile.writeObject(user, ObjectToFile.User_Info_FileName);
			ObjectToFile.writeObject(modules, ObjectToFile.Nav_Item_FileName);
			ObjectToFile.writeObject(quickNews, ObjectToFile.QlIST);
			ObjectToFile.writeObject(groups, ObjectToFile.GROUPS_DATA);
			ObjectToFile.writeObject(messageTypes, "messageTypes");
			if (!navs.isEmpty()) {
				ObjectToFile.writeObject(navs, ObjectToFile.navList);
			}
			if (Constants.config != null) {
				ObjectToFile.writeObject(Constants.config, ObjectToFile.Config_Data);
			}
			edit.putBoolean("hasCacheLoginDatas", true);
		}
		// commit writes synchronously, so dataBaseName and the other keys are stored before
		// checkSHUDB and the caller read them.
		edit.commit();
		// The local database check runs only when getConfig has loaded a config earlier.
		if (Constants.config != null) {
			EM_DataBase.checkSHUDB(context, dataBaseName);
		}
		// Cookies are saved after the session key is set, so saveCookies falls back to JSESSIONID
		// only when neither the reply nor the cookie gave a key.
		saveCookies(context);

		map.put("modules", modules);
		map.put("user", user);
		map.put("sessionkey", sessionkey);
		map.put("groups", groups);
		// Success and failure maps use different keys: modules, user, sessionkey and groups on
		// success, and error and errorno on failure.
		return map;
	}

	/** 把 cookie 按名字加密存到 "emcks"，欢迎页和主页面在进程重启后据此恢复会话 */
	public static void saveCookies(Context context) {
		try {
			if (EMobileHttpClient.httpClient == null || context == null) {
				return;
			}
			List<Cookie> cookies = EMobileHttpClient.httpClient.getCookieStore().getCookies();
			SharedPreferences.Editor editor = context.getSharedPreferences("emcks", Context.MODE_PRIVATE).edit();
			// The stored set is cleared first, so after the commit it mirrors the client's current
			// cookies. A cookie whose encryption returns null is left out.
			editor.clear();
			Gson gson = new Gson();
			String key = context.getString(R.string.jsonCookie);
			for (Cookie cookie : cookies) {
				// Each cookie is serialised whole with Gson, encrypted with the key taken from the
				// jsonCookie string resource, and stored under the cookie's name. A later cookie
				// with the same name overwrites the earlier one.
				String enc = EmobileSK.encryptEmobileSK(key, gson.toJson(cookie));
				if (enc != null) {
					editor.putString(cookie.getName(), enc);
				}
				// The session key is taken from JSESSIONID only while it is still empty, so a key
				// from the login reply is never replaced here.
				if ("JSESSIONID".equalsIgnoreCase(cookie.getName()) && StringUtil.isEmpty(Constants.sessionKey)) {
					Constants.sessionKey = cookie.getValue();
				}
			}
			editor.commit();
		} catch (Exception e) {
			Log.w(TAG, "save cookies failed", e);
		}
	}

	/** 关联账号：method=getaccounts → {"accounts": [Account...]} */
	public static List<Account> getAccounts() throws Exception {
		JSONObject json = postMethod("getaccounts");
		return toBeans(json.optJSONArray("accounts"), Account.class);
	}

	/** 切到关联账号：method=changeaccount，userid → {"user": {...}} */
	public static void changeaccount(String userid) throws Exception {
		JSONObject json = postMethod("changeaccount", new BasicNameValuePair("userid", userid));
		// A new sessionkey in the reply replaces the global one; without one, the old key stays in
		// use.
		if (StringUtil.isNotEmpty(json.optString("sessionkey", ""))) {
			Constants.sessionKey = json.optString("sessionkey");
		}
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			Constants.contactItem = fillBean(user, new ContactItem());
			ObjectToFile.writeObject(Constants.contactItem, ObjectToFile.User_Info_FileName);
			// The head picture changes only when the user object has that key. It is then kept in
			// memory and in preferences under userHeadpic.
			if (user.has("headpic")) {
				Constants.headpic = user.optString("headpic");
				EMobileApplication.mPref.edit().putString("userHeadpic", Constants.headpic).commit();
			}
		}
	}

	/** 当前账号的应用：method=getmenus → {"modules": [...], "groups": [...]} */
	public static Map<String, Object> getMenus(Account account) throws Exception {
		JSONObject json = postMethod("getmenus",
				new BasicNameValuePair("userid", account == null ? (Constants.contactItem == null ? "" : Constants.contactItem.id) : account.userid));
		Map<String, Object> map = new HashMap<String, Object>();
		ArrayList<MenuItem> modules = toBeans(json.optJSONArray("modules"), MenuItem.class);
		map.put("modules", modules);
		// The modules cache file is overwritten on every call. Groups, in memory and on disk, are
		// replaced only when the reply has a groups key.
		ObjectToFile.writeObject(modules, ObjectToFile.Nav_Item_FileName);
		if (json.has("groups")) {
			ArrayList<GroupsItem> groups = toBeans(json.optJSONArray("groups"), GroupsItem.class);
			EMobileApplication.appGroups = groups;
			ObjectToFile.writeObject(groups, ObjectToFile.GROUPS_DATA);
			map.put("groups", groups);
		}
		return map;
	}

	/** 某个分组下的应用，按登录时返回的顺序 */
	public static List<MenuItem> getSortMenus(List<MenuItem> items, String groupId) {
		List<MenuItem> list = new ArrayList<MenuItem>();
		if (items == null) {
			return list;
		}
		for (MenuItem item : items) {
			// Keeps items whose group equals groupId, in input order. Null items are skipped, and
			// a null groupId matches nothing.
			if (item != null && groupId != null && groupId.equals(item.group)) {
				list.add(item);
			}
		}
		return list;
	}

	/** 更换头像：method=setheadpic，userid、fileName、uploadKey → {"message": "1", "imgurl": "..."} */
	public static JSONObject sendPhotoRequest(String userid, String fileName, String uploadKey) throws Exception {
		return postMethod("setheadpic", new BasicNameValuePair("userid", userid),
				new BasicNameValuePair("fileName", fileName), new BasicNameValuePair("uploadKey", uploadKey));
	}

	/** DING 消息：method=getdinglist → {"list": [{content,id,messageid,operateDate,scopeid,sendid,dingRecivers[],dingReplys[]}]} */
	public static JSONObject loadDingData(Context context) throws Exception {
		return postMethod("getdinglist", new BasicNameValuePair("userid",
				Constants.contactItem == null ? "" : Constants.contactItem.id));
	}

	/**
	 * 同步人员库：method=syncData，type=hrmresource，synctime=上次同步时间（全量为 0）
	 * → {"timestamp": "...", "data": [{ID, Name, PYName, loginid, DepartmentID, ...}]}。
	 */
	public static boolean hrSyncData(Context context, boolean isFull) throws Exception {
		// A full sync asks from time "0". An incremental sync uses the stored last time, and a
		// null stored time also becomes "0".
		String lastTime = isFull ? "0" : SQLTransaction.getInstance().getSyncLastTime();
		Map<String, Object> result = client().post2(Constants.serverAdd,
				new BasicNameValuePair("method", "syncData"),
				new BasicNameValuePair("type", "hrmresource"),
				new BasicNameValuePair("synctime", lastTime == null ? "0" : lastTime),
				new BasicNameValuePair("sessionkey", Constants.sessionKey));
		// A null result writes nothing, skips the organisation tables and returns false.
		if (result == null) {
			return false;
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Object rows = result.get("data");
		if (rows instanceof List) {
			for (Object row : (List<?>) rows) {
				Map<String, String> m = new HashMap<String, String>();
				// Only String values are kept, so numbers and nulls in a row are dropped.
				// syncOrgTables, by contrast, keeps every value as text. Each row must be a Map.
				for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) {
					if (e.getValue() instanceof String) {
						m.put(String.valueOf(e.getKey()), (String) e.getValue());
					}
				}
				// 本地同步时间（同 HrmResourceFlowable）：没有它的行被当作过期，列表一显示就重取并重插，冲掉刚选的人
				m.put("syncTime", String.valueOf(System.currentTimeMillis()));
				data.add(m);
			}
		}
		// The full sync wipes the people table only when data came back, so an empty reply keeps
		// the existing rows.
		if (isFull && !data.isEmpty()) {
			EM_DBHelper.getEMDBHelper().getSQLDatabase().delete(TableConstant.HRM_RESOURCE, null, null);
		}
		HrmResourceDAO.getInstance().syncTableData(data);
		Object timestamp = result.get("timestamp");
		// The sync time moves only when the reply carries a timestamp, and the next incremental
		// call starts from it.
		if (timestamp != null) {
			SQLTransaction.getInstance().updateSyncLastTime("hrmresource", String.valueOf(timestamp));
		}
		// The organisation tables follow every successful people sync, full or not. An exception
		// there propagates and skips setting hr_first_loaded.
		syncOrgTables();
		EMobileApplication.mPref.edit().putBoolean("hr_first_loaded", true).commit();
		return true;
	}

	/**
	 * 同步组织结构表（分部、部门、自定义组及其成员、总部），每次全量：method=syncData，type=hrmsubcompany|
	 * hrmdepartment|hrmgroup|hrmgroupmember|hrmcompany|workplantype|workflowtype → {"timestamp", "data": [表的各列]}；
	 * 先写入 XXX_temp 表，成功后替换正式表（EM_DBHelper.dropTableAndRename）。
	 */
	private static void syncOrgTables() throws Exception {
		// Each pair maps a server type to its local table, and the requests run in this order, one
		// after another.
		String[][] types = { { "hrmsubcompany", TableConstant.HRM_SUB_COMPANY }, { "hrmdepartment", TableConstant.HRM_DEPARTMENT },
				{ "hrmgroup", TableConstant.HRM_GROUP }, { "hrmgroupmember", TableConstant.HRM_GROUP_MEMBER },
				{ "hrmcompany", TableConstant.HRM_COMPANY },
				// TableConstant.HR_TABLE_NAMES 把日程类型、流程类型表与人员库同列：随人员库一起同步
				{ "workplantype", TableConstant.SCHEDULETYPE }, { "workflowtype", TableConstant.PUSHSET } };
		for (String[] type : types) {
			Map<String, Object> result = client().post2(Constants.serverAdd,
					new BasicNameValuePair("method", "syncData"),
					new BasicNameValuePair("type", type[0]),
					new BasicNameValuePair("synctime", "0"),
					new BasicNameValuePair("sessionkey", Constants.sessionKey));
			Object rows = result == null ? null : result.get("data");
			// A failed or malformed reply for one type skips only that table and leaves its
			// current contents untouched.
			if (!(rows instanceof List)) {
				continue;
			}
			if (TableConstant.HRM_SUB_COMPANY.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createHrmSubCompanyTemp();
			} else if (TableConstant.HRM_DEPARTMENT.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createHrmDepartmentTemp();
			} else if (TableConstant.HRM_GROUP.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createHrmGroupTemp();
			} else if (TableConstant.HRM_GROUP_MEMBER.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createHrmGroupMemberTemp();
			} else if (TableConstant.SCHEDULETYPE.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createScheduleTypeTemp();
			} else if (TableConstant.PUSHSET.equals(type[1])) {
				com.calvivik.view.sqlite.EM_DataBase.createPustSetTemp();
			} else {
				com.calvivik.view.sqlite.EM_DataBase.createHrmCompanyTemp();
			}
			for (Object row : (List<?>) rows) {
				Map<String, String> m = new HashMap<String, String>();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) {
					// Every value is stored as text, with null becoming an empty string.
					m.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
				}
				EM_DBHelper.getEMDBHelper().insert(type[1] + "_temp", m);
			}
			// The real table is replaced only after every row has gone into the temp table. An
			// exception during the inserts stops before this line, so the old table remains.
			EM_DBHelper.getEMDBHelper().dropTableAndRename(type[1]);
		}
	}

	// ---- calendar / workflow / contacts / location-sign ----

	/** POST 到调用方拼好的 url（已含 method、sessionkey 等），返回 JSON，不按 error 抛异常（调用方看 result） */
	private static JSONObject postUrl(String methodName, String url, NameValuePair... params) throws Exception {
		// Unlike postMethod, this adds no sessionkey and does not call checkError. A null reply
		// becomes an empty object, so callers can read keys without a null check.
		JSONObject json = client().postAndGetJson(methodName, url, params);
		return json == null ? new JSONObject() : json;
	}

	/**
	 * Turns null into an empty string so no form value is null; for example, the Integer 5 becomes
	 * "5".
	 */
	private static String str(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 日程新建/编辑：url 为 client.do?method=postjson&module=4&scope=..&operation=create|edit&sessionkey=..，
	 * 表单字段同日程列表的字段名 → {"result": "1", "detailid": "...", "data": {...}}。
	 * 请求失败时不抛异常，返回 {"result": "0", "error": 原因}（同步日历时逐条调用，一条失败不影响其他）。
	 */
	public static JSONObject doCal(String url, String detailid, String title, String notes, String startdate,
			String enddate, String urgentlevel, String touser, String scheduletype, String alarmtype,
			String alarmstart, String alarmend) {
		try {
			return doCalRequest(url, detailid, title, notes, startdate, enddate, urgentlevel, touser, scheduletype,
					alarmtype, alarmstart, alarmend);
		} catch (Exception e) {
			Log.w(TAG, "doCal: " + e);
			JSONObject failed = new JSONObject();
			try {
				failed.put("result", "0");
				failed.put("error", String.valueOf(e.getMessage()));
			} catch (org.json.JSONException ignored) {
			}
			return failed;
		}
	}

	private static JSONObject doCalRequest(String url, String detailid, String title, String notes, String startdate,
			String enddate, String urgentlevel, String touser, String scheduletype, String alarmtype,
			String alarmstart, String alarmend) throws Exception {
		// Every field is sent on each call, with null arguments sent as empty strings. The url
		// must already carry method and sessionkey, because postUrl adds neither.
		return postUrl("doCal", url,
				new BasicNameValuePair("detailid", str(detailid)),
				new BasicNameValuePair("title", str(title)),
				new BasicNameValuePair("notes", str(notes)),
				new BasicNameValuePair("startdate", str(startdate)),
				new BasicNameValuePair("enddate", str(enddate)),
				new BasicNameValuePair("urgentlevel", str(urgentlevel)),
				new BasicNameValuePair("touser", str(touser)),
				new BasicNameValuePair("scheduletype", str(scheduletype)),
				new BasicNameValuePair("alarmtype", str(alarmtype)),
				new BasicNameValuePair("alarmstart", str(alarmstart)),
				new BasicNameValuePair("alarmend", str(alarmend)));
	}

	/** 流程行：服务器字段（id、subject、creatorid...）补到 WorkflowItem 的字段名上 */
	private static com.calvivik.view.bean.WorkflowItem toWorkflowItem(JSONObject obj) {
		com.calvivik.view.bean.WorkflowItem item = fillBean(obj, new com.calvivik.view.bean.WorkflowItem());
		// Each fallback applies only when fillBean left the field empty. For example, a row
		// {"id":"42","subject":"Leave"} with no wfid key gets wfid "42" and wftitle "Leave".
		if (StringUtil.isEmpty(item.wfid)) {
			item.wfid = obj.optString("id", "");
		}
		if (StringUtil.isEmpty(item.wftitle)) {
			item.wftitle = obj.optString("subject", "");
		}
		if (StringUtil.isEmpty(item.createrid)) {
			item.createrid = obj.optString("creatorid", "");
		}
		if (StringUtil.isEmpty(item.recivetime)) {
			item.recivetime = obj.optString("receivetime", "");
		}
		// wftype is made non-null but may stay empty.
		if (item.wftype == null) {
			item.wftype = "";
		}
		return item;
	}

	private static com.calvivik.view.bean.WorkflowsPage toWorkflowsPage(JSONObject json) {
		com.calvivik.view.bean.WorkflowsPage page = fillBean(json, new com.calvivik.view.bean.WorkflowsPage());
		// WorkflowItems is always a new list, empty when the reply has no list, so callers can
		// iterate it without a null check.
		page.WorkflowItems = new ArrayList<com.calvivik.view.bean.WorkflowItem>();
		JSONArray list = json.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				if (obj != null) {
					page.WorkflowItems.add(toWorkflowItem(obj));
				}
			}
		}
		return page;
	}

	/**
	 * 流程/工作中心分页列表：method=getwfpages|getworkcenter，module、scope、pageindex、pagesize、keyword、categoryid
	 * → {"count","pagecount","pageindex","pagesize","ishavenext","ishavepre","list":[{id,subject,wftype,creator,creatorid,
	 * creatorpic,createtime,receivetime,isnew,status,url,...}]}
	 */
	public static com.calvivik.view.bean.WorkflowsPage getModuleWorkflows(String method, String moduleid, String scopeid,
			String pageindex, String pagesize, String keyword, String categoryid) throws Exception {
		// Goes through postMethod, so server errors throw and the stored session key is added.
		JSONObject json = postMethod(method,
				new BasicNameValuePair("module", str(moduleid)),
				new BasicNameValuePair("scope", str(scopeid)),
				new BasicNameValuePair("pageindex", str(pageindex)),
				new BasicNameValuePair("pagesize", str(pagesize)),
				new BasicNameValuePair("keyword", str(keyword)),
				new BasicNameValuePair("categoryid", str(categoryid)));
		return toWorkflowsPage(json);
	}

	/** 旧流程列表（MainWorkflow）：同 getwfpages，extraParams 形如 "a=1&b=2" 时逐个加进表单 */
	public static com.calvivik.view.bean.WorkflowsPage getModuleWorkflows(String moduleid, String scopeid,
			String pageindex, String pagesize, String keyword, String extraParams) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("module", str(moduleid)));
		params.add(new BasicNameValuePair("scope", str(scopeid)));
		params.add(new BasicNameValuePair("pageindex", str(pageindex)));
		params.add(new BasicNameValuePair("pagesize", str(pagesize)));
		params.add(new BasicNameValuePair("keyword", str(keyword)));
		if (StringUtil.isNotEmpty(extraParams)) {
			// Each pair is split on its first '=' only, so "a=1=2" gives a with value "1=2". Pairs
			// without '=' or with an empty name, such as "=x", are skipped. Values are not
			// URL-decoded.
			for (String pair : extraParams.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.add(new BasicNameValuePair(pair.substring(0, eq), pair.substring(eq + 1)));
				}
			}
		}
		// Extra pairs follow the fixed ones, so a name that repeats a fixed field is sent twice
		// rather than replacing it.
		return toWorkflowsPage(postMethod("getwfpages", params.toArray(new NameValuePair[params.size()])));
	}

	/** 单条流程：method=getwfpages 带 detailid → 列表里的第一条；没有则 null（该流程已不在此列表） */
	public static com.calvivik.view.bean.WorkflowItem getWorkflowItem(String moduleid, String scopeid, String detailid)
			throws Exception {
		// Asks for page 1 with size 1 along with detailid, so only the first row of the reply is
		// used.
		JSONObject json = postMethod("getwfpages",
				new BasicNameValuePair("module", str(moduleid)),
				new BasicNameValuePair("scope", str(scopeid)),
				new BasicNameValuePair("detailid", str(detailid)),
				new BasicNameValuePair("pageindex", "1"),
				new BasicNameValuePair("pagesize", "1"));
		JSONArray list = json.optJSONArray("list");
		if (list == null || list.length() == 0 || list.optJSONObject(0) == null) {
			return null;
		}
		return toWorkflowItem(list.optJSONObject(0));
	}

	/**
	 * 旧模块通讯录：method=getjson，module、scope、func=list、pageindex、pagesize、keyword
	 * → {"count","pagecount","pageindex","pagesize","ishavenext","ishavepre","list":[ContactItem 字段]}
	 */
	public static com.calvivik.view.bean.ContactsPage getContacts(String moduleid, String scopeid, String pageindex,
			String pagesize, String keyword) throws Exception {
		JSONObject json = postMethod("getjson",
				new BasicNameValuePair("module", str(moduleid)),
				new BasicNameValuePair("scope", str(scopeid)),
				new BasicNameValuePair("func", "list"),
				new BasicNameValuePair("pageindex", str(pageindex)),
				new BasicNameValuePair("pagesize", str(pagesize)),
				new BasicNameValuePair("keyword", str(keyword)));
		// The page counters come from fillBean. The item list comes from toBeans, which yields an
		// empty list when "list" is missing.
		com.calvivik.view.bean.ContactsPage page = fillBean(json, new com.calvivik.view.bean.ContactsPage());
		page.contactItems = toBeans(json.optJSONArray("list"), ContactItem.class);
		return page;
	}

	/**
	 * 旧模块列表（新闻/文档等）：method=getjson，module、scope、func=list、pageindex、pagesize、keyword
	 * → {"count","pagecount","pageindex","pagesize","ishavenext","ishavepre","list":[{id,subject,description,image,isnew}]}
	 */
	public static com.calvivik.view.bean.NewListPage getList(String moduleid, String scopeid, String pageindex,
			String pagesize, String keyword) throws Exception {
		JSONObject json = postMethod("getjson",
				new BasicNameValuePair("module", str(moduleid)),
				new BasicNameValuePair("scope", str(scopeid)),
				new BasicNameValuePair("func", "list"),
				new BasicNameValuePair("pageindex", str(pageindex)),
				new BasicNameValuePair("pagesize", str(pagesize)),
				new BasicNameValuePair("keyword", str(keyword)));
		// Sends the same request as getContacts; only the item type the list is parsed into
		// differs.
		com.calvivik.view.bean.NewListPage page = fillBean(json, new com.calvivik.view.bean.NewListPage());
		page.lists = toBeans(json.optJSONArray("list"), com.calvivik.view.bean.NewListItem.class);
		return page;
	}

	/** 人员信息：GET url（client.do?method=getuser&userid=..）→ {"user": {ContactItem 字段}} 或直接是这些字段 */
	public static ContactItem getUserinfo(String url) throws Exception {
		// Appends the stored session key only when the url lacks one, joined with ? or & depending
		// on whether a query already exists. For example, "x?a=1" becomes "x?a=1&sessionkey=K".
		if (StringUtil.isNotEmpty(Constants.sessionKey) && !url.contains("sessionkey=")) {
			url = url + (url.contains("?") ? "&" : "?") + "sessionkey=" + Constants.sessionKey;
		}
		JSONObject json = client().getAndGetJson(url);
		checkError(json);
		JSONObject user = json.optJSONObject("user");
		return fillBean(user != null ? user : json, new ContactItem());
	}

	/**
	 * 移动签到记录：method=getjson，module=17、scope、func=list、pageindex、pagesize（0 为全部）、fromdate、enddate、
	 * operaterid（空为自己）、signtype → {"pageindex","pagesize","ishavenext","list":[{operateDate,operateTime,latitude,
	 * longitude,address,remark,operateType:{type},attachmentIds}]}
	 */
	public static JSONObject getSignList(String moduleid, String scopeid, String pageindex, String pagesize,
			String fromdate, String enddate, String operaterid, String signtype) throws Exception {
		// Returns the raw reply after postMethod has thrown on any error, leaving the list parsing
		// to the caller.
		return postMethod("getjson",
				new BasicNameValuePair("module", str(moduleid)),
				new BasicNameValuePair("scope", str(scopeid)),
				new BasicNameValuePair("func", "list"),
				new BasicNameValuePair("pageindex", str(pageindex)),
				new BasicNameValuePair("pagesize", str(pagesize)),
				new BasicNameValuePair("fromdate", str(fromdate)),
				new BasicNameValuePair("enddate", str(enddate)),
				new BasicNameValuePair("operaterid", str(operaterid)),
				new BasicNameValuePair("signtype", str(signtype)));
	}

	/**
	 * 移动签到：url 为 client.do?method=postjson&module=17&scope=..&operation=create&sessionkey=..，
	 * latlng（"纬度,经度"）、address、remark、attachmentIds（逗号分隔）→ {"result": "1"} 或 {"error": "..."}
	 */
	public static JSONObject addSign(String url, String latlng, String address, String remark, String attachmentIds)
			throws Exception {
		// Server errors come back inside the returned JSON instead of being thrown.
		return postUrl("addSign", url,
				new BasicNameValuePair("latlng", str(latlng)),
				new BasicNameValuePair("address", str(address)),
				new BasicNameValuePair("remark", str(remark)),
				new BasicNameValuePair("attachmentIds", str(attachmentIds)));
	}

	/**
	 * 签到图片入库：先用 method=upload 传文件，再 method=saveimage，userid、fileName、uploadKey
	 * → {"result": "success", "imagefileid": "..."}
	 */
	public static JSONObject sendCommentPhotoRequest(String userid, String fileName, String uploadKey) throws Exception {
		// method and sessionkey are passed explicitly because postUrl adds neither. The fileName
		// and uploadKey must come from an earlier upload reply.
		return postUrl("saveimage", Constants.serverAdd,
				new BasicNameValuePair("method", "saveimage"),
				new BasicNameValuePair("userid", str(userid)),
				new BasicNameValuePair("fileName", str(fileName)),
				new BasicNameValuePair("uploadKey", str(uploadKey)),
				new BasicNameValuePair("sessionkey", str(Constants.sessionKey)));
	}
	// ---- end calendar / workflow / contacts / location-sign ----

	// ---- news-blog / documents ----
	// 微博(模块 11)与新闻(模块 2)的接口。读取用 method=getjson&func=...，写入用 method=postjson&operation=...，
	// 都带 module、scope、userid。返回原样的 JSON：出错时其中有 error/errorno，由页面的 showException 处理，这里不抛出。

	/** 带 sessionkey POST 到 client.do，返回 JSON（不按 error 抛异常） */
	private static JSONObject blogPost(String method, NameValuePair... params) throws Exception {
		// Null pairs are skipped, and null values are sent as empty strings. The session key is
		// always appended last, even when empty or when a caller already passed one. Errors are
		// not thrown.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", method));
		for (NameValuePair p : params) {
			if (p != null) {
				list.add(new BasicNameValuePair(p.getName(), p.getValue() == null ? "" : p.getValue()));
			}
		}
		list.add(new BasicNameValuePair("sessionkey", Constants.sessionKey == null ? "" : Constants.sessionKey));
		JSONObject json = client().postAndGetJson(method, Constants.serverAdd, list.toArray(new NameValuePair[list.size()]));
		return json == null ? new JSONObject() : json;
	}

	private static JSONObject blogGet(String func, String userid, String moduleid, String scopeid, NameValuePair... params) throws Exception {
		// The four fixed fields come first, followed by the caller's pairs in order; two extra
		// pairs give an array of six.
		NameValuePair[] all = new NameValuePair[params.length + 4];
		all[0] = new BasicNameValuePair("func", func);
		all[1] = new BasicNameValuePair("userid", userid);
		all[2] = new BasicNameValuePair("module", moduleid);
		all[3] = new BasicNameValuePair("scope", scopeid);
		System.arraycopy(params, 0, all, 4, params.length);
		return blogPost("getjson", all);
	}

	private static JSONObject blogOperate(String operation, String userid, String moduleid, String scopeid, NameValuePair... params) throws Exception {
		// Same layout as blogGet, but it posts method=postjson with an operation field in place of
		// func.
		NameValuePair[] all = new NameValuePair[params.length + 4];
		all[0] = new BasicNameValuePair("operation", operation);
		all[1] = new BasicNameValuePair("userid", userid);
		all[2] = new BasicNameValuePair("module", moduleid);
		all[3] = new BasicNameValuePair("scope", scopeid);
		System.arraycopy(params, 0, all, 4, params.length);
		return blogPost("postjson", all);
	}

	/**
	 * 微博主页(我关注的人和我的微博)：func=blogmain，pagesize、pageindex、datasource(1 首页/刷新，2 下一页)
	 * → {ishavenext, unreadcount, currentuserid, discessList:[{id,userid,username,imageurl,jobtitle,isnew,createdate,createtime,
	 * workdate,score,comefrom,isReplenish,managerid,isHasLocation,lastUpdatetime,contents:{htmlstr,textstr,imageids},
	 * appItemVo:{id},locationList:[{locationName,location:"lat,lng",createtime}],replyVoArray:[...]}]}
	 */
	public static JSONObject getBlogMainInfos(String userid, String moduleid, String scopeid, String pagesize, String pageindex,
			int dataSource) throws Exception {
		// dataSource is sent as its decimal text.
		return blogGet("blogmain", userid, moduleid, scopeid, new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("pageindex", pageindex), new BasicNameValuePair("datasource", String.valueOf(dataSource)));
	}

	/**
	 * 我的微博：func=myblog，pagesize、enddatestr(上一页返回的游标，首页为空)、requesttype(1 首页，2 下一页)
	 * → {ishavenext, currentuserid, enddatestr, appenddate, canEditTime, todayIssubmit, blogEnable, status, isCurrentUser,
	 * userInfo:{attentionCount,attentionMeCount,blogCount,deptName,subName,jobtitle,imageUrl,sex}, discessList:[...]}
	 */
	public static JSONObject getMyBlogInfos(String userid, String moduleid, String scopeid, String pagesize, String endDateStr,
			int requestType) throws Exception {
		return blogGet("myblog", userid, moduleid, scopeid, new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("enddatestr", endDateStr), new BasicNameValuePair("requesttype", String.valueOf(requestType)));
	}

	/** 他人的微博：func=myblog 加 blogid(被查看人的 id)，回复同 getMyBlogInfos */
	public static JSONObject getMyBlogInfosById(String userid, String moduleid, String scopeid, String pagesize, String endDateStr,
			int pageIndex, String blogUserId) throws Exception {
		// pageIndex is sent as requesttype, not as pageindex.
		return blogGet("myblog", userid, moduleid, scopeid, new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("enddatestr", endDateStr), new BasicNameValuePair("requesttype", String.valueOf(pageIndex)),
				new BasicNameValuePair("blogid", blogUserId));
	}

	/** 某人关注的人：func=myattention，pagesize、pageindex → {ishavenext, attentionList:[{userid,username,imageurl,deptName,subName,jobtitle,sex,isnew}]} */
	public static JSONObject getMyAttentionInfos(String userid, String moduleid, String scopeid, String pagesize, String pageindex)
			throws Exception {
		return blogGet("myattention", userid, moduleid, scopeid, new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("pageindex", pageindex));
	}

	/** 关注某人的人：func=attentionme，pagesize、pageindex → 同 getMyAttentionInfos */
	public static JSONObject getAttentionMeInfos(String userid, String moduleid, String scopeid, String pagesize, String pageindex)
			throws Exception {
		return blogGet("attentionme", userid, moduleid, scopeid, new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("pageindex", pageindex));
	}

	/** 按分组取我关注的人：func=attentionbygroup，groupid("all" 为全部)、pagesize、pageindex、key(姓名搜索) */
	public static JSONObject getMyAttentionInfosByGroup(String userid, String moduleid, String scopeid, String groupId, String pagesize,
			String pageindex, String key) throws Exception {
		return blogGet("attentionbygroup", userid, moduleid, scopeid, new BasicNameValuePair("groupid", groupId),
				new BasicNameValuePair("pagesize", pagesize), new BasicNameValuePair("pageindex", pageindex),
				new BasicNameValuePair("key", key));
	}

	/** 关注分组：func=grouplist → {groupList:[{id,groupname,count}]} */
	public static JSONObject getGroupListRequest(String userid, String moduleid, String scopeid) throws Exception {
		return blogGet("grouplist", userid, moduleid, scopeid);
	}

	/** 关注数量与微博设置：func=attentioncount → JSON 文本 {attentionCount, attentionMeCount, addressLocation} */
	public static String getAttentionCountRequest(String userid, String moduleid, String scopeid) throws Exception {
		// Returns the reply as text, which is "{}" when the server sent nothing.
		return blogGet("attentioncount", userid, moduleid, scopeid).toString();
	}

	/**
	 * 写/改微博：operation=submitblog，content、blogid、workdate、discussid(修改时的微博 id)、moodid、imageids(逗号分隔)、
	 * location("lat,lng,地址")、operationtype(0 新建，1 补交，2 修改) → {status, discussInfo 同列表项}
	 */
	public static JSONObject submitOrUpdateMyBlogInfos(String userid, String moduleid, String scopeid, String content, String blogId,
			String workDate, String discussId, String moodId, String imageIds, String location, int operationType) throws Exception {
		// operationType is sent as its decimal text. The remaining values are sent as given, with
		// null turned into an empty string by blogPost.
		return blogOperate("submitblog", userid, moduleid, scopeid, new BasicNameValuePair("content", content),
				new BasicNameValuePair("blogid", blogId), new BasicNameValuePair("workdate", workDate),
				new BasicNameValuePair("discussid", discussId), new BasicNameValuePair("moodid", moodId),
				new BasicNameValuePair("imageids", imageIds), new BasicNameValuePair("location", location),
				new BasicNameValuePair("operationtype", String.valueOf(operationType)));
	}

	/** 微博图片入库：先 method=upload 传文件，再 operation=blogphoto，fileName、uploadKey → {docid} */
	public static JSONObject sendBlogPhotoRequest(String userid, String moduleid, String scopeid, String fileName, String uploadKey)
			throws Exception {
		return blogOperate("blogphoto", userid, moduleid, scopeid, new BasicNameValuePair("fileName", fileName),
				new BasicNameValuePair("uploadKey", uploadKey));
	}

	/** 评论/私评：operation=savereply，content、blogid、workdate、commenttype(0 评论，1 私评)、relatedid(回复的评论 id，0 为无) → 评论 JSON */
	public static JSONObject saveBlogReplyInfos(String userid, String moduleid, String scopeid, String content, String blogId,
			String workDate, String commentType, String relatedid) throws Exception {
		return blogOperate("savereply", userid, moduleid, scopeid, new BasicNameValuePair("content", content),
				new BasicNameValuePair("blogid", blogId), new BasicNameValuePair("workdate", workDate),
				new BasicNameValuePair("commenttype", commentType), new BasicNameValuePair("relatedid", relatedid));
	}

	/** 删除评论：operation=deletereply，replyid、discussantid(评论人，缺省为 "0") → {status:"1"} */
	public static JSONObject deleteBlogComment(String userid, String moduleid, String scopeid, String replyId, String discussantId)
			throws Exception {
		return blogOperate("deletereply", userid, moduleid, scopeid, new BasicNameValuePair("replyid", replyId),
				new BasicNameValuePair("discussantid", discussantId));
	}

	/** 给微博打分：operation=addscore，discussid、score → {status:"1"} */
	public static JSONObject sendAddScoreRequest(String discussId, String moduleid, String scopeid, String score) throws Exception {
		// The acting user is always the logged-in contact, or an empty string when no one is
		// logged in.
		return blogOperate("addscore", Constants.contactItem == null ? "" : Constants.contactItem.id, moduleid, scopeid,
				new BasicNameValuePair("discussid", discussId), new BasicNameValuePair("score", score));
	}

	/** 标记已读：operation=markread，blogid(作者)、discussid(微博 id) → {status:"1"} */
	public static JSONObject sendBlogItemHasReadRequest(String userid, String moduleid, String scopeid, String blogUserId, String discussId)
			throws Exception {
		return blogOperate("markread", userid, moduleid, scopeid, new BasicNameValuePair("blogid", blogUserId),
				new BasicNameValuePair("discussid", discussId));
	}

	/** 关注某人：operation=addattention，attentionid → {status:"1"} */
	public static JSONObject sendAddAttentionRequest(String userid, String moduleid, String scopeid, String attentionId) throws Exception {
		return blogOperate("addattention", userid, moduleid, scopeid, new BasicNameValuePair("attentionid", attentionId));
	}

	/** 取消关注：operation=cancelattention，attentionid → {status:"1"} */
	public static JSONObject sendCancelAttentionRequest(String userid, String moduleid, String scopeid, String attentionId) throws Exception {
		return blogOperate("cancelattention", userid, moduleid, scopeid, new BasicNameValuePair("attentionid", attentionId));
	}

	/** 申请关注(对方需同意)：operation=requestattention，attentionid → {status} */
	public static JSONObject sendRequestAttentionRequest(String userid, String moduleid, String scopeid, String attentionId) throws Exception {
		return blogOperate("requestattention", userid, moduleid, scopeid, new BasicNameValuePair("attentionid", attentionId));
	}

	/**
	 * 新闻列表(旧版界面)：method=getjson，module、scope、func=gethome，pageindex、pagesize、docsubject(关键字)
	 * → {count, pagecount, pageindex, pagesize, ishavenext, ishavepre, list:[{docid,docsubject,docimg,owner,doccreatedate,isnew}]}
	 */
	public static com.calvivik.view.bean.NewsPage getNews(String moduleid, String scopeid, String pageindex, String pagesize,
			String keyword) throws Exception {
		// A null keyword is sent as an empty docsubject. Errors throw through postMethod.
		JSONObject json = postMethod("getjson", new BasicNameValuePair("module", moduleid),
				new BasicNameValuePair("scope", scopeid), new BasicNameValuePair("func", "gethome"),
				new BasicNameValuePair("pageindex", pageindex), new BasicNameValuePair("pagesize", pagesize),
				new BasicNameValuePair("docsubject", keyword == null ? "" : keyword));
		// Fields are read one by one with defaults instead of through fillBean. count, pagecount
		// and the has-next and has-previous flags default to "0", and pageindex and pagesize
		// default to the requested values.
		com.calvivik.view.bean.NewsPage page = new com.calvivik.view.bean.NewsPage();
		page.count = json.optString("count", "0");
		page.pagecount = json.optString("pagecount", "0");
		page.pageindex = json.optString("pageindex", pageindex);
		page.pagesize = json.optString("pagesize", pagesize);
		page.ishavenext = json.optString("ishavenext", "0");
		page.ishavepre = json.optString("ishavepre", "0");
		page.news = new ArrayList<com.calvivik.view.bean.NewsItem>();
		JSONArray list = json.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				com.calvivik.view.bean.NewsItem item = new com.calvivik.view.bean.NewsItem();
				item.docid = obj.optString("docid", "");
				item.docsubject = obj.optString("docsubject", "");
				item.docimg = obj.optString("docimg", "");
				item.owner = obj.optString("owner", "");
				// createtime prefers doccreatedate, then createtime, then an empty string.
				item.createtime = obj.optString("doccreatedate", obj.optString("createtime", ""));
				item.isnew = obj.optString("isnew", "0");
				page.news.add(item);
			}
		}
		return page;
	}
	// ---- end news-blog / documents ----

	// ---- face / scan / voice / iot (devices) ----

	/**
	 * 人脸采集：上传采集到的人脸照片（文件部分 "file"），服务器返回 {"result": {"status": "1"}} 表示保存成功。
	 */
	public static JSONObject collectionFace(String filePath, CustomMultipartEntity entity) throws Exception {
		// The method and session key go in the query string. The photo is added to the caller's
		// entity, so its ProgressListener sees the upload bytes.
		String url = Constants.serverAdd + "?method=collectionface&sessionkey=" + Constants.sessionKey;
		entity.addPart("file", new org.apache.http.entity.mime.content.FileBody(new java.io.File(filePath)));
		JSONObject json = client().uploadMediaFiles(url, new HashMap<String, String>(), entity);
		checkError(json);
		return json;
	}
	/**
	 * 缴费码（ErweimaChengCheActivity）：{"qrcode": "付款码内容", "expire": 有效秒数}
	 */
	public static JSONObject getPayQrCode() throws Exception {
		// Goes through postMethod, so the stored session key is added and server errors throw.
		return postMethod("getpayqrcode");
	}
	// ---- end face / scan / voice / iot (devices) ----

	// ---- messaging ----

	/** The server root (…/client.do → …), for the /mobile/plugin/*.jsp pages. */
	private static String serverRoot() {
		String add = Constants.serverAdd == null ? "" : Constants.serverAdd;
		// Cuts /client.do and everything after it; an address without it is returned whole, and
		// null becomes an empty string.
		int i = add.indexOf("/client.do");
		return i >= 0 ? add.substring(0, i) : add;
	}

	/**
	 * 聊天文件上传：method=upload，multipart 文件部分 "uploadFile"，userid
	 * → {"upload": [{"uploadKey": "...", "fileName": "..."}]}
	 */
	public static JSONObject uploadImageForRong(String userid, String path, Context context, CustomMultipartEntity entity) throws Exception {
		String url = Constants.serverAdd + "?method=upload&sessionkey=" + Constants.sessionKey;
		// The file part is added to the caller's entity, so each entity should serve a single
		// upload. The entity's ProgressListener reports the bytes sent.
		entity.addPart("uploadFile", new org.apache.http.entity.mime.content.FileBody(new java.io.File(path)));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", str(userid));
		JSONObject json = client().uploadMediaFiles(url, params, entity);
		checkError(json);
		return json;
	}

	/**
	 * 上传的文件入库：method=saveimage，userid、fileName、uploadKey、from=social
	 * → {"result": "success", "imagefileid": "..."}
	 */
	public static JSONObject sendChatPhotoRequest(String userid, String fileName, String uploadKey) throws Exception {
		// Unlike the other overload, no conversation or member fields are sent; from=social is
		// included in both.
		return postUrl("saveimage", Constants.serverAdd,
				new BasicNameValuePair("method", "saveimage"),
				new BasicNameValuePair("userid", str(userid)),
				new BasicNameValuePair("fileName", str(fileName)),
				new BasicNameValuePair("uploadKey", str(uploadKey)),
				new BasicNameValuePair("from", "social"),
				new BasicNameValuePair("sessionkey", str(Constants.sessionKey)));
	}

	/**
	 * 聊天中发送的文件入库，并给会话成员下载权限：method=saveimage，另带 targetid、
	 * conversationtype（1 单聊 / 2 讨论组）、members（逗号分隔的成员 id）
	 * → {"result": "success", "imagefileid": "..."}
	 */
	public static JSONObject sendChatPhotoRequest(io.rong.imlib.model.Conversation.ConversationType type, String userid, String fileName,
			String uploadKey, String targetId, List<String> members) throws Exception {
		// Members are joined with commas, so ["a","b","c"] gives "a,b,c". A null or empty list
		// sends an empty string.
		StringBuilder ids = new StringBuilder();
		if (members != null) {
			for (String m : members) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(m);
			}
		}
		return postUrl("saveimage", Constants.serverAdd,
				new BasicNameValuePair("method", "saveimage"),
				new BasicNameValuePair("userid", str(userid)),
				new BasicNameValuePair("fileName", str(fileName)),
				new BasicNameValuePair("uploadKey", str(uploadKey)),
				new BasicNameValuePair("from", "social"),
				new BasicNameValuePair("targetid", str(targetId)),
				new BasicNameValuePair("conversationtype", type == null ? "" : String.valueOf(type.getValue())),
				new BasicNameValuePair("members", ids.toString()),
				new BasicNameValuePair("sessionkey", str(Constants.sessionKey)));
	}

	/**
	 * DING 确认 / 回复：POST {server}{page}，method=action（confirm | addreplay），dingid、content、userid
	 * → {"result": "1", "ding": {...}}；请求失败时返回 null。
	 */
	public static JSONObject setData2Services(Context context, String content, String dingId, String action, String page) {
		try {
			// page is appended directly after the server root, not after client.do. Any failure,
			// including a network error, returns null instead of throwing.
			return postUrl(action, serverRoot() + page,
					new BasicNameValuePair("method", str(action)),
					new BasicNameValuePair("dingid", str(dingId)),
					new BasicNameValuePair("content", str(content)),
					new BasicNameValuePair("userid", Constants.contactItem == null ? "" : str(Constants.contactItem.id)),
					new BasicNameValuePair("sessionkey", str(Constants.sessionKey)));
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 网页聊天发消息：client.do?method=postjson，module、scope、operation=sendmsg、touser、content、msgtype
	 * → {"result": "1"}（"1" 为发送成功）。返回 result。
	 */
	public static String sendWeiXinMSG(String module, String scope, String operation, String content, String touser,
			String msgType, String uuid) throws Exception {
		JSONObject json = postMethod("postjson",
				new BasicNameValuePair("module", str(module)),
				new BasicNameValuePair("scope", str(scope)),
				new BasicNameValuePair("operation", str(operation)),
				new BasicNameValuePair("touser", str(touser)),
				new BasicNameValuePair("content", str(content)),
				new BasicNameValuePair("msgtype", msgType == null ? "txt" : msgType),
				new BasicNameValuePair("uuid", str(uuid)));
		// A reply without result reads as "0", the same as a failed send.
		return json.optString("result", "0");
	}

	/**
	 * 网页聊天发图片 / 语音：同上，另以 multipart 传文件（部分 "uploadFile"，upload 里的 uploadFileName、
	 * uploadContentType、uploadKey 作表单字段）→ {"result": "1"}。
	 */
	public static String sendWeiXinMediaMSG(String module, String scope, String operation, String content, String touser,
			String msgType, Map<String, String> upload, java.io.File file) throws Exception {
		String url = Constants.serverAdd + "?method=postjson&sessionkey=" + Constants.sessionKey;
		Map<String, String> params = new HashMap<String, String>();
		// Upload fields go in first, so module, scope, operation, touser, content and msgtype
		// below replace any same-named keys from upload.
		if (upload != null) {
			params.putAll(upload);
		}
		params.put("module", str(module));
		params.put("scope", str(scope));
		params.put("operation", str(operation));
		params.put("touser", str(touser));
		params.put("content", str(content));
		params.put("msgtype", str(msgType));
		JSONObject json = client().uploadMediaFile(url, params, file);
		// A null reply is reported as "0", the same as a failed send.
		return json == null ? "0" : json.optString("result", "0");
	}

	/**
	 * 网页聊天收消息：client.do?method=postjson，module、scope、operation=msglist、touser（聊天对象）
	 * → {"list": [{"uuid", "content", "content_type", "create_date"}]}，只含还没取过的消息。
	 * 取到的消息记入 MessageRecord（create_type "0" 收到）并返回。
	 */
	public static ArrayList<Map<String, String>> getWeiXinMSG(String module, String scope, String operation, String touser,
			Context context) throws Exception {
		JSONObject json = postMethod("postjson",
				new BasicNameValuePair("module", str(module)),
				new BasicNameValuePair("scope", str(scope)),
				new BasicNameValuePair("operation", str(operation)),
				new BasicNameValuePair("touser", str(touser)));
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray array = json.optJSONArray("list");
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Map<String, String> m = new HashMap<String, String>();
			// A message without a uuid key gets a newly generated one.
			m.put("uuid", item.optString("uuid", StringUtil.getUid()));
			m.put("content", item.optString("content"));
			m.put("content_type", item.optString("content_type", "0"));
			m.put("create_date", item.optString("create_date"));
			m.put("contact_id", str(touser));
			m.put("create_type", "0");
			m.put("send_status", "0");
			// Each message is stored as received before is_show_progress is added. That key
			// therefore appears only in the returned map, not in the database row.
			SQLTransaction.getInstance().insert("MessageRecord", m);
			m.put("is_show_progress", "0");
			list.add(m);
		}
		return list;
	}
	/**
	 * 群共享文件上传：client.do?method=postjson&module=..&scope=..&operation=uploadsharefile&groupid=..&contenttype=..
	 * &filename=..，multipart 由调用方准备（uploadFileName、uploadFile）→ {"result": "1", "fileid": ".."}。返回应答文本。
	 */
	public static String uploadSharedFiles(String module, String scope, String groupId, String contentType, String fileName,
			CustomMultipartEntity entity) throws Exception {
		// Every query value except the session key is URL-encoded as UTF-8.
		String url = Constants.serverAdd + "?method=postjson&operation=uploadsharefile"
				+ "&module=" + java.net.URLEncoder.encode(str(module), "UTF-8")
				+ "&scope=" + java.net.URLEncoder.encode(str(scope), "UTF-8")
				+ "&groupid=" + java.net.URLEncoder.encode(str(groupId), "UTF-8")
				+ "&contenttype=" + java.net.URLEncoder.encode(str(contentType), "UTF-8")
				+ "&filename=" + java.net.URLEncoder.encode(str(fileName), "UTF-8")
				+ "&sessionkey=" + str(Constants.sessionKey);
		JSONObject json = client().uploadMediaFiles(url, new HashMap<String, String>(), entity);
		// Returns the reply text, or null when no JSON came back. Server errors are not thrown.
		return json == null ? null : json.toString();
	}
	// ---- end messaging ----
}
