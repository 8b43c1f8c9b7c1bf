package com.calvivik.view.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the text out of a dictation (iat) result of the speech recognizer:
 * {"sn":1,"ls":false,"ws":[{"cw":[{"w":"你好","sc":0}]},...]}. The first candidate word of each
 * word slot is taken, in order.
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		if (json == null) {
			return ret.toString();
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return ret.toString();
			}
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).optJSONArray("cw");
				if (items == null || items.length() == 0) {
					continue;
				}
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.optString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
