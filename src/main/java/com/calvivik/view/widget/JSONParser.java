package com.calvivik.view.widget;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Turns a server reply into a bean by its field names (Gson). A reply that is not JSON of that
 * shape gives null.
 */
public class JSONParser {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}
