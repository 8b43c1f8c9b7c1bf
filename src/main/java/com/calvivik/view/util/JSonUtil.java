/*
 * Each getter treats a null object, a null key, a missing key or a JSON null as absent. getString
 * then returns "" and the other getters return null. getJSONArray and getJSONObject also parse a
 * value stored as a string, so the text "[1,2]" becomes a JSONArray.
 */
package com.calvivik.view.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全地从 JSON 里取值：缺少或为 null 时给出空串 / null，不抛异常。
 */
public class JSonUtil {

	public static String getString(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		try {
			// Non-string values are converted: a number 5 comes back as "5".
			return json.getString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String) {
			try {
				return new JSONObject((String) value);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/** 文本转 JSONObject，不是合法 JSON 时为 null */
	public static JSONObject paraJsonObject(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed before parsing.
			return new JSONObject(str.trim());
		} catch (JSONException e) {
			return null;
		}
	}
}
