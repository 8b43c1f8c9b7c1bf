/*
 * Static helpers shared by the app's screens: they read values out of JSON and query strings,
 * convert Chinese text and numerals, build toasts and dialogs, launch system and in-app pages, log
 * in again and sync the staff directory in the background, store images and Base64 data, and keep
 * chat read receipts, favourites and local chat search. Most methods read process-wide state that
 * must already be set, such as the application preferences, the server address, the session key,
 * the logged-in contact and the module list that reLogin loads. Background work reports to a
 * Handler with the message codes declared below, or to callbacks. The read-receipt helpers share
 * the MsgReadStatus table: a row is created when a message is sent, readers are added from
 * receipts or from the server, and setSendMsgReadStatus renders the row.
 */
package com.calvivik.view.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.BaiduLivenessActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.widget.LockPatternUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrivex.env.DomainConfig;
import com.valberen.view.fragment.AppFragment;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 页面共用的小工具：JSON 取值、提示、尺寸换算、登录、打开常用页面等。
 */
public class ActivityUtil {

	private static final String TAG = "ActivityUtil";

	/**
	 * Handler message codes: loadUnReadData sends one of the first two, gotoApp sends one of the
	 * next two, and loadHrData and loadHResourceWithDialog send HRRESOURE_LOADED; a handler that
	 * also receives other messages needs what codes distinct from these.
	 */
	public static final int UPDA_UNREAD_MSG = 0x3101;
	public static final int UPDA_UNREAD_MSG_SORT = 0x3102;
	public static final int GETPACKAGESUCCESS = 0x3103;
	public static final int GETPACKAGEERRO = 0x3104;
	public static final int HRRESOURE_LOADED = 0x3105;
	public static final int REQUEST_CODE_FILE = 0x3106;

	/**
	 * Process-wide flag that is only set and read through setCoverInstall and getCoverInstall; it
	 * is not persisted, so each new process starts with false.
	 */
	private static boolean coverInstall = false;

	// ================= JSON / 字符串 =================

