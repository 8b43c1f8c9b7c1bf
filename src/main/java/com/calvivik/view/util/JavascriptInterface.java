/*
 * Holds string key/value pairs that script in a WebView pushes through set, and lets native code
 * read or drop them with get and remove; two keys also post a message to the handler.
 */
package com.calvivik.view.util;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class JavascriptInterface {

	private Map<String, String> valueMap = new HashMap<String, String>();
	private Handler handler;
	public static final int SETVALUE_SUCCESS = 2500;
	public static final int SET_PLAY_ONLY_VALUE_SUCCESS = 2600;
	public JavascriptInterface(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The value is stored before the message is sent, so the handler can already read it with get
	 * when it handles SETVALUE_SUCCESS or SET_PLAY_ONLY_VALUE_SUCCESS.
	 */
	@android.webkit.JavascriptInterface
	public void set(String key, String value) {
		valueMap.put(key, value);
		if("speak_set".equals(key))
		{
			handler.sendEmptyMessage(SETVALUE_SUCCESS);
		}
		if("playonly_set".equals(key))
		{
			handler.sendEmptyMessage(SET_PLAY_ONLY_VALUE_SUCCESS);
		}
	}

	public String get(String key) {
		return valueMap.get(key);
	}

	public void remove(String key) {
		valueMap.remove(key);
	}
}
