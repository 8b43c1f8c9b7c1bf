/*
 * Helpers for lenient string checks, parsing server text into JSON, Base64 file encoding, time
 * formatting and comparison, and saving inline media messages to disk. The parsers return empty
 * objects, "" or null instead of throwing.
 */
package com.calvivik.view.util;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、JSON 和时间的小工具。
 */
public class StringUtil {

	/**
	 * Group 1 is the tag, group 2 the filename and group 3 the Base64 body. \1 forces the closing
	 * tag to match the opening one, and DOTALL lets the body span lines.
	 */
	private static final Pattern MEDIA_PATTERN = Pattern.compile(
			"^<(img|voice)\\s+filename\\s*=\\s*['\"]([^'\"]+)['\"]\\s*>(.*)</\\1>$", Pattern.DOTALL);

	public static boolean isEmpty(String str) {
		// Whitespace-only text and the literal "null" in any case count as empty; e.g. " NULL "
		// gives true.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 不带 "-" 的 32 位唯一 id */
	public static String getUid() {
		// A UUID has 36 characters including 4 hyphens, so 32 hex characters remain.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getCurrentDateString(String pattern) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** 服务端返回的文本转 JSON；空串或不是对象时给出空对象 */
	public static JSONObject String2Json(String str) {
		if (str == null) {
			return new JSONObject();
		}
		str = str.trim();
		if (str.length() > 0 && str.charAt(0) == '\ufeff') {
			str = str.substring(1);
		}
		if (str.length() == 0) {
			return new JSONObject();
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			LogUtil.i("StringUtil", "not a json object: " + str);
			return new JSONObject();
		}
	}

	public static JSONArray string2JsonArray(String str) {
		// Through isEmpty, the text "null" also yields an empty array.
		if (isEmpty(str)) {
			return new JSONArray();
		}
		try {
			return new JSONArray(str.trim());
		} catch (JSONException e) {
			LogUtil.i("StringUtil", "not a json array: " + str);
			return new JSONArray();
		}
	}

	/** 文件内容的 Base64（不换行），文件不存在时为空串 */
	public static String encodeBase64FileToString(String path) {
		if (path == null) {
			return "";
		}
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// NO_WRAP keeps the output on one line with no line breaks.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 只保留数字（取电话号码） */
	public static String getFilterNum(String str) {
		if (str == null) {
			return "";
		}
		// e.g. "+86 (010) 1234" becomes "860101234".
		return str.replaceAll("[^0-9]", "");
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm:ss" 时间相差超过 minutes 分钟时为 true（用于决定聊天里是否显示时间）。
	 */
	public static boolean compareTime(String time1, String time2, int minutes) {
		// A missing time counts as far apart, and so does an unparseable one below.
		if (isEmpty(time1) || isEmpty(time2)) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			long t1 = format.parse(time1).getTime();
			long t2 = format.parse(time2).getTime();
			// The long multiplication avoids int overflow; e.g. 10:00:00 vs 10:06:00 with minutes
			// 5: 360000 > 300000, so the result is true.
			return Math.abs(t1 - t2) > minutes * 60L * 1000L;
		} catch (ParseException e) {
			return true;
		}
	}

	/**
	 * 解析富媒体消息 &lt;img filename='x'&gt;base64&lt;/img&gt; 或 &lt;voice filename="x"&gt;base64&lt;/voice&gt;，
	 * 把内容存到聊天接收目录，返回保存的路径（格式不对时为 null）。
	 */
	public static String XmlParser(String msg) {
		if (msg == null) {
			return null;
		}
		Matcher m = MEDIA_PATTERN.matcher(msg.trim());
		if (!m.matches()) {
			return null;
		}
		String type = m.group(1);
		// getName keeps only the last path segment, so filename "a/b.png" is saved as b.png in the
		// receive folder.
		String name = new File(m.group(2)).getName();
		String dir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.calvivik.view/chat/receive/" + ("img".equals(type) ? "image" : "voice");
		File folder = new File(dir);
		if (!folder.exists()) {
			// The mkdirs result is ignored; a failure surfaces when FileOutputStream opens and
			// leads to null.
			folder.mkdirs();
		}
		File out = new File(folder, name);
		FileOutputStream fos = null;
		try {
			// Bad Base64 makes decode throw IllegalArgumentException, caught below as null.
			byte[] data = Base64.decode(m.group(3).trim(), Base64.DEFAULT);
			fos = new FileOutputStream(out);
			fos.write(data);
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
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
}