	public static boolean isNull(String str) {
		// The literal text "null" in any case counts as empty too, after trimming: " NULL ", ""
		// and "   " all give true, "0" gives false.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/** 取 JSON 里的字符串，缺少或为 null 时为 "" */
	public static String getDataFromJson(JSONObject json, String key) {
		// A JSON null is caught here because getString on it would return the text "null" rather
		// than fail; a missing key, a null object or a null key all give "".
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		try {
			// getString also converts numbers and booleans to text, so {"n": 5} gives "5".
			return json.getString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	/** 取 JSON 里的整数，缺少或不是数字时为 def */
	public static int getDataFromJson(JSONObject json, String key, int def) {
		String value = getDataFromJson(json, key);
		try {
			// Parsing as a double and then truncating accepts decimals: "12.7" gives 12 and "-3.9"
			// gives -3. Blank or non-numeric text such as "abc" gives def, and a value beyond int
			// range is clamped by the cast (1e10 gives Integer.MAX_VALUE).
			return value.length() == 0 ? def : (int) Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** JSON 文本里取值，文本不是 JSON 时为 "" */
	public static String getDataFromJson(String json, String key) {
		return getDataFromJson(JSonUtil.paraJsonObject(json), key);
	}

	/** decodeHtml 为 true 时把 &amp;lt; 等实体还原成字符 */
	public static String getDataFromJson(JSONObject json, String key, boolean decodeHtml) {
		String value = getDataFromJson(json, key);
		if (decodeHtml && value.length() > 0) {
			// "&amp;" is decoded last so that an escaped entity stays an entity: "&amp;lt;"
			// becomes "&lt;" and not "<". Decoding it first would turn the escaped text into
			// markup. Both "<br>" and "<br/>" become newlines.
			value = value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
					.replace("&nbsp;", " ").replace("<br>", "\n").replace("<br/>", "\n").replace("&amp;", "&");
		}
		return value;
	}

	public static JSONArray getArrDataFromJson(JSONObject json, String key) {
		JSONArray array = JSonUtil.getJSONArray(json, key);
		// Never null: a missing key or a value that is not an array gives an empty array, so
		// callers can loop over the result without checks.
		return array == null ? new JSONArray() : array;
	}

	public static JSONArray getArrDataFromJson(String json, String key) {
		return getArrDataFromJson(JSonUtil.paraJsonObject(json), key);
	}

	/** 从 JSON 文本里取一个键的值，文本不是 JSON 时为 "" */
	public static String getStringFromJsonStr(String json, String key) {
		JSONObject obj = JSonUtil.paraJsonObject(json);
		return obj == null ? "" : getDataFromJson(obj, key);
	}

	public static String getStringFromArray(String[] array, int index) {
		// A negative or too large index, a null array or a null slot gives "" instead of throwing.
		if (array == null || index < 0 || index >= array.length || array[index] == null) {
			return "";
		}
		return array[index];
	}

	/** 取 a=1&amp;b=2 形式（或完整 url）里某个参数的值 */
	public static String getRequestParameter(String query, String name) {
		if (query == null || name == null) {
			return "";
		}
		// Everything after the first '?' is treated as the query, so both a full URL and a bare
		// "a=1&b=2" work; text without '?' is used whole.
		String q = query.contains("?") ? query.substring(query.indexOf("?") + 1) : query;
		for (String pair : q.split("&")) {
			int idx = pair.indexOf("=");
			// A pair without '=' is matched by its whole text and yields "". When a name repeats,
			// the first pair wins.
			String k = idx >= 0 ? pair.substring(0, idx) : pair;
			if (k.equals(name)) {
				String v = idx >= 0 ? pair.substring(idx + 1) : "";
				try {
					// URLDecoder also turns '+' into a space: "n=a%20b+c" gives "a b c". A
					// malformed escape such as "%zz" throws, and the raw value is returned
					// instead.
					return URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					return v;
				}
			}
		}
		return "";
	}

	public static String getRequestParameterForUrl(String url, String name) {
		return getRequestParameter(url, name);
	}

	/** 只保留字母和数字（用作缓存键） */
	public static String getEnglishOrNomberForString(String str) {
		if (str == null) {
			return "";
		}
		// Everything outside ASCII letters and digits is removed, Chinese characters included:
		// "user.name@a-b 1" gives "usernameab1".
		return str.replaceAll("[^a-zA-Z0-9]", "");
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space becomes an ASCII space, and the full-width forms from 65281 to
			// 65374 are shifted down by 65248 onto '!' to '~': 'Ａ' (65313) becomes 'A' (65). Other
			// characters are left as they are.
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public static int character2ASCII(String str) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		// Returns the UTF-16 code unit of the first character, not only ASCII: "A" gives 65 and
		// "中" gives 20013; null or "" give 0.
		return str.charAt(0);
	}

	/** 汉字转全拼（小写，无声调），其他字符原样保留 */
	public static String hanZiPinYin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			try {
				// Only characters above 128 are looked up. For a character with several readings
				// only the first returned reading is used, and characters without a reading
				// (symbols, letters) are kept as they are: "张三a" gives "zhangsana".
				String[] py = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
				sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
			} catch (Exception e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 每个汉字拼音的首字母 */
	public static String getPinYinHeadChar(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// The default format with tone numbers is used here, but only the first letter of the
			// reading is kept, so the tone does not matter: "张三A" gives "zsA".
			String[] py = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(py[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 中文数字（如"十二"、"3"）转成整数，不认识时为 0 */
	public static int textToArabicNum(String text) {
		if (text == null) {
			return 0;
		}
		// Ordinal and measure characters are removed first, so "第3个" parses as 3 and "第十二条" goes
		// on to the Chinese path.
		text = text.trim().replace("第", "").replace("个", "").replace("条", "").replace("项", "");
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// 中文
		}
		String digits = "零一二三四五六七八九";
		int result = 0;
		int current = 0;
		// Each digit character sets current; 十 or 百 multiply current (1 when nothing came before)
		// and add the product to result; the last digit is added at the end. "十二" gives 10 + 2 =
		// 12, "二十" gives 20, and "三百零五" gives 300, then 零 sets 0 and 五 sets 5, so 305. Any other
		// character, such as 千 or 万, gives 0.
		for (char c : text.toCharArray()) {
			int d = digits.indexOf(c);
			if (c == '两') {
				d = 2;
			}
			if (d >= 0) {
				current = d;
			} else if (c == '十') {
				result += (current == 0 ? 1 : current) * 10;
				current = 0;
			} else if (c == '百') {
				result += (current == 0 ? 1 : current) * 100;
				current = 0;
			} else {
				return 0;
			}
		}
		return result + current;
	}

	/** 在 text 中把 key 标成 color 色 */
	public static SpannableString matcherSearchTitle(int color, String text, String key) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		if (text == null || isNull(key)) {
			return s;
		}
		// The key is quoted so that characters like "." or "+" match literally, and the match
		// ignores case. Each match gets its own span object because setting the same span again
		// would only move it.
		Matcher m = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(s);
		while (m.find()) {
			s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/** 按关键字（姓名、拼音、登录名、电话）过滤人员 */
	public static ArrayList<Map<String, String>> filterByKeyContact(String key, List<Map<String, String>> list) {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (list == null) {
			return result;
		}
		// A blank key returns a copy of the whole list. Otherwise the key is trimmed and
		// lowercased and tested with contains against the six fields.
		if (isNull(key)) {
			result.addAll(list);
			return result;
		}
		String k = key.trim().toLowerCase();
		for (Map<String, String> m : list) {
			if (m == null) {
				continue;
			}
			for (String field : new String[] { "Name", "PYName", "FullPYName", "loginid", "mobile", "lastname" }) {
				String v = m.get(field);
				if (v != null && v.toLowerCase().contains(k)) {
					result.add(m);
					// The break adds a person only once even when several fields match; null
					// entries are skipped.
					break;
				}
			}
		}
		return result;
	}

	/** 流程类模块（工作流、待办、已办、我的请求、抄送） */
	public static boolean isFlow(String moduleid) {
		// Plain string comparison, so "01" or " 1" do not count as flow modules.
		return "1".equals(moduleid) || "7".equals(moduleid) || "8".equals(moduleid) || "9".equals(moduleid)
				|| "10".equals(moduleid);
	}

	public static boolean isServierVersionLagerThanFour(String serverVersion) {
		if (isNull(serverVersion)) {
			return false;
		}
		try {
			// Only the number before the first dot counts: "4.0.1" and "12" give true, "3.9" gives
			// false, and "v4" fails to parse and gives false.
			return Integer.parseInt(serverVersion.trim().split("\\.")[0]) >= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 拆成 [日期, 时间] */
	public static String[] getProcessData(String dateTime) {
		if (dateTime == null) {
			return new String[] { "", "" };
		}
		// Splits on single spaces: text without a space gives [whole, ""], and two spaces in a row
		// make the time part "".
		String[] parts = dateTime.trim().split(" ");
		return new String[] { parts[0], parts.length > 1 ? parts[1] : "" };
	}

	/** 毫秒时间戳转 "yyyy-MM-dd HH:mm:ss" */
	public static String getformatData(String millis) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// Input that is not a long, null included, is returned as it was.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return millis;
		}
	}

	public static String getFileExtension(String fileName) {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		// Lowercased text after the last dot: "a.tar.GZ" gives "gz", "name." gives "", and a name
		// without a dot gives "".
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}

	/** 融云 id（"人员id|ryudid"）里的人员 id */
	private static String stripRyudid(String userid) {
		if (userid == null) {
			return "";
		}
		// Cuts at the first '|': "12|abc" gives "12"; an id without '|' is returned as it is.
		return userid.contains("|") ? userid.substring(0, userid.indexOf("|")) : userid;
	}

	/**
	 * 聊天对象：人员是某个主账号的次账号时为主账号的 {ID, Name}，否则为他自己的（库里没有时为 null）。
	 */
	public static Map<String, String> getZhuCiIdByUserid(String userid) {
		String id = stripRyudid(userid);
		if (isNull(id)) {
			return null;
		}
		// The master-account lookup comes first, so a secondary account always resolves to its
		// master; only when that map has no ID is the person's own name looked up.
		Map<String, String> master = SQLTransaction.getInstance().queryNameAndMasterIdByID(id);
		if (master != null && !isNull(master.get("ID"))) {
			return master;
		}
		// A person with no name in the local table gives null rather than a map with an empty
		// name.
		String name = SQLTransaction.getInstance().queryNameByID(id);
		if (isNull(name)) {
			return null;
		}
		Map<String, String> self = new HashMap<String, String>();
		self.put("ID", id);
		self.put("Name", name);
		return self;
	}

	/** 人员 id 转融云 id */
	public static String getRYUserId(String userid) {
		if (userid == null) {
			return "";
		}
		// An id that already has '|' is returned unchanged, so calling this twice does not add a
		// second suffix. The suffix comes from the "ryudid" preference, and when that is unset the
		// result ends in a bare '|'.
		if (userid.contains("|")) {
			return userid;
		}
		return userid + "|" + EMobileApplication.mPref.getString("ryudid", "");
	}

	public static String getNameByRYID(String ryid, String defaultName) {
		// The current staff table is tried first, then the table of departed staff, then
		// defaultName, with null treated as "".
		String name = SQLTransaction.getInstance().queryNameByID(stripRyudid(ryid));
		if (isNull(name)) {
			name = SQLTransaction.getInstance().queryQuitNameByID(stripRyudid(ryid));
		}
		return isNull(name) ? (defaultName == null ? "" : defaultName) : name;
	}

	public static String getUserNameByRYID(String ryid) {
		// The IM id itself is the fallback, so an unknown user shows up as the raw "id|suffix"
		// text.
		return getNameByRYID(ryid, ryid);
	}

	/** 融云 AppKey：登录时服务端下发，存于设置 */
	public static String getAppKey() {
		// The in-memory value wins; the "ryAppKey" preference is read only when that value is
		// blank, and the result is never null.
		String key = EMobileApplication.mApplication1 == null ? null : EMobileApplication.mApplication1.getRYappKey();
		if (isNull(key) && EMobileApplication.mPref != null) {
			key = EMobileApplication.mPref.getString("ryAppKey", "");
		}
		return key == null ? "" : key;
	}

	public static String getUserName() {
		String name = EMobileApplication.mApplication1 == null ? null : EMobileApplication.mApplication1.getUserName();
		// Only a null in-memory name falls back to the "username" preference; an empty name is
		// kept as it is.
		if (name == null && EMobileApplication.mPref != null) {
			name = EMobileApplication.mPref.getString("username", "");
		}
		return name == null ? "" : name;
	}

	/** 服务器地址 + 登录名，去掉标点：用作按账号区分的文件名、设置键 */
	public static String getServerAndUserString() {
		String user = EMobileApplication.mPref == null ? "" : getUserName();
		String s = DomainConfig.getBaseUrl() + (user == null ? "" : user);
		// Removes "https" and "http" anywhere in the text (in the user name too), then every dot,
		// slash and colon, so a scheme, host, port and login name collapse into one key made only
		// of letters, digits and other characters.
		return s.replace("https", "").replace("http", "").replace(".", "").replace("/", "").replace(":", "");
	}

	// ================= 提示 / 对话框 =================

	public static void DisplayToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		// A null context is ignored without a message; a null msg shows an empty toast.
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	public static void DisplayToast(Context context, String msg, String msg2) {
		DisplayToast(context, (msg == null ? "" : msg) + (msg2 == null ? "" : msg2));
	}

	/** 转圈的等待框 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The padding is 16dp converted with rounding, so it stays the same physical size on every
		// screen density.
		int pad = dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		if (!isNull(msg)) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setGravity(Gravity.CENTER);
			layout.addView(tv);
		}
		dialog.setContentView(layout);
		// Neither the back key nor a touch outside closes the dialog, so the caller that shows it
		// has to dismiss it when the work ends.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static ProgressDialog createProgressDialog(Context context, String title, String content, boolean indeterminate,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (!isNull(title)) {
			dialog.setTitle(title);
		}
		dialog.setMessage(content);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static void showDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void sureDialog(Context context, String title, String msg) {
		// Unlike showDialog, the back key cannot close this dialog; only the OK button does.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	// ================= 尺寸 / 设备 =================

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
		// + 0.5, so 28. convertDpToPixel below truncates instead and gives 27 for the same input.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int convertDpToPixel(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the platform dimension cannot be found, 24dp is used instead.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
	}

	public static int getViewHeight(View view) {
		// With UNSPECIFIED in both directions the view measures at its natural size whatever its
		// parent allows, so a view whose height depends on its width, such as wrapping text, may
		// report a different height than after layout.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, w);
		return view.getMeasuredHeight();
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 4.4 起页面自己画状态栏 */
	public static boolean canUseStatueBar() {
		// KITKAT is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isHuaWeiPhone() {
		return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isXiaoMiPhone() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** 网络类型：1 WLAN，2 移动网络（及其他），3 没有网络 */
	public static int checkInternetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, gives 3.
		if (info == null || !info.isConnected()) {
			return 3;
		}
		// Any connected network other than Wi-Fi, such as mobile data or Ethernet, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 开了"模拟位置"时为 true（考勤打卡拒绝） */
	public static boolean isOpenMockLocation(Context context) {
		try {
			// The setting is read with a default of 0, and any failure to read it gives false.
			return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** 定位失败时提示打开 WLAN 以提高精度 */
	public static void tipLocalWifiMsg(Context context) {
		DisplayToast(context, "定位不准确，打开 WLAN 可以提高定位精度");
	}

	/** 把 "#rrggbb" 设成 view 的背景色；不是颜色时不动 */
	public static void setViewBackgroudColor(View view, String color) {
		if (view == null || isNull(color)) {
			return;
		}
		try {
			// A missing '#' is added, so "ff0000" and "#ff0000" both work; a colour name such as
			// "red" becomes "#red", fails to parse, is logged, and the background is left as it
			// was.
			view.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "bad color " + color);
		}
	}

	/** true for a light colour (dark text reads on it), false for a dark one or one that does not parse */
	public static boolean isLowRGB(String color) {
		try {
			int c = Color.parseColor(color);
			// Weighted brightness from 0 to 255 with weights 299, 587 and 114 per thousand:
			// "#808080" gives 128 and counts as light, "#0000ff" gives 255 × 114 / 1000 = 29 and
			// counts as dark. Text without '#', or a null, throws inside and gives false.
			return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 >= 128;
		} catch (Exception e) {
			return false;
		}
	}

	// ================= 权限 / Intent =================

	/** 没有权限时发起申请并提示 msg，返回当前是否已有权限 */
	public static boolean hasPermission(Activity activity, String permission, String msg) {
		if (activity == null) {
			return false;
		}
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The request is only started: the answer arrives later in the activity's
		// onRequestPermissionsResult with request code 0, and this call returns false right away,
		// so the caller has to repeat its action once permission is granted.
		activity.requestPermissions(new String[] { permission }, 0);
		if (!isNull(msg)) {
			DisplayToast(activity, msg);
		}
		return false;
	}

	/** 有页面能处理 intent 时为 true，否则提示 */
	public static boolean isExistIntentCanResponse(Intent intent, Context context) {
		boolean ok = isExistIntentCanResponseWithNoTost(intent, context);
		if (!ok) {
			DisplayToast(context, "没有可以打开它的应用");
		}
		return ok;
	}

	public static boolean isExistIntentCanResponseWithNoTost(Intent intent, Context context) {
		if (intent == null || context == null) {
			return false;
		}
		// MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which is
		// what startActivity resolves an implicit intent against, so true here means startActivity
		// will find a target.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean checkPackage(String packageName, Context context) {
		if (isNull(packageName) || context == null) {
			return false;
		}
		try {
			// Flags 0 only checks that the package exists; NameNotFoundException means that the
			// package manager does not report it as installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isExistsWeixin() {
		return checkPackage("com.tencent.mm", EMobileApplication.mApplication);
	}

	public static void callTel(Activity activity, String number, String emptyMsg) {
		if (isNull(number)) {
			DisplayToast(activity, emptyMsg);
			return;
		}
		// ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
		// user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		if (isExistIntentCanResponse(intent, activity)) {
			activity.startActivity(intent);
		}
	}

	public static void sendMsg(Activity activity, String number, String emptyMsg) {
		if (isNull(number)) {
			DisplayToast(activity, emptyMsg);
			return;
		}
		// The smsto: scheme opens a compose screen addressed to the number, with an empty body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
		if (isExistIntentCanResponse(intent, activity)) {
			activity.startActivity(intent);
		}
	}

	public static void sendEmail(Activity activity, String email, String emptyMsg) {
		if (isNull(email)) {
			DisplayToast(activity, emptyMsg);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()));
		if (isExistIntentCanResponse(intent, activity)) {
			activity.startActivity(intent);
		}
	}

	/** 用系统看图打开本地图片 */
	public static void openPicture(Context context, String path) {
		if (isNull(path)) {
			return;
		}
		File file = new File(path);
		Uri uri;
		try {
			// A content uri from a FileProvider with the authority "<package>.fileprovider" is
			// tried first; if that provider is not declared or does not cover the path, it throws
			// and a plain file uri is used instead.
			uri = android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		} catch (Exception e) {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		// The read-grant flag lets the viewer app open the content uri without a storage
		// permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			// A non-Activity context has no task to start into, so NEW_TASK is added for it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (isExistIntentCanResponse(intent, context)) {
			context.startActivity(intent);
		}
	}

	/** 打开人员名片 */
	public static void openAddress(Context context, String userid) {
		if (isNull(userid)) {
			return;
		}
		Intent intent = new Intent(context, WorkCenterMainUserInfo.class);
		// The id is stripped, so an IM id such as "12|x" opens the card of person "12".
		intent.putExtra("userId", stripRyudid(userid));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 人脸核验：有提示语时先提示，再打开活体检测页（结果回到 requestCode）。
	 */
	public static void openFaceVertify(final Activity activity, final int requestCode, String tip,
			final int vertifyFailedCount, final int liveFailedCount) {
		// Both paths, immediate and after the tip's OK, start the same intent through one
		// Runnable; the result comes back to the activity's onActivityResult with requestCode.
		final Runnable start = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, BaiduLivenessActivity.class);
				intent.putExtra("vertifyFailedCount", vertifyFailedCount);
				intent.putExtra("liveFailedCount", liveFailedCount);
				activity.startActivityForResult(intent, requestCode);
			}
		};
		if (isNull(tip)) {
			start.run();
			return;
		}
		// The tip cannot be dismissed with back, so OK is the only way out and it always goes on
		// to the verification page.
		new AlertDialog.Builder(activity).setMessage(tip).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						start.run();
					}
				}).show();
	}

	/** 清掉手势密码和相关开关 */
	public static void clearGusture(LockPatternUtils lockPatternUtils, SharedPreferences pref) {
		if (lockPatternUtils != null) {
			lockPatternUtils.clearLock();
		}
		if (pref != null) {
			// commit writes synchronously, so a read of "isOpenLocked" right after this call
			// already sees false.
			pref.edit().putBoolean("isOpenLocked", false).commit();
		}
	}

	public static void setCoverInstall(boolean cover) {
		coverInstall = cover;
	}

	public static boolean getCoverInstall() {
		return coverInstall;
	}

	// ================= 会话 / 登录 =================

	/** 把 http 客户端的 cookie 同步给 WebView */
	public static void asyCookies() {
		try {
			if (EMobileHttpClient.httpClient == null) {
				return;
			}
			android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
			cm.setAcceptCookie(true);
			String base = DomainConfig.getBaseUrl();
			// Each cookie is written under the base URL rather than its own domain, so the WebView
			// sends them to the app server; a cookie without a path is given "/".
			for (Cookie cookie : EMobileHttpClient.httpClient.getCookieStore().getCookies()) {
				cm.setCookie(base, cookie.getName() + "=" + cookie.getValue() + "; path="
						+ (cookie.getPath() == null ? "/" : cookie.getPath()));
			}
			// flush persists the cookies before a WebView loads a page; any failure, including
			// errors rather than exceptions, is only logged.
			cm.flush();
		} catch (Throwable e) {
			Log.w(TAG, "sync cookies failed", e);
		}
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A missing package or any other failure gives "", which is then sent to the server as
			// the version.
			return "";
		}
	}

	/** 用缓存的账号重新取配置并登录（会话过期、缓存丢失时） */
	public static boolean reLogin(Context context) throws Exception {
		String user = getUserName();
		String pass = EMobileApplication.mApplication1.getPassWord();
		// Requires a stored user name and password; without them nothing is sent and the method
		// throws, with a message built from the password prompt.
		if (isNull(user) || isNull(pass)) {
			throw new com.calvivik.view.exception.ServerMessageException(context.getString(R.string.please_input_password) + "@");
		}
		// The server address defaults to the base URL plus "/client.do" when it was never set in
		// this process.
		if (isNull(Constants.serverAdd)) {
			Constants.serverAdd = DomainConfig.getBaseUrl() + "/client.do";
		}
		// The order matters: the HTTP client is created, the configuration fetched, and only then
		// is the login posted. The module list from the reply becomes the global navigation list,
		// and the session cookies are copied to the WebView. Everything runs on the calling thread
		// over the network, so callers such as Login and loginInBack run it through EMobileTask.
		EMobileHttpClient.getInstance(context);
		String version = versionName(context);
		EMobileHttpClientData.getConfig(version, Constants.serverAdd);
		Map<String, Object> map = EMobileHttpClientData.login(context, user, pass, version, Build.SERIAL, null,
				Build.ID, Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(),
				null, null, null);
		EMobileApplication.navItems = (List<MenuItem>) map.get("modules");
		WebViewCookieManager.setCookie(context);
		return true;
	}

	public static void Login(Activity activity, Callback<Boolean> callback, Callback<Exception> errCallback) {
		final Context context = activity;
		// Exceptions from reLogin, including the missing-password one, go to errCallback; success
		// goes to callback with true.
		EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return reLogin(context);
			}
		}, callback, errCallback);
	}

	/** 后台静默登录；失败只记日志，结果交给 callback */
	public static void loginInBack(final Activity activity, boolean showDialog, final boolean saveCache,
			final Callback<Boolean> callback) {
		// A null message shows no progress dialog. The task catches every exception itself and
		// returns false, so the null error callback is never needed, and callback receives false
		// both for a failure and for a null result.
		EMobileTask.doAsync(activity, null, showDialog ? activity.getString(R.string.login_loading) : null,
				new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try {
							return reLogin(activity);
						} catch (Exception e) {
							Log.w(TAG, "login in back failed", e);
							return false;
						}
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						if (callback != null) {
							callback.onCallback(result != null && result);
						}
					}
				}, null);
	}

	/** 人员库还没同步过 */
	public static boolean isHResouceFirstNotLoaded() {
		// True until something stores "hr_first_loaded" as true, and also while the preferences
		// are not yet set up.
		return EMobileApplication.mPref == null || !EMobileApplication.mPref.getBoolean("hr_first_loaded", false);
	}

	/** 后台同步人员库（第一次全量），完成后给 handler 发 HRRESOURE_LOADED */
	public static void loadHrData(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// The first-load check runs inside the thread, at the moment of the sync, and
					// asks for a full sync until the first one is recorded.
					ok = EMobileHttpClientData.hrSyncData(context, isHResouceFirstNotLoaded());
				} catch (Exception e) {
					Log.w(TAG, "hr sync failed", e);
				}
				if (handler != null) {
					// arg1 is 1 when the sync reported success and 0 when it failed or threw; the
					// message is handled on the handler's own thread.
					Message msg = handler.obtainMessage(HRRESOURE_LOADED, ok ? 1 : 0, 0);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 设置页的"同步通讯录"：带等待框的全量同步 */
	public static void loadHResourceWithDialog(final Activity activity, final Handler handler, boolean cancelable,
			boolean isIncrement) {
		// The flag is inverted: isIncrement true means an incremental sync, so full is false.
		final boolean full = !isIncrement;
		EMobileTask.doAsync(activity, null, activity.getString(R.string.load_ing), new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return EMobileHttpClientData.hrSyncData(activity, full);
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				if (handler != null) {
					// Unlike loadHrData, this message carries no success flag; the result is shown
					// to the user as a toast only.
					handler.sendEmptyMessage(HRRESOURE_LOADED);
				}
				DisplayToast(activity, activity.getString(result != null && result ? R.string.synchronization_success : R.string.synchronization_failure));
			}
		}, null, cancelable, false);
	}

	/** 记一次最近浏览的人员 */
	public static void updateRecent(Map<String, String> people) {
		if (people == null || isNull(people.get("ID"))) {
			return;
		}
		try {
			String[] cols = { "ID", "mobile", "tel", "email", "Name", "DepartmentName", "SubCompanyName", "title",
					"HeaderURL", "managerName", "statusName", "PYName", "locationName" };
			// Delete-then-insert keeps at most one row per person ID, however often the same
			// person is opened.
			EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("RecentBrowse", "ID = ?", new String[] { people.get("ID") });
			Map<String, String> row = new HashMap<String, String>();
			for (String c : cols) {
				// Only the listed columns with non-null values are copied, so other keys in the
				// map are never written to the table.
				if (people.get(c) != null) {
					row.put(c, people.get(c));
				}
			}
			EM_DBHelper.getEMDBHelper().insert("RecentBrowse", row);
			// the contacts tab reloads its recent list on its next resume
			EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
		} catch (Exception e) {
			Log.w(TAG, "update recent failed", e);
		}
	}

	/**
	 * 各应用的未读数：对每个有 counturl 的应用 GET 一次（返回 {"count": n} 或数字），
	 * 写回 item.count 和 item.unread（角标），结束后通知 handler。
	 */
	public static Thread loadUnReadData(final List<MenuItem> items, final Handler handler, final boolean showZero) {
		// Runs on a new thread with no progress dialog; the Thread is returned so the caller can
		// wait for it or interrupt it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (items != null) {
					// A relative counturl is prefixed with the server address without
					// "/client.do"; a null address leaves the URL relative.
					String base = Constants.serverAdd == null ? "" : Constants.serverAdd.replace("/client.do", "");
					// The loop walks a snapshot copy, so the caller's list can be changed while
					// the requests are running; the MenuItem objects are shared, so their fields
					// change in place.
					for (MenuItem item : new ArrayList<MenuItem>(items)) {
						if (item == null || isNull(item.counturl)) {
							continue;
						}
						try {
							String url = item.counturl.startsWith("http") ? item.counturl : base + item.counturl;
							// The session key is appended with '?' or '&' depending on whether the
							// URL already has a query: "/x.jsp?a=1" becomes
							// "<base>/x.jsp?a=1&sessionkey=<key>".
							url += (url.contains("?") ? "&" : "?") + "sessionkey=" + Constants.sessionKey;
							String text = EMobileApplication.mClient.get(url);
							text = text == null ? "" : text.trim();
							String count;
							if (text.startsWith("{")) {
								// A JSON reply gives its "count" field ("" when missing); any
								// other reply is taken as the count text itself.
								count = getDataFromJson(new JSONObject(text), "count");
							} else {
								count = text;
							}
							// 应用格子的角标读的是 item.unread
							item.unread = item.count = (!showZero && "0".equals(count)) ? "" : count;
						} catch (Exception e) {
							Log.w(TAG, "unread of " + item.id + " failed: " + e);
						}
					}
				}
				if (handler != null) {
					// Sorting of the app grid is requested only when the configuration enables
					// isAppSort.
					boolean sort = Constants.config != null && Constants.config.isAppSort;
					handler.sendEmptyMessage(sort ? UPDA_UNREAD_MSG_SORT : UPDA_UNREAD_MSG);
				}
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * 打开第三方应用前取免登令牌：method=getAppToken → {loginid, stamp, token}，
	 * 写到 AppFragment 后通知 handler（GETPACKAGESUCCESS / GETPACKAGEERRO）。
	 */
	public static Thread gotoApp(final Handler handler, Activity activity) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = EMobileHttpClientData.postMethod("getAppToken");
					// The three token fields are static on AppFragment and are written before the
					// success message is sent, so the handler can read them as soon as it receives
					// that message.
					AppFragment.loginId = getDataFromJson(json, "loginid");
					AppFragment.stamp = getDataFromJson(json, "stamp");
					AppFragment.token = getDataFromJson(json, "token");
					handler.sendEmptyMessage(GETPACKAGESUCCESS);
				} catch (Exception e) {
					Log.w(TAG, "get app token failed", e);
					// Any failure, network or parsing, sends GETPACKAGEERRO; the static token
					// fields keep whatever values they had before.
					handler.sendEmptyMessage(GETPACKAGEERRO);
				}
			}
		});
		thread.start();
		return thread;
	}

	// ================= 图片 / 文件 =================

	/** 文件内容转 Base64（不换行） */
	public static String imageToBase64(String path) {
		return StringUtil.encodeBase64FileToString(path);
	}

	/** Base64 存成 cache 目录下的文件，返回路径 */
	public static String getPathFromBase64(Context context, String base64, String fileName) {
		return getPathFromBase64(context, base64, "cache", fileName);
	}

	public static String getPathFromBase64(Context context, String base64, String dirName, String fileName) {
		if (base64 == null || context == null) {
			return null;
		}
		// The app's external files directory is used when available, otherwise its internal files
		// directory; the subdirectory is created when missing.
		File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the last part of fileName is kept, so "a/b.png" and "../b.png" both land as "b.png"
		// inside dir; an existing file of that name is overwritten.
		File file = new File(dir, new File(fileName).getName());
		FileOutputStream fos = null;
		try {
			// A data URI prefix such as "data:image/png;base64," is removed before decoding;
			// invalid Base64 throws, is logged, and gives null.
			String data = base64.contains(",") && base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
			fos = new FileOutputStream(file);
			fos.write(Base64.decode(data, Base64.DEFAULT));
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.w(TAG, "save base64 failed", e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 压缩图片：边长不超过 1280，按 quality 重新存回原路径 */
	public static void resizePic(String path, int quality) {
		if (isNull(path)) {
			return;
		}
		// The picture is decoded at reduced size and written back over the original path as a
		// JPEG, whatever its earlier format; an undecodable file is left untouched.
		Bitmap bitmap = decodeScaled(path, 1280);
		if (bitmap != null) {
			saveBitmap(bitmap, path, quality);
		}
	}

	/** 把 bitmap 压成 JPEG 存到 path，返回 path */
	public static String resizePic(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		return saveBitmap(bitmap, path, 80) ? path : null;
	}

	private static Bitmap decodeScaled(String path, int maxSide) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The sample factor doubles until both sides fit. 4000×3000 with 1280: factor 1 gives
		// 4000, too big; 2 gives 2000, still too big; 4 gives 1000×750, which fits. An unreadable
		// file reports sides of -1, so the loop stops at 1 and the second decode returns null.
		while (o.outWidth / sample > maxSide || o.outHeight / sample > maxSide) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	private static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			// Missing parent directories are created so that the output stream can be opened.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			// compress returns false when encoding fails; the stream is closed in finally either
			// way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (Exception e) {
			Log.w(TAG, "save bitmap failed", e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 二维码图片 */
	public static Bitmap createQRImage(int width, int height, String text) {
		if (isNull(text)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets Chinese text be encoded; a margin of 1 keeps a one-module quiet zone
			// around the code.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The matrix is copied row by row into a row-major pixel array, index y ×
					// width + x, each module black or white; any encoding failure is logged and
					// gives null.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			Log.w(TAG, "qr failed", e);
			return null;
		}
	}

	/** 按扩展名取文件图标 */
	public static int getResoureID(String fileNameOrType) {
		String ext = fileNameOrType == null ? "" : fileNameOrType.toLowerCase();
		// Accepts a file name or a bare extension: "Report.PDF" and "pdf" both end up as "pdf".
		if (ext.contains(".")) {
			ext = getFileExtension(ext);
		}
		return getImageResIdByExtension(ext);
	}

	public static int getImageResIdByExtension(String ext) {
		if (ext == null) {
			return R.drawable.file_unknow;
		}
		ext = ext.toLowerCase();
		// HTML has its own icon; office, PDF, text and ofd files share one document icon;
		// everything else, null included, gets the unknown icon.
		if (ext.equals("html") || ext.equals("htm")) {
			return R.drawable.file_html;
		} else if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps") || ext.equals("xls")
				|| ext.equals("xlsx") || ext.equals("et") || ext.equals("ppt") || ext.equals("pptx")
				|| ext.equals("pdf") || ext.equals("txt") || ext.equals("ofd")) {
			return R.drawable.collection_doc_icon;
		}
		return R.drawable.file_unknow;
	}

	/** 应用没有图标地址时按模块取内置图标，-1 表示没有 */
	public static int getDeaalutImageResId(MenuItem item) {
		if (item == null) {
			return -1;
		}
		// The item's component is checked against the flow module ids; any other module, or a null
		// item, gives -1.
		if (isFlow(item.component)) {
			return R.drawable.work_center_tip_flow;
		}
		return -1;
	}

	// ================= 本地加密（VPN 密码） =================

	private static final String DES_KEY_PREF = "desKey";

	private static byte[] desKey() throws Exception {
		// The key is created once per installation: 8 random bytes, the DES key length, stored as
		// Base64 under "desKey". Later calls reuse it, so text encrypted here can only be
		// decrypted while that preference exists, and clearing app data makes earlier ciphertext
		// unreadable.
		String key = EMobileApplication.mPref.getString(DES_KEY_PREF, null);
		if (key == null) {
			byte[] raw = new byte[8];
			new java.security.SecureRandom().nextBytes(raw);
			key = Base64.encodeToString(raw, Base64.NO_WRAP);
			EMobileApplication.mPref.edit().putString(DES_KEY_PREF, key).commit();
		}
		return Base64.decode(key, Base64.NO_WRAP);
	}

	/** DES 加密后 Base64（密钥随机生成，存在本机设置里） */
	public static String getEncString(String text) {
		if (text == null) {
			return null;
		}
		try {
			// ECB with PKCS5 padding pads the UTF-8 bytes to a multiple of 8: 5 bytes of text
			// become 8 bytes of cipher text, which is 12 Base64 characters. A null input gives
			// null, and any failure is logged and gives null.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey())));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.w(TAG, "encrypt failed", e);
			return null;
		}
	}

	public static String getDesString(String text) {
		if (isNull(text)) {
			return "";
		}
		try {
			// Decryption needs the same stored key; blank input gives "", and a wrong key, bad
			// padding or bad Base64 is logged and gives "".
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey())));
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "decrypt failed", e);
			return "";
		}
	}

	// ================= 按名字存取的 Map（设置里） =================

	public static Map<String, String> getHashMapData(Context context, String key) {
		Map<String, String> map = new HashMap<String, String>();
		// The map is kept as JSON object text in the "mPref" preference file; a missing or
		// unparsable entry gives an empty map, and optString turns numbers or booleans into text.
		String json = context.getSharedPreferences("mPref", Context.MODE_PRIVATE).getString(key, null);
		JSONObject obj = JSonUtil.paraJsonObject(json);
		if (obj != null) {
			java.util.Iterator<String> it = obj.keys();
			while (it.hasNext()) {
				String k = it.next();
				map.put(k, obj.optString(k));
			}
		}
		return map;
	}

	public static void putHashMapData(Context context, String key, Map<String, String> map) {
		JSONObject obj = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				try {
					// put with a null value removes the key, so null values are not stored; a null
					// key throws and that entry is skipped.
					obj.put(e.getKey(), e.getValue());
				} catch (JSONException ex) {
					// key 为 null
				}
			}
		}
		// A null map stores "{}"; commit writes synchronously, so getHashMapData sees the new
		// value right away.
		context.getSharedPreferences("mPref", Context.MODE_PRIVATE).edit().putString(key, obj.toString()).commit();
	}

	// ---- sdk-infra ----

	/**
	 * 应用的下载目录(外部存储根目录下的EmobileDownLoad, 无外部存储时为应用文件目录), 不存在时创建
	 */
	public static String getEmobileDownLoadFilePath(Context context) {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory() + "/EmobileDownLoad";
		} else {
			path = context.getFilesDir().getPath() + "EmobileDownLoad";
		}
		new File(path).mkdirs();
		return path;
	}

	// ---- ca-pki-vpn ----

	/** 深信服UEM SDK 初始化(深信服VPN登录页打开时调用) */
	public static void initSanFor(Activity activity) {
		// The application context is passed so the SDK does not keep a reference to the activity.
		com.sangfor.sdk.SFUemSDK.getInstance().initSDK(activity.getApplicationContext());
	}
	// ================= 聊天 / 人员 =================

	/** 聊天连接状态回调（MessageService 连接 XMPP 时用） */
	public interface ConnectCallBack {
		/** userId: the IM id of the logged-in user ("<id>|<ryudid>") */
		void onSuccess(String userId);

		void onFail(io.rong.imlib.RongIMClient.ErrorCode errorCode);
	}

	/** 聊天服务已连上时为 true（openfire 看 XMPP 连接，否则看融云） */
	public static boolean isWeiXinConnect() {
		try {
			// In Openfire mode only the XMPP connection counts; otherwise the IM client must exist
			// and report exactly CONNECTED, so states such as connecting give false.
			if (Constants.config != null && Constants.config.isOpenfireModule) {
				return com.calvivik.view.push.xmpp.XmppConnection.isConnected();
			}
			return io.rong.imkit.RongIM.getInstance() != null && io.rong.imkit.RongIM.getInstance().getRongIMClient() != null
					&& io.rong.imkit.RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
					== io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
		} catch (Throwable e) {
			// Any failure, including errors rather than exceptions, is treated as not connected.
			return false;
		}
	}

	// ---- documents ----
	/**
	 * 上传(编辑后的) PDF 供转发：method=upload 传文件，再 method=saveimage(fileName、uploadKey)入库
	 * → {"fileId": 返回的 imagefileid, "contentLength": 文件字节数}；失败时为 null
	 */
	public static HashMap<String, String> upLoadPDF(String path) {
		try {
			File file = new File(path);
			// A path that is missing or is a directory gives null before any request.
			if (!file.isFile()) {
				return null;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uploadFileName", file.getName());
			params.put("uploadContentType", "application/pdf");
			// A fresh upload key ties the two requests together: the first reply's "upload" entry
			// returns the server-side file name and key, which the second request uses to register
			// the file.
			params.put("uploadKey", StringUtil.getUid());
			params.put("method", "upload");
			JSONObject uploaded = EMobileHttpClientData.client().uploadMediaFile(
					Constants.serverAdd + "?sessionkey=" + Constants.sessionKey, params, file);
			JSONObject o = uploaded.getJSONArray("upload").getJSONObject(0);
			// The file is registered under the logged-in contact's id ("" when none is set); a
			// reply without imagefileid gives null.
			JSONObject saved = EMobileHttpClientData.sendCommentPhotoRequest(
					Constants.contactItem == null ? "" : Constants.contactItem.id, o.getString("fileName"), o.getString("uploadKey"));
			String fileId = getDataFromJson(saved, "imagefileid");
			if (isNull(fileId)) {
				return null;
			}
			HashMap<String, String> ret = new HashMap<String, String>();
			ret.put("fileId", fileId);
			// contentLength is the size of the local file in bytes, not a value from the server.
			// Both requests run on the calling thread, and any failure gives null.
			ret.put("contentLength", String.valueOf(file.length()));
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	// ---- end documents ----

	/** 和某人单聊 */
	public static void openSingleChat(Activity activity, String userid, String name) {
		if (isNull(userid)) {
			return;
		}
		// Without a chat connection only a toast is shown and no conversation opens.
		if (!isWeiXinConnect()) {
			DisplayToast(activity, activity.getString(R.string.wexin_exception));
			return;
		}
		// The id is stripped and then given this device's suffix, so "12|old" becomes "12|" plus
		// the stored "ryudid" value.
		String targetId = getRYUserId(stripRyudid(userid));
		if (isNull(name)) {
			// A blank name is looked up locally, with "" as the fallback.
			name = getNameByRYID(targetId, "");
		}
		io.rong.imkit.RongIM.getInstance().startPrivateChat(activity, targetId, name);
	}

	/** 撤回提示消息的附加数据 {"notiType": "noti_withdraw", "withdrawId": 消息 id}（接收方按 notiType 认出撤回） */
	public static String setJsonStr(String sendId) {
		JSONObject json = new JSONObject();
		try {
			json.put("notiType", "noti_withdraw");
			json.put("withdrawId", sendId);
		} catch (JSONException e) {
			// 不会发生
		}
		return json.toString();
	}

	/** 讨论组成员（融云 id）去掉创建者后换成人员 id */
	public static List<String> getMemberUserIds(List<String> memberIds, String creatorId) {
		List<String> ids = new ArrayList<String>();
		if (memberIds == null) {
			return ids;
		}
		for (String m : memberIds) {
			// The creator is compared in full IM form before stripping, so creatorId has to be in
			// the same "id|suffix" form: members ["12|a", "34|a"] with creator "12|a" give ["34"].
			if (m != null && !m.equals(creatorId)) {
				ids.add(stripRyudid(m));
			}
		}
		return ids;
	}

	/** 用本地人员库的最新姓名、头像、状态覆盖列表里的人员；dropMissing 时去掉库里没有的人 */
	public static ArrayList<Map<String, String>> getNewUserInfoData(ArrayList<Map<String, String>> list, boolean dropMissing) {
		ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (list == null) {
			return result;
		}
		for (Map<String, String> item : list) {
			if (item == null) {
				continue;
			}
			// An entry without an ID counts as missing from the table.
			Map<String, String> db = isNull(item.get("ID")) ? null : SQLTransaction.getInstance().queryMemberByID(item.get("ID"));
			if (db == null) {
				if (!dropMissing) {
					// Kept entries are the original map objects, while matched entries are new
					// copies, so the caller's maps are never changed.
					result.add(item);
				}
				continue;
			}
			Map<String, String> copy = new HashMap<String, String>(item);
			for (Map.Entry<String, String> e : db.entrySet()) {
				// Only non-null values from the table overwrite the item's values; keys missing
				// from the table keep the item's values.
				if (e.getValue() != null) {
					copy.put(e.getKey(), e.getValue());
				}
			}
			result.add(copy);
		}
		return result;
	}

	/** 打开（别人的）名片：服务器地址 + 人员 id */
	public static void openPersonCard(Activity activity, String serverAdd, String userid, String name) {
		openAddress(activity, userid);
	}

	/** 名片页：标题栏、本地库里的头像地址与服务器上的不同就更新库 */
	public static void refreshUserinfo(final String userName, final String userId,
			final com.calvivik.view.AsynImage.cache.ImageLoader imageLoader, final String headerURL) {
		if (isNull(userId) || isNull(headerURL)) {
			return;
		}
		String local = SQLTransaction.getInstance().queryFaceUrlByID(userId);
		// When the server URL differs from the stored one, the table is updated and the
		// memory-cache entry for that URL is removed, so the next load fetches it again.
		if (!headerURL.equals(local)) {
			SQLTransaction.getInstance().updataFaceImgByID(userId, headerURL);
			if (imageLoader != null) {
				imageLoader.getMemoryCache().remove(headerURL);
			}
		}
	}

	/** 在指定库上执行查询，结果每行一个 Map */
	public static ArrayList<Map<String, String>> queryBySql(String sql, android.database.sqlite.SQLiteDatabase db) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (db == null || sql == null) {
			return list;
		}
		android.database.Cursor cursor = null;
		try {
			// The SQL text runs exactly as given, without bound arguments.
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as a string keyed by its column name; if a query fails,
					// the error is logged and the rows read so far are returned.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} catch (Exception e) {
			Log.w(TAG, "query failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** XMPP 回包（JSON 文本或 Map）转成 Map */
	public static Map<String, String> getXmppCallbackData(Object o) {
		Map<String, String> map = new HashMap<String, String>();
		if (o == null) {
			return map;
		}
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				// Keys and values of a Map input are turned into text with String.valueOf, and
				// null values become "".
				map.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
			return map;
		}
		// Anything else is parsed from its toString text; text that is not a JSON object gives an
		// empty map.
		JSONObject json = JSonUtil.paraJsonObject(o.toString());
		if (json != null) {
			java.util.Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				// JSON null becomes ""; nested objects and arrays come out as their JSON text.
				map.put(k, json.isNull(k) ? "" : String.valueOf(json.opt(k)));
			}
		}
		return map;
	}

	/** 地图实例：打开会话前准备、退出时释放（本应用不常驻地图，故只清状态） */
	private static boolean mapInstanceCreated = false;

	public static void createMapInstance() {
		mapInstanceCreated = true;
	}

	public static void ClearMapInstance() {
		mapInstanceCreated = false;
	}

	// ================= 模块 / 页面 =================

	private static String scopeOfComponent(String component) {
		if (EMobileApplication.navItems == null) {
			return "";
		}
		// Linear search over the module list that reLogin loads; the first module with that
		// component wins, and a missing list gives "".
		for (MenuItem item : EMobileApplication.navItems) {
			if (item != null && component.equals(item.component)) {
				return item.scope == null ? "" : item.scope;
			}
		}
		return "";
	}

	private static boolean hasComponent(String component) {
		if (EMobileApplication.navItems == null) {
			return false;
		}
		// Same search as scopeOfComponent, but only reports whether a module with that component
		// exists.
		for (MenuItem item : EMobileApplication.navItems) {
			if (item != null && component.equals(item.component)) {
				return true;
			}
		}
		return false;
	}

	/** 有日程模块（component 4） */
	public static boolean isExsitsSchedule() {
		return hasComponent("4");
	}

	/** 有微博模块（component 11） */
	public static boolean hasWeibo() {
		return hasComponent("11");
	}

	/** 有 DING 模块（component -1002，代码里的 "Bing" 即"钉"）：聊天长按"钉"、名片上的"钉一下" */
	public static boolean hasBing() {
		return hasComponent("-1002");
	}

	public static String getBlogScpoeid() {
		return scopeOfComponent("11");
	}

	/** 打开微博"我的关注" */
	public static void openMyAttention(Activity activity, String moduleid, String scopeid) {
		Intent intent = new Intent(activity, com.calvivik.view.blog.BlogMyAttentionActivty.class);
		intent.putExtra("moduleid", moduleid);
		intent.putExtra("scopeid", scopeid);
		activity.startActivity(intent);
	}

	/** 打开一条日程（按 id 加载） */
	public static void openAnSchudual(Activity activity, String detailid, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		// A caller's intent keeps its extras, but its target class is replaced and the three
		// extras below are set on it.
		intent.setClass(activity, com.calvivik.view.AddCalActivity.class);
		intent.putExtra("shouldLoadData", true);
		intent.putExtra("detailid", detailid);
		// The schedule module's scope comes from the module list and is "" when that module is
		// absent.
		intent.putExtra("scopeid", scopeOfComponent("4"));
		activity.startActivity(intent);
	}

	/** 日程接口返回的一条日程转成表 SCHEDULEDATA 的一行 */
	public static Map<String, String> getCalToMap(JSONObject obj) {
		Map<String, String> map = new HashMap<String, String>();
		if (obj == null) {
			return map;
		}
		String[] cols = { "id", "mid", "eid", "title", "location", "notes", "lastmodified", "creatorid", "creator",
				"createdate", "alarmway", "alarmdates", "touser", "alarmtype", "scheduletype", "alarmstart", "alarmend",
				"canFinish", "canEdit", "calId", "startdate", "enddate", "urgentlevel" };
		for (String c : cols) {
			// Only the keys present in the object are copied, HTML-decoded; a JSON null becomes
			// "".
			if (obj.has(c)) {
				map.put(c, getDataFromJson(obj, c, true));
			}
		}
		return map;
	}

	/** 微搜类型的图标 */
	public static int getWeiSouIconByType(String type) {
		return R.drawable.work_center_search;
	}

	/** 服务端地址里的 "&amp;amp;" 还原 */
	public static String transformUrl(String url) {
		// Decodes one level only: "a=1&amp;b=2" gives "a=1&b=2", while "&amp;amp;" gives "&amp;".
		return url == null ? "" : url.replace("&amp;", "&");
	}

	/** 写进 JSON / 表单前转义 HTML 特殊字符 */
	public static String transferredString(String text) {
		if (text == null) {
			return "";
		}
		// '&' is escaped first so that the entities added afterwards are not escaped a second
		// time: "<a&b>" gives "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** 文件名对应的 MIME 类型，不认识时为 "" */
	public static String fileType(String fileName) {
		String ext = getFileExtension(fileName);
		if (ext.length() == 0) {
			return "";
		}
		// The system table is asked first; wps, et and ofd get fixed types only when the system
		// does not know them, and an unknown extension gives "".
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null) {
			if ("wps".equals(ext)) {
				mime = "application/msword";
			} else if ("et".equals(ext)) {
				mime = "application/vnd.ms-excel";
			} else if ("ofd".equals(ext)) {
				mime = "application/ofd";
			}
		}
		return mime == null ? "" : mime;
	}

	// ================= 文本里的链接 / 图片 =================

	private static final Pattern URL_PATTERN = Pattern.compile("(https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)");

	/** 文本里的第一个网址 */
	public static String getUrlfromString(String text) {
		if (text == null) {
			return "";
		}
		// Only http and https links are found, and the match stops at the first character outside
		// the allowed set, such as a space or a Chinese character.
		Matcher m = URL_PATTERN.matcher(text);
		return m.find() ? m.group(1) : "";
	}

	/** 取文本里第一个网址的页面 HTML（在后台线程调用） */
	public static String getHTML(String text) {
		String url = getUrlfromString(text);
		if (isNull(url)) {
			return "";
		}
		try {
			// The request runs on the calling thread; a failure or a null reply gives "".
			String html = EMobileApplication.mClient.get(url);
			return html == null ? "" : html;
		} catch (Exception e) {
			Log.w(TAG, "get html failed: " + e);
			return "";
		}
	}

	/** HTML 里的 &lt;img ...&gt; 标签 */
	public static List<String> getImageUrl(String html) {
		List<String> list = new ArrayList<String>();
		if (html == null) {
			return list;
		}
		// Matches from "<img" to the first '>', ignoring case; the word boundary keeps tags such
		// as "<imgx" out.
		Matcher m = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	/** &lt;img&gt; 标签里的 src */
	public static List<String> getImageSrc(List<String> imgTags) {
		List<String> list = new ArrayList<String>();
		if (imgTags == null) {
			return list;
		}
		// The src value may be in double quotes, single quotes or none, and ends at a quote,
		// whitespace or '>'; tags without src are skipped, so the result can be shorter than the
		// input.
		Pattern p = Pattern.compile("src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
		for (String tag : imgTags) {
			Matcher m = p.matcher(tag);
			if (m.find()) {
				list.add(m.group(1));
			}
		}
		return list;
	}

	/**
	 * 图片里识别出的二维码内容（调用方已解码）：与扫一扫的结果一样交给 WorkCenterQRScanActvitiy 处理
	 * （电脑端登录、插件页面、名片、其他文字）。
	 */
	public static void findQRcode(final Activity activity, final String text) {
		if (activity == null || isNull(text)) {
			return;
		}
		Intent intent = new Intent(activity, com.calvivik.view.WorkCenterQRScanActvitiy.class);
		// The text is handed over in the "qr" extra for the scan page to handle.
		intent.putExtra("qr", text);
		activity.startActivity(intent);
	}

	/** 返回键上显示未读数 */
	public static void setUnReadUI(int unReadCount, TextView backView, Context context) {
		if (backView == null) {
			return;
		}
		// Zero or a negative count shows only "返回"; counts above 99 are capped, so 150 shows
		// "返回(99+)".
		if (unReadCount <= 0) {
			backView.setText("返回");
		} else {
			backView.setText("返回" + "(" + (unReadCount > 99 ? "99+" : String.valueOf(unReadCount)) + ")");
		}
	}
	// ================= 在线状态 / 日程 =================

	private static final Map<String, Constants.onlineStatusType> onlineStatus = new java.util.concurrent.ConcurrentHashMap<String, Constants.onlineStatusType>();

	/** 某人最近一次收到的在线状态，没有时为 null */
	public static Constants.onlineStatusType getOnlineStatus(String userid) {
		// Keys are stripped ids, so "12|x" and "12" find the same entry. The map is concurrent so
		// the status callback can write while other threads read, and it is never cleared, so the
		// last known state is kept until a new one arrives.
		return userid == null ? null : onlineStatus.get(stripRyudid(userid));
	}

	/**
	 * 记下服务器推来的在线状态：数组里每个对象的 onlineUsers / offlineUsers / awayUsers / busyUsers
	 * 是人员 id 列表。
	 */
	public static void initOnlineStatusData(JSONArray array) {
		if (array == null) {
			return;
		}
		String[] keys = { "onlineUsers", "offlineUsers", "awayUsers", "busyUsers" };
		Constants.onlineStatusType[] types = { Constants.onlineStatusType.ONLINE, Constants.onlineStatusType.OFFLINE,
				Constants.onlineStatusType.AWAY, Constants.onlineStatusType.BUSY };
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			for (int k = 0; k < keys.length; k++) {
				JSONArray ids = obj.optJSONArray(keys[k]);
				if (ids == null) {
					// A key may also carry a comma-separated string instead of an array:
					// "onlineUsers": "1, 2" gives ids "1" and "2".
					String text = obj.optString(keys[k], "");
					if (text.length() > 0) {
						ids = new JSONArray();
						for (String id : text.split(",")) {
							ids.put(id.trim());
						}
					}
				}
				if (ids == null) {
					continue;
				}
				for (int j = 0; j < ids.length(); j++) {
					String id = ids.optString(j, "");
					if (id.length() > 0) {
						// A later key or a later object overwrites an earlier status for the same
						// id; the keys are applied in the order online, offline, away, busy, and
						// empty ids are skipped.
						onlineStatus.put(stripRyudid(id), types[k]);
					}
				}
			}
		}
	}

	/** 向 XMPP 服务查询这些人的在线状态，回包由 initOnlineStatusData 记下 */
	public static void getUserOnlineStatus(List<String> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return;
		}
		com.calvivik.view.push.xmpp.XmppClient.getInstance().getUserOnLineStatus(userIds,
				new com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack() {
					@Override
					public void onScuccess(String messageId, Object bean) {
						String text = bean == null ? "" : bean.toString().trim();
						try {
							// The reply may be a JSON array or a single object, which is wrapped
							// into an array; text that is neither is logged and ignored.
							initOnlineStatusData(text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text)));
						} catch (JSONException e) {
							Log.w(TAG, "bad online status: " + text);
						}
					}

					@Override
					public void onFailed(String messageId, Object bean) {
						Log.w(TAG, "online status failed: " + bean);
					}
				});
	}

	/** 刷新某个日程模块在这段时间里的本地日程数据 */
	public static boolean updateSchduleDate(Context context, String scope, String fromdate, String enddate) {
		return CalUtil.updateSchduleDate(scope, fromdate, enddate);
	}

	// ---- contacts / workflow ----

	/** 打开人员名片（通讯录行的 ContactItem） */
	public static void openAddress(Context context, com.calvivik.view.bean.ContactItem item) {
		if (item != null) {
			openAddress(context, item.id);
		}
	}

	/** 拨号，调用方只有 Context 时（不是 Activity 就另起任务栈） */
	public static void callTel(Context context, String number, String emptyMsg) {
		if (context instanceof Activity) {
			// An Activity goes to the Activity overload; any other context needs NEW_TASK to start
			// the dialer.
			callTel((Activity) context, number, emptyMsg);
			return;
		}
		if (isNull(number)) {
			DisplayToast(context, emptyMsg);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isExistIntentCanResponse(intent, context)) {
			context.startActivity(intent);
		}
	}

	/** 发短信，调用方只有 Context 时 */
	public static void sendMsg(Context context, String number, String emptyMsg) {
		if (context instanceof Activity) {
			sendMsg((Activity) context, number, emptyMsg);
			return;
		}
		if (isNull(number)) {
			DisplayToast(context, emptyMsg);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isExistIntentCanResponse(intent, context)) {
			context.startActivity(intent);
		}
	}

	/**
	 * 以这些人员建讨论组并打开（名称为空时用前几个人的姓名）；自己是创建者，不在列表里也会在组里。
	 */
	public static void createDiscussion(Activity activity, String name, ArrayList<Map<String, String>> people) {
		if (people == null || people.isEmpty()) {
			return;
		}
		List<String> targetIds = new ArrayList<String>();
		StringBuilder names = new StringBuilder();
		String myId = Constants.contactItem == null ? null : Constants.contactItem.id;
		for (Map<String, String> person : people) {
			String id = person.get("ID");
			// Entries without an ID, and the logged-in user, are skipped; the IM client adds the
			// creator to the group anyway.
			if (isNull(id) || id.equals(myId)) {
				continue;
			}
			targetIds.add(getRYUserId(stripRyudid(id)));
			// The length test comes before appending, so the default name can go past 20
			// characters: 18 characters plus "、" and a three-character name make 22.
			if (names.length() < 20 && !isNull(person.get("Name"))) {
				names.append(names.length() > 0 ? "、" : "").append(person.get("Name"));
			}
		}
		// If nobody is left after the filtering, no discussion is created.
		if (targetIds.isEmpty()) {
			return;
		}
		io.rong.imkit.RongIM.getInstance().createDiscussionChat(activity, targetIds,
				isNull(name) ? names.toString() : name);
	}

	/**
	 * 选人确认后：从“发起群聊”（pref fromWXMainActivity）进来的，用选中的人（按选择顺序）建讨论组，
	 * 清掉选择和这个标记；其他情况选择留给打开选人页的界面读取，这里不做事。
	 */
	public static void createGroup(Activity activity) {
		if (!EMobileApplication.mPref.getBoolean("fromWXMainActivity", false)) {
			return;
		}
		ArrayList<Map<String, String>> selected = SQLTransaction.getInstance().selectedList("SelectedOrder");
		// The flag and the selection are cleared before the empty check, so an empty or cancelled
		// pick leaves nothing behind for the next time the picker opens.
		EMobileApplication.mPref.edit().putBoolean("fromWXMainActivity", false).commit();
		SQLTransaction.getInstance().resetPeopleUnseletect();
		if (selected == null || selected.isEmpty()) {
			DisplayToast(activity, activity.getString(R.string.no_selected_people));
			return;
		}
		createDiscussion(activity, null, selected);
	}
	// ---- end contacts / workflow ----

	// ---- messaging ----

	/** 当前用户的聊天 id：<id>|<ryudid> */
	private static String myChatId() {
		String ryudid = EMobileApplication.mPref == null ? "" : EMobileApplication.mPref.getString("ryudid", "");
		// Built the same way as getRYUserId, because it is compared with sender ids and removed
		// from member lists and must match them exactly.
		return (Constants.contactItem == null ? "" : Constants.contactItem.id) + "|" + ryudid;
	}

	/**
	 * 发送一张图片：本地文件做成缩略图（长边 240 像素），以 ImageMessage 发出（isFull 为原图）。
	 * 文件不存在或发送没有开始时返回 false。
	 */
	public static boolean sendImageMessage(String path, io.rong.imlib.model.Conversation.ConversationType type, String targetId,
			Activity activity, boolean isFull) {
		if (isNull(path) || type == null || isNull(targetId)) {
			return false;
		}
		java.io.File file = new java.io.File(path);
		if (!file.exists()) {
			return false;
		}
		Uri localUri = Uri.fromFile(file);
		Uri thumUri = localUri;
		try {
			android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(path, bounds);
			// Only the bounds are read first, so the sample factor is known before the whole
			// picture is decoded.
			int longSide = Math.max(bounds.outWidth, bounds.outHeight);
			android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
			// The factor is the long side divided by 240, at least 1: a 4000-pixel side gives 16
			// and a thumbnail about 250 pixels long. Pictures under 480 pixels are decoded at full
			// size.
			opts.inSampleSize = Math.max(1, longSide / 240);
			android.graphics.Bitmap thumb = android.graphics.BitmapFactory.decodeFile(path, opts);
			if (thumb != null && activity != null) {
				// The thumbnail goes into the cache directory, with the current time in its name
				// so that repeated sends of one file do not overwrite each other.
				java.io.File thumbFile = new java.io.File(activity.getCacheDir(), "thumb_" + System.currentTimeMillis() + "_" + file.getName() + ".jpg");
				java.io.FileOutputStream out = new java.io.FileOutputStream(thumbFile);
				try {
					thumb.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
				thumUri = Uri.fromFile(thumbFile);
			}
		} catch (Exception e) {
			// Any failure while making the thumbnail uses the original file as the thumbnail as
			// well.
			thumUri = localUri;
		}
		io.rong.message.ImageMessage content = io.rong.message.ImageMessage.obtain(thumUri, localUri, isFull);
		// True only when the IM client returned a message object, which means sending started, not
		// that it was delivered.
		return io.rong.imkit.RongIM.getInstance().sendMessage(type, targetId, content, "[图片]", null, null) != null;
	}

	/** 依次发送多张图片；全部开始发送时返回 true。 */
	public static boolean sendImageMessage(List<String> paths, io.rong.imlib.model.Conversation.ConversationType type, String targetId,
			Activity activity, boolean isFull) {
		boolean all = paths != null && !paths.isEmpty();
		if (paths != null) {
			for (String path : paths) {
				// &= does not short-circuit, so every path is still tried after one fails; a null
				// or empty list gives false.
				all &= sendImageMessage(path, type, targetId, activity, isFull);
			}
		}
		return all;
	}

	private static java.util.List<String> jsonIds(String json) {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		if (isNull(json)) {
			return ids;
		}
		try {
			// Accepts a JSON array such as ["1|a","2|a"] or, when the text is not JSON, a comma
			// list such as "1|a, 2|a"; blank parts of the list are dropped.
			org.json.JSONArray array = new org.json.JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.optString(i));
			}
		} catch (Exception e) {
			for (String id : json.split(",")) {
				if (!isNull(id)) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	/**
	 * 发出的消息的已读状态（MsgReadStatus 表，按 msg_only_uuid）：单聊为“已读 / 未读”，讨论组为“N人未读 / 全部已读”。
	 * 没有消息 uuid 时不显示。
	 */
	public static void setSendMsgReadStatus(Context context, TextView tv, String msgUuid,
			io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
		if (tv == null) {
			return;
		}
		if (isNull(msgUuid)) {
			tv.setVisibility(View.GONE);
			return;
		}
		java.util.List<String> readers = new java.util.ArrayList<String>();
		java.util.List<String> receivers = new java.util.ArrayList<String>();
		android.database.Cursor c = null;
		try {
			c = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
					"select has_read_user_ids, msg_reciver_ids from MsgReadStatus where msg_only_uuid=?", new String[]{msgUuid});
			if (c.moveToFirst()) {
				readers = jsonIds(c.getString(0));
				receivers = jsonIds(c.getString(1));
			}
		} catch (Exception e) {
			// A failed query clears the readers found so far, so the message is shown as not read.
			readers.clear();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		tv.setVisibility(View.VISIBLE);
		boolean allRead;
		if (type == io.rong.imlib.model.Conversation.ConversationType.DISCUSSION) {
			int unread = 0;
			for (String id : receivers) {
				// Receivers not among the readers are counted: receivers [a, b, c] with readers
				// [a] give "2人未读".
				if (!readers.contains(id)) {
					unread++;
				}
			}
			// "全部已读" needs at least one receiver; when no row exists the receiver list is empty
			// and the text is "未读".
			allRead = unread == 0 && !receivers.isEmpty();
			tv.setText(allRead ? "全部已读" : (receivers.isEmpty() ? "未读" : unread + "人未读"));
		} else {
			// In a private chat any reader at all counts as read.
			allRead = !readers.isEmpty();
			tv.setText(allRead ? "已读" : "未读");
		}
		// Read messages are grey and unread ones blue.
		tv.setTextColor(allRead ? android.graphics.Color.GRAY : android.graphics.Color.parseColor("#2c8ded"));
	}

	/** 同上；密聊消息另外显示左右两侧的时间标签，普通消息隐藏它们。 */
	public static void setSendMsgReadStatusContainsMiliao(io.rong.imlib.model.MessageContent content, Context context, TextView tv,
			String msgUuid, io.rong.imlib.model.Conversation.ConversationType type, String targetId, boolean isPrivate,
			TextView rightTime, TextView leftTime, int messageId) {
		setSendMsgReadStatus(context, tv, msgUuid, type, targetId);
		// Called for a message this user sent, so only the right-side time label can show.
		showMiliaoTime(rightTime, leftTime, isPrivate, true);
	}

	private static void showMiliaoTime(TextView rightTime, TextView leftTime, boolean isPrivate, boolean sent) {
		if (rightTime != null) {
			// Only private messages show a time label: the right one for sent messages, the left
			// one for received ones; ordinary messages hide both.
			rightTime.setVisibility(isPrivate && sent ? View.VISIBLE : View.GONE);
		}
		if (leftTime != null) {
			leftTime.setVisibility(isPrivate && !sent ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 收到的消息被看到：第一次时记入 ReciverMsgStatus，报给服务器（client.do?method=setmsgread，msg_id、userid），
	 * 并给发送人回一条 FW:CountMsg（content 为消息 uuid，extra 为 {"msg_id": uuid, "readerId": 当前用户}）。
	 */
	public static void checkReciveMsgReadStatus(String msgUuid, String senderId) {
		if (isNull(msgUuid) || isNull(senderId) || Constants.contactItem == null) {
			return;
		}
		String me = myChatId();
		// The user's own messages are skipped, comparing against the full "id|suffix" form.
		if (senderId.equals(me)) {
			return;
		}
		android.database.sqlite.SQLiteDatabase db = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase();
		android.database.Cursor c = null;
		try {
			c = db.rawQuery("select count(*) from ReciverMsgStatus where Reciver_Msg_UUID=?", new String[]{msgUuid});
			// A row in ReciverMsgStatus means this message was already reported, so the receipt
			// goes out at most once per message on this device; a failed check sends nothing.
			if (c.moveToFirst() && c.getInt(0) > 0) {
				return;
			}
		} catch (Exception e) {
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("Read_User_id", me);
		v.put("Reciver_Msg_UUID", msgUuid);
		// The row is written before anything is sent, so a second call while the receipt is on its
		// way stops at the check above.
		db.insert("ReciverMsgStatus", null, v);
		com.calvivik.view.rongmessage.MsgStatusTagMessage tag = new com.calvivik.view.rongmessage.MsgStatusTagMessage();
		tag.setContent(msgUuid);
		try {
			org.json.JSONObject extra = new org.json.JSONObject();
			extra.put("msg_id", msgUuid);
			extra.put("readerId", me);
			tag.setExtra(extra.toString());
		} catch (Exception ignored) {
		}
		// The receipt always goes to the sender as a private message, even for a message read in a
		// discussion.
		io.rong.imkit.RongIM.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, senderId, tag, null, null, null);
		// The server keeps who read what (getMsgReadIdsFromWeb reads it back on the sender's side).
		final String reader = Constants.contactItem.id;
		final String msgId = msgUuid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server report runs on its own thread and sends the plain user id, while
					// the IM receipt carries the full chat id; a failure is only printed.
					com.calvivik.view.http.EMobileHttpClientData.postMethod("setmsgread",
							new org.apache.http.message.BasicNameValuePair("msg_id", msgId),
							new org.apache.http.message.BasicNameValuePair("userid", reader));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "msg-read").start();
	}

	/** 同上；密聊消息另外显示接收侧的时间标签。 */
	public static void checkReciveMsgReadStatusContainsMiliao(io.rong.imlib.model.MessageContent content, String msgUuid, String senderId,
			TextView rightTime, TextView leftTime, boolean isPrivate, int messageId) {
		checkReciveMsgReadStatus(msgUuid, senderId);
		// Called for a received message, so only the left-side time label can show.
		showMiliaoTime(rightTime, leftTime, isPrivate, false);
	}

	/**
	 * 讨论组通知的文字（type 1 加人、2 退出、3 改名、4 移除、5 设置邀请）。
	 */
	public static String getDiscussionNotifyMessageContent(Context context, io.rong.message.DiscussionNotificationMessage msg) {
		if (msg == null) {
			return "";
		}
		String operator = getUserNameByRYID(msg.getOperator());
		String extension = msg.getExtension() == null ? "" : msg.getExtension();
		StringBuilder names = new StringBuilder();
		// The extension holds a comma list of IM ids for types 1 and 4, each turned into a name:
		// "12|a,34|a" gives "A、B", with the raw id when a name is unknown.
		for (String id : extension.split(",")) {
			if (!isNull(id)) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(getUserNameByRYID(id.trim()));
			}
		}
		switch (msg.getType()) {
			case 1:
				return operator + " 邀请 " + names + " 加入了讨论组";
			case 2:
				return operator + " 退出了讨论组";
			case 3:
				// For type 3 the extension is the new name itself; for type 5, "1" means invites
				// were closed and any other value means they were opened.
				return operator + " 修改讨论组名称为 " + extension;
			case 4:
				return operator + " 将 " + names + " 移出了讨论组";
			case 5:
				return operator + ("1".equals(extension) ? " 关闭了成员邀请" : " 开放了成员邀请");
			default:
				return "";
		}
	}

	/** 从搜索结果打开会话。sendTime 为要看的消息的发送时间，会话从那里起的消息放在 searchMsgs 里。 */
	public static void openConversation(Activity activity, String targetId, io.rong.imlib.model.Conversation.ConversationType type,
			String title, String sendTime) {
		if (activity == null || isNull(targetId) || type == null) {
			return;
		}
		// Only in Openfire mode, and only with a send time, is the global searchMsgs list
		// replaced: the old list is cleared first and the new one takes its place. Otherwise
		// searchMsgs is left as it was.
		if (!isNull(sendTime) && Constants.config != null && Constants.config.isOpenfireModule) {
			List<io.rong.imlib.model.Message> msgs = com.calvivik.view.sqlite.MessageDatabaseManager.getInstance().getMessageAfterId(targetId, sendTime);
			if (EMobileApplication.searchMsgs != null) {
				EMobileApplication.searchMsgs.clear();
			}
			EMobileApplication.searchMsgs = msgs;
		}
		io.rong.imkit.RongIM.getInstance().startConversation(activity, type, targetId, title);
	}

	/**
	 * 抖一抖：给当前单聊发一条抖动消息（ConversationActivity 的发送监听给它补 msg_id / receiverids），
	 * 本机振动，聊天界面左右晃动。
	 */
	public static void startShakeConversation(Activity activity) {
		if (activity == null) {
			return;
		}
		// The shake message is sent only from a conversation page that was opened with a data uri;
		// the conversation type comes from the uri's last path segment in upper case, so "private"
		// gives PRIVATE.
		if (activity instanceof com.calvivik.view.ConversationActivity && activity.getIntent().getData() != null) {
			String targetId = ((com.calvivik.view.ConversationActivity) activity).getTargetId();
			io.rong.imlib.model.Conversation.ConversationType type = io.rong.imlib.model.Conversation.ConversationType.valueOf(
					activity.getIntent().getData().getLastPathSegment().toUpperCase(java.util.Locale.getDefault()));
			if (!isNull(targetId)) {
				io.rong.imkit.RongIM.getInstance().sendMessage(type, targetId,
						com.calvivik.view.rongmessage.ShakeMessage.obtain(activity.getString(R.string.shake), "{}"),
						activity.getString(R.string.shake), null, null);
			}
		}
		try {
			android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Pattern: no delay, vibrate 300 ms, pause 150 ms, vibrate 300 ms; -1 means it
				// does not repeat.
				vibrator.vibrate(new long[]{0, 300, 150, 300}, -1);
			}
		} catch (Exception ignored) {
		}
		View root = activity.findViewById(android.R.id.content);
		// A 40-pixel horizontal swing of 60 ms, repeated 7 times in reverse, makes 8 passes, about
		// 480 ms, ending where it began.
		android.view.animation.TranslateAnimation shake = new android.view.animation.TranslateAnimation(-20, 20, 0, 0);
		shake.setDuration(60);
		shake.setRepeatCount(7);
		shake.setRepeatMode(android.view.animation.Animation.REVERSE);
		root.startAnimation(shake);
	}
	// ---- end messaging ----

	// ---- messaging: 收藏 ----
	// Favourites live on the server: /mobile/plugin/social/FavOperation.jsp (action=add|query|search|delete|
	// important) and /mobile/plugin/social/FavDirOperation.jsp (action=query|add|move), all answering JSON.

	private static String socialPage(String page) {
		String add = Constants.serverAdd == null ? "" : Constants.serverAdd;
		int i = add.indexOf("/client.do");
		// Everything before "/client.do" is kept and the plugin path appended; without
		// "/client.do" the whole address is used, and a null address gives a relative path.
		return (i >= 0 ? add.substring(0, i) : add) + "/mobile/plugin/social/" + page;
	}

	private static org.json.JSONObject favPost(String page, Map<String, String> params) throws Exception {
		java.util.List<org.apache.http.NameValuePair> pairs = new java.util.ArrayList<org.apache.http.NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Null values are sent as ""; the session key is always added, as "" when there is
			// none.
			pairs.add(new org.apache.http.message.BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
		}
		pairs.add(new org.apache.http.message.BasicNameValuePair("sessionkey", Constants.sessionKey == null ? "" : Constants.sessionKey));
		org.json.JSONObject json = EMobileApplication.mClient.postAndGetJson(socialPage(page),
				pairs.toArray(new org.apache.http.NameValuePair[pairs.size()]));
		// A null reply becomes an empty object, so isTrue on it gives false.
		return json == null ? new org.json.JSONObject() : json;
	}

	private static boolean isTrue(org.json.JSONObject json) {
		String r = json.optString("result", "");
		// Accepts "true", "1" or "success", and optString turns a JSON boolean true or number 1
		// into those texts; anything else, a missing key included, is false.
		return "true".equals(r) || "1".equals(r) || "success".equals(r);
	}

	/** 收藏一条消息：map 为收藏字段（content、favid、favtype、msgobjname、senderid、sendtime、extra ...）。 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static boolean UpCollectionMsgData(Map mapData, String userid) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (mapData != null) {
			for (Object o : mapData.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// Every entry is sent as text, with null values as "".
				params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		}
		// action and userid are set last, so they override any keys of the same name in mapData.
		params.put("action", "add");
		params.put("userid", userid);
		return isTrue(favPost("FavOperation.jsp", params));
	}

	/** 收藏列表的一页 → {"list": [MsgCollectionBean 字段]} */
	public static java.util.ArrayList<com.calvivik.view.bean.MsgCollectionBean> requestCollectionMsg(String userid, String pageIndex, String pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "query");
		params.put("userid", userid);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		org.json.JSONArray list;
		try {
			list = favPost("FavOperation.jsp", params).optJSONArray("list");
		} catch (Exception e) {
			// Any failure gives an empty list rather than an exception, unlike
			// SearchCollectionMsg, which passes its exceptions on.
			list = null;
		}
		return com.calvivik.view.http.EMobileHttpClientData.toBeans(list == null ? new org.json.JSONArray() : list,
				com.calvivik.view.bean.MsgCollectionBean.class);
	}

	/** 按关键字、类型、重要等级、目录搜索收藏（不分页）。 */
	public static java.util.ArrayList<com.calvivik.view.bean.MsgCollectionBean> SearchCollectionMsg(String userid, String key, String type,
			String importantLevel, String location) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "search");
		params.put("userid", userid);
		params.put("key", key);
		params.put("msgtype", type);
		params.put("important", importantLevel);
		params.put("location", location);
		org.json.JSONArray list = favPost("FavOperation.jsp", params).optJSONArray("list");
		return com.calvivik.view.http.EMobileHttpClientData.toBeans(list == null ? new org.json.JSONArray() : list,
				com.calvivik.view.bean.MsgCollectionBean.class);
	}

	public static Boolean deleteCollectMsg(String id) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "delete");
		params.put("id", id);
		return isTrue(favPost("FavOperation.jsp", params));
	}

	public static Boolean editImportantLevel(String id, String level) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "important");
		params.put("id", id);
		params.put("important", level);
		return isTrue(favPost("FavOperation.jsp", params));
	}

	/** 新建收藏目录 → {value（目录 id）, name}；没建成时为空 Map。 */
	public static HashMap<String, String> addCollectionFile(String name) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "add");
		params.put("name", name);
		org.json.JSONObject json = favPost("FavDirOperation.jsp", params);
		HashMap<String, String> result = new HashMap<String, String>();
		// Only a successful reply with a non-blank id fills the map; the name falls back to the
		// one asked for.
		if (isTrue(json) && !isNull(json.optString("id", null))) {
			result.put("value", json.optString("id"));
			result.put("name", json.optString("name", name));
		}
		return result;
	}

	/** 把收藏移到目录 dirId。 */
	public static Boolean MoveMsgLocation(java.util.ArrayList<String> ids, String dirId) throws Exception {
		// The ids are sent as one comma list: ["a", "b"] becomes "a,b", and an empty list sends
		// "".
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "move");
		params.put("ids", sb.toString());
		params.put("dirid", dirId);
		return isTrue(favPost("FavDirOperation.jsp", params));
	}

	/** 位置消息的地图截图（base64）写成缓存文件，返回文件路径。 */
	public static String getLocationPathFromBase64(Activity activity, String base64, String fileName) {
		// Stored by getPathFromBase64 in the "cache" subdirectory as "location_<fileName>.png".
		return getPathFromBase64(activity, base64, "location_" + fileName + ".png");
	}
	// ---- end messaging: 收藏 ----

	// ---- messaging: 分享 / 转发 / 成员 ----

	/**
	 * 分享公文（permissionType "1"）或流程（"0"）前，给接收人开阅读权限：client.do?method=setsharepermission，
	 * type、id、groupid（讨论组时）、userids（逗号分隔的人员 id）→ {"result": "1"}。
	 */
	public static boolean setSharePermissionRequest(String permissionType, String objectId, String groupId, String userIds) {
		try {
			// Null arguments are sent as ""; any failure, network or parsing, gives false.
			org.json.JSONObject json = com.calvivik.view.http.EMobileHttpClientData.postMethod("setsharepermission",
					new org.apache.http.message.BasicNameValuePair("type", permissionType == null ? "" : permissionType),
					new org.apache.http.message.BasicNameValuePair("id", objectId == null ? "" : objectId),
					new org.apache.http.message.BasicNameValuePair("groupid", groupId == null ? "" : groupId),
					new org.apache.http.message.BasicNameValuePair("userids", userIds == null ? "" : userIds));
			return isTrue(json);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The IM client's discussion of this id, or null when the lookup fails. It waits for the IM client's answer,
	 * so it is called off the main thread.
	 */
	public static io.rong.imlib.model.Discussion discussion(String discussionId) throws InterruptedException {
		// One-element array and latch let the callback hand its result back to the waiting thread;
		// the wait has no timeout, so it returns only after one of the two callbacks runs.
		final io.rong.imlib.model.Discussion[] found = new io.rong.imlib.model.Discussion[1];
		final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
		io.rong.imkit.RongIM.getInstance().getDiscussion(discussionId, new io.rong.imlib.RongIMClient.ResultCallback<io.rong.imlib.model.Discussion>() {
			@Override
			public void onSuccess(io.rong.imlib.model.Discussion discussion) {
				found[0] = discussion;
				latch.countDown();
			}

			@Override
			public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
				// On error the latch is still released, and found stays null.
				latch.countDown();
			}
		});
		latch.await();
		return found[0];
	}

	/**
	 * The user ids of a discussion's members ("12" of "12|x"), joined by commas: "12,34"; empty when the lookup
	 * fails. It waits for the IM client's answer, so it is called off the main thread.
	 */
	public static String discussionMemberIds(String discussionId) throws InterruptedException {
		final StringBuilder ids = new StringBuilder();
		io.rong.imlib.model.Discussion discussion = discussion(discussionId);
		if (discussion != null) {
			for (String id : discussion.getMemberIdList()) {
				// Each member id is cut before its '|': members "12|x" and "34|x" give "12,34" in
				// the IM client's order.
				ids.append(ids.length() == 0 ? "" : ",").append(id.substring(0, id.indexOf("|")));
			}
		}
		return ids.toString();
	}

	/**
	 * Withdraws the message whose uuid (extra msg_id) is msgId: the notice goes out first. Only after the send
	 * succeeds is the local message replaced by the notice, the sent copy of the notice deleted by its new id, and
	 * the list refreshed at the withdrawn message's row (rowId); a failed send is told and changes nothing.
	 */
	public static void sendWithdraw(final Context context, io.rong.imlib.model.Conversation.ConversationType type, final String targetId,
			final io.rong.message.InformationNotificationMessage notice, final String msgId, final int rowId) {
		io.rong.imkit.RongIM.getInstance().sendMessage(type, targetId, notice, null, null, new io.rong.imlib.RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer integer) {
				boolean updated = com.calvivik.view.sqlite.MessageDatabaseManager.getInstance().updateMessageForWithDraw(notice, msgId, targetId);
				io.rong.imkit.RongIM.getInstance().deleteMessages(new int[]{integer});
				if (updated) {
					// The refresh event carries rowId as text so that the list can redraw that
					// row; when the local update reports false the sent copy is still deleted, but
					// no refresh is posted.
					io.rong.imkit.RongContext.getInstance().getEventBus().post(new io.rong.imkit.model.Event.OnRefreshMessageListEvent(notice, "" + rowId));
				}
			}

			@Override
			public void onError(Integer integer, io.rong.imlib.RongIMClient.ErrorCode errorCode) {
				DisplayToast(context, "撤回失败");
			}
		});
	}

	/** 转发一张图片到会话。 */
	public static void setResendImageMsgCode(Activity activity, String targetId, io.rong.imlib.model.Conversation.ConversationType type,
			io.rong.message.ImageMessage message) {
		if (isNull(targetId) || type == null || message == null) {
			return;
		}
		// Called before sending so that the msg_id is already in the extra the receivers get.
		setExtraDataForNotInitSendListener(activity, message, targetId, type);
		io.rong.imkit.RongIM.getInstance().sendMessage(type, targetId, message, "[图片]", null, null);
	}

	/**
	 * 不经聊天界面发出的消息（转发、分享）也要带消息 uuid（extra 里的 msg_id）并登记已读状态（MsgReadStatus），
	 * 聊天界面的发送监听平时做这件事。
	 */
	public static void setExtraDataForNotInitSendListener(Context context, io.rong.imlib.model.MessageContent content, final String targetId,
			io.rong.imlib.model.Conversation.ConversationType type) {
		if (content == null || isNull(targetId) || Constants.contactItem == null) {
			return;
		}
		final String uuid = java.util.UUID.randomUUID().toString();
		try {
			// Reflection is used because the extra accessors are looked up on the concrete message
			// class; a class without getExtra and setExtra(String) returns here with no uuid and
			// no read-status row.
			java.lang.reflect.Method getExtra = content.getClass().getMethod("getExtra");
			java.lang.reflect.Method setExtra = content.getClass().getMethod("setExtra", String.class);
			Object old = getExtra.invoke(content);
			org.json.JSONObject extra;
			try {
				// Existing extra JSON is kept and msg_id added to it; an extra that is not a JSON
				// object is replaced by one holding only msg_id.
				extra = isNull((String) old) ? new org.json.JSONObject() : new org.json.JSONObject((String) old);
			} catch (Exception e) {
				extra = new org.json.JSONObject();
			}
			extra.put("msg_id", uuid);
			setExtra.invoke(content, extra.toString());
		} catch (Exception e) {
			return;
		}
		if (type == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
			// In a private chat the only receiver is the target itself.
			saveMsgReadStatus(targetId, uuid, java.util.Collections.singletonList(targetId));
		} else {
			// For a discussion the members are fetched asynchronously, so the read-status row may
			// be written after the message is sent; if the lookup fails, no row is written.
			io.rong.imkit.RongIM.getInstance().getDiscussion(targetId, new io.rong.imlib.RongIMClient.ResultCallback<io.rong.imlib.model.Discussion>() {
				@Override
				public void onSuccess(io.rong.imlib.model.Discussion discussion) {
					java.util.List<String> ids = new java.util.ArrayList<String>(discussion.getMemberIdList());
					// The user's own chat id is removed, so they are never counted as a receiver
					// who has not read the message.
					ids.remove(myChatId());
					saveMsgReadStatus(targetId, uuid, ids);
				}

				@Override
				public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}

	private static void saveMsgReadStatus(String conversationId, String uuid, java.util.List<String> receivers) {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("conversation_id", conversationId);
		v.put("msg_only_uuid", uuid);
		v.put("msg_send_id", Constants.contactItem.id);
		// has_read_user_ids is left unset; jsonIds reads a null as an empty list, so every
		// receiver counts as unread at first.
		v.put("msg_reciver_ids", new org.json.JSONArray(receivers).toString());
		com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase().insert("MsgReadStatus", null, v);
	}

	/**
	 * 已离职的讨论组成员：client.do?method=getquitmember，userid → {ID, Name, HeaderURL, statusName, ...}；
	 * 取到后存入 QuitMembers。取不到时为空 Map。
	 */
	public static Map<String, String> requestQuitMember(Activity activity, String userId) {
		Map<String, String> member = new HashMap<String, String>();
		try {
			org.json.JSONObject json = com.calvivik.view.http.EMobileHttpClientData.postMethod("getquitmember",
					new org.apache.http.message.BasicNameValuePair("userid", getRYUserId(userId)));
			java.util.Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				member.put(key, json.optString(key));
			}
			// Only a reply with an ID is stored in QuitMembers; the values are returned either
			// way, and any failure clears the map.
			if (!isNull(member.get("ID"))) {
				com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().insert("QuitMembers", member);
			}
		} catch (Exception e) {
			member.clear();
		}
		return member;
	}

	/**
	 * 取回自己发出的消息的已读人：client.do?method=getmsgreadids → {"list": [{"msg_id": uuid, "readers": [id, ...]}]}，
	 * 写进 MsgReadStatus.has_read_user_ids。
	 */
	public static void getMsgReadIdsFromWeb(Activity activity) {
		try {
			org.json.JSONObject json = com.calvivik.view.http.EMobileHttpClientData.postMethod("getmsgreadids",
					new org.apache.http.message.BasicNameValuePair("userid", Constants.contactItem == null ? "" : Constants.contactItem.id));
			org.json.JSONArray list = json.optJSONArray("list");
			if (list == null) {
				return;
			}
			android.database.sqlite.SQLiteDatabase db = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase();
			for (int i = 0; i < list.length(); i++) {
				org.json.JSONObject item = list.optJSONObject(i);
				if (item == null || isNull(item.optString("msg_id", null))) {
					continue;
				}
				org.json.JSONArray readers = item.optJSONArray("readers");
				android.content.ContentValues v = new android.content.ContentValues();
				// The server list replaces the stored readers entirely, and a missing list stores
				// "[]"; replies for uuids without a local row update nothing.
				v.put("has_read_user_ids", readers == null ? "[]" : readers.toString());
				db.update("MsgReadStatus", v, "msg_only_uuid=?", new String[]{item.optString("msg_id")});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到的已读回执（FW:CountMsg，content 为消息 uuid）：回执的发送人（IM id，与 msg_reciver_ids 同样）记进这条消息的
	 * MsgReadStatus.has_read_user_ids。不是自己发出的消息（没有这一行）时什么也不做。
	 */
	public static void addMsgReader(String msgUuid, String readerId) {
		if (isNull(msgUuid) || isNull(readerId)) {
			return;
		}
		android.database.sqlite.SQLiteDatabase db = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase();
		android.database.Cursor c = null;
		try {
			c = db.rawQuery("select has_read_user_ids from MsgReadStatus where msg_only_uuid=?", new String[]{msgUuid});
			// No row means the message was not sent from this device, so the receipt is ignored.
			if (!c.moveToFirst()) {
				return;
			}
			java.util.List<String> readers = jsonIds(c.getString(0));
			// A reader already recorded is not added again, so repeated receipts leave the row
			// unchanged.
			if (!readers.contains(readerId)) {
				readers.add(readerId);
				android.content.ContentValues v = new android.content.ContentValues();
				v.put("has_read_user_ids", new org.json.JSONArray(readers).toString());
				db.update("MsgReadStatus", v, "msg_only_uuid=?", new String[]{msgUuid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 投票在本地群公告表（PushblicNotic，extral 为 '1'）里的记录 id。 */
	public static String getVoteMessageId(String targetId, String shareId) {
		if (isNull(targetId) || isNull(shareId)) {
			return "";
		}
		android.database.Cursor c = null;
		try {
			c = com.calvivik.view.sqlite.EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
					"select recodeId from PushblicNotic where conversationId=? and extral='1' and msgContent like ? order by recodeId desc",
					new String[]{targetId, "%" + shareId + "%"});
			// The shareId matches anywhere in the stored content, and among the matches the row
			// with the highest recodeId is returned; no match or any failure gives "".
			return c.moveToFirst() ? c.getString(0) : "";
		} catch (Exception e) {
			return "";
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	// ---- end messaging: 分享 / 转发 / 成员 ----

	// ---- messaging: 本地搜索 ----
	// Searches the chats kept on this device: the IM client's conversations and messages, and (Openfire mode)
	// the discussions in RCT_GROUP.

	private static final io.rong.imlib.model.Conversation.ConversationType[] SEARCH_TYPES = {
			io.rong.imlib.model.Conversation.ConversationType.PRIVATE, io.rong.imlib.model.Conversation.ConversationType.DISCUSSION};

	private static String textOf(io.rong.imlib.model.Message m) {
		io.rong.imlib.model.MessageContent c = m.getContent();
		if (c instanceof io.rong.message.TextMessage) {
			return ((io.rong.message.TextMessage) c).getContent();
		}
		// Only text messages are searched; other types give null and never match.
		return null;
	}

	private static String conversationTitle(io.rong.imlib.model.Conversation c) {
		// The conversation's own title is used first, then the stored discussion title, then the
		// name of the person chatted with.
		if (!isNull(c.getConversationTitle())) {
			return c.getConversationTitle();
		}
		if (c.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.DISCUSSION) {
			return com.calvivik.view.sqlite.MessageDatabaseManager.getInstance().getConversationTitle(c.getTargetId());
		}
		return getUserNameByRYID(c.getTargetId());
	}

	/** 含关键字的聊天记录，按会话归并：target_id、category_id、title、count，只有一条时还有 content、send_time。 */
	public static List<Map<String, String>> getMessageContainsData(String key) {
		List<Map<String, String>> result = new java.util.ArrayList<Map<String, String>>();
		if (isNull(key)) {
			return result;
		}
		io.rong.imlib.RongIMClient client = io.rong.imlib.RongIMClient.getInstance();
		for (io.rong.imlib.model.Conversation c : client.getConversationList(SEARCH_TYPES)) {
			int count = 0;
			io.rong.imlib.model.Message last = null;
			// -1 and Integer.MAX_VALUE fetch the whole stored history of each conversation, so a
			// search reads every local message once.
			for (io.rong.imlib.model.Message m : client.getHistoryMessages(c.getConversationType(), c.getTargetId(), -1, Integer.MAX_VALUE)) {
				String text = textOf(m);
				// contains is case-sensitive, unlike filterByKeyContact; the first match in the
				// order returned is kept as last.
				if (text != null && text.contains(key)) {
					count++;
					if (last == null) {
						last = m;
					}
				}
			}
			if (count > 0) {
				Map<String, String> line = new HashMap<String, String>();
				line.put("target_id", c.getTargetId());
				line.put("category_id", String.valueOf(c.getConversationType().getValue()));
				line.put("title", conversationTitle(c));
				line.put("count", String.valueOf(count));
				// content and send_time are only filled for a single hit, when the result can open
				// that message directly.
				if (count == 1) {
					line.put("content", textOf(last));
					line.put("send_time", String.valueOf(last.getSentTime()));
				}
				result.add(line);
			}
		}
		return result;
	}

	/** 一个会话里含关键字的消息，新的在前：content、send_time、receive_time、message_direction、sender_id。 */
	public static List<Map<String, String>> getSingleSearchMsgData(String key, String targetId) {
		List<Map<String, String>> result = new java.util.ArrayList<Map<String, String>>();
		if (isNull(key) || isNull(targetId)) {
			return result;
		}
		io.rong.imlib.RongIMClient client = io.rong.imlib.RongIMClient.getInstance();
		for (io.rong.imlib.model.Conversation.ConversationType type : SEARCH_TYPES) {
			// The same target id is queried as both a private and a discussion conversation, so
			// matches are found whichever type it is.
			for (io.rong.imlib.model.Message m : client.getHistoryMessages(type, targetId, -1, Integer.MAX_VALUE)) {
				String text = textOf(m);
				if (text != null && text.contains(key)) {
					Map<String, String> line = new HashMap<String, String>();
					line.put("target_id", targetId);
					line.put("content", text);
					line.put("send_time", String.valueOf(m.getSentTime()));
					line.put("receive_time", String.valueOf(m.getReceivedTime()));
					// A missing direction is reported as 1.
					line.put("message_direction", String.valueOf(m.getMessageDirection() == null ? 1 : m.getMessageDirection().getValue()));
					line.put("sender_id", m.getSenderUserId());
					result.add(line);
				}
			}
		}
		return result;
	}

	private static Map<String, String> groupLine(String groupId, String name, java.util.List<String> members) {
		Map<String, String> line = new HashMap<String, String>();
		line.put("group_id", groupId);
		line.put("group_name", name == null ? "" : name);
		line.put("title", name == null ? "" : name);
		line.put("target_id", groupId);
		StringBuilder ids = new StringBuilder();
		for (String id : members) {
			if (ids.length() > 0) {
				ids.append('\n');
			}
			ids.append(id);
		}
		// Member ids are joined with newlines, not commas.
		line.put("member_ids", ids.toString());
		return line;
	}

	private static java.util.List<io.rong.imlib.model.Discussion> localDiscussions() {
		java.util.List<io.rong.imlib.model.Discussion> list = new java.util.ArrayList<io.rong.imlib.model.Discussion>();
		for (io.rong.imlib.model.Conversation c : io.rong.imlib.RongIMClient.getInstance().getConversationList(
				io.rong.imlib.model.Conversation.ConversationType.DISCUSSION)) {
			// The discussion is taken from the local table, then from the IM client's cache, and
			// finally built from the conversation alone, so every discussion conversation appears
			// in the list.
			io.rong.imlib.model.Discussion d = com.calvivik.view.sqlite.MessageDatabaseManager.getInstance().getLocalDiscussion(c.getTargetId());
			if (d == null) {
				d = io.rong.imkit.userInfoCache.RongUserInfoManager.getInstance().getDiscussionInfo(c.getTargetId());
			}
			if (d == null) {
				d = new io.rong.imlib.model.Discussion(c.getTargetId(), conversationTitle(c));
			}
			// A blank name is filled with the conversation title so that the name search below can
			// still match it.
			if (isNull(d.getName())) {
				d.setName(conversationTitle(c));
			}
			list.add(d);
		}
		return list;
	}

	/** 名称含关键字的讨论组：group_id、group_name、member_ids（换行分隔）。 */
	public static List<Map<String, String>> getChatContainsData(String key) {
		List<Map<String, String>> result = new java.util.ArrayList<Map<String, String>>();
		if (isNull(key)) {
			return result;
		}
		for (io.rong.imlib.model.Discussion d : localDiscussions()) {
			if (d.getName() != null && d.getName().contains(key)) {
				result.add(groupLine(d.getId(), d.getName(), d.getMemberIdList()));
			}
		}
		return result;
	}

	/** 有这些人（人员库的 ID、Name）在里面的讨论组；contain_name 为其中匹配到的人名。 */
	public static List<Map<String, String>> getChatMemberAndHrmResouceData(List<Map<String, String>> people) {
		List<Map<String, String>> result = new java.util.ArrayList<Map<String, String>>();
		if (people == null || people.isEmpty()) {
			return result;
		}
		for (io.rong.imlib.model.Discussion d : localDiscussions()) {
			StringBuilder names = new StringBuilder();
			for (Map<String, String> person : people) {
				String id = person.get("ID");
				if (isNull(id)) {
					continue;
				}
				for (String member : d.getMemberIdList()) {
					// getRYUserId leaves a member id that already has '|' unchanged, so the test
					// compares against the full IM id; a person matches only when their ID is in
					// that same form.
					if (id.equals(getRYUserId(member))) {
						if (names.length() > 0) {
							names.append("、");
						}
						names.append(person.get("Name"));
						// The break counts each person once per discussion, even if they appear in
						// it twice.
						break;
					}
				}
			}
			if (names.length() > 0) {
				Map<String, String> line = groupLine(d.getId(), d.getName(), d.getMemberIdList());
				line.put("contain_name", names.toString());
				result.add(line);
			}
		}
		return result;
	}
	/**
	 * 旧版微信建群：在 XMPP 服务器上建聊天室 <uuid>@conference.<域>（type "group" 群 / "room" 讨论组），
	 * 提交默认配置，邀请所选的人（people 里的 loginid），记入本地群表。失败时返回 null。
	 */
	public static com.calvivik.view.bean.ChatGroupBean createRoom(java.util.ArrayList<Map<String, String>> people, String type, String name) {
		org.jivesoftware.smack.tcp.XMPPTCPConnection conn = com.calvivik.view.xmpp.XmppConnection.getConnection();
		// Needs a live XMPP connection and at least one person; otherwise null before anything is
		// sent.
		if (conn == null || !conn.isConnected() || people == null || people.isEmpty()) {
			return null;
		}
		// A random UUID without dashes gives a 32-character room name that is unique in practice.
		String roomId = java.util.UUID.randomUUID().toString().replace("-", "");
		String domain = com.calvivik.view.xmpp.XmppConnection.SERVER_DOMAIN;
		try {
			org.jivesoftware.smackx.muc.MultiUserChat muc = new org.jivesoftware.smackx.muc.MultiUserChat(conn, roomId + "@conference." + domain);
			muc.create(Constants.lowerUser());
			// Submitting an empty form accepts the default room settings, which the server
			// requires before others can join a newly created room.
			muc.sendConfigurationForm(new org.jivesoftware.smackx.xdata.Form(org.jivesoftware.smackx.xdata.Form.TYPE_SUBMIT));
			StringBuilder names = new StringBuilder();
			java.util.List<Map<String, String>> members = new java.util.ArrayList<Map<String, String>>();
			for (Map<String, String> person : people) {
				String loginId = person.get("loginid");
				// People without a loginid are neither invited nor saved as members.
				if (isNull(loginId)) {
					continue;
				}
				// Invitations go to the lowercased loginid on the same domain, with the group name
				// as the reason.
				muc.invite(loginId.toLowerCase(java.util.Locale.getDefault()) + "@" + domain, name == null ? "" : name);
				members.add(person);
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(person.get("Name"));
			}
			com.calvivik.view.xmpp.XmppGroups.getGroups().putMuChat(roomId, muc);
			com.calvivik.view.bean.ChatGroupBean bean = new com.calvivik.view.bean.ChatGroupBean();
			bean.setGroupId(roomId);
			// A blank name is replaced by the invited names joined with "、", for both the group
			// name and the subject.
			bean.setGroupName(isNull(name) ? names.toString() : name);
			bean.setSubject(isNull(name) ? names.toString() : name);
			bean.setType(type);
			bean.setJointime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date()));
			java.util.List<String> ids = new java.util.ArrayList<String>();
			for (Map<String, String> m : members) {
				ids.add(m.get("loginid"));
			}
			bean.setUsers(ids);
			// The room is registered in XmppGroups and saved with its members only after every
			// invitation has been sent; any exception gives null.
			com.calvivik.view.sqlite.SQLTransaction.getInstance().saveChatGroup(bean, members);
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	// ---- end messaging: 本地搜索 ----
}
