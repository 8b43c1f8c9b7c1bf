/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.calvivik.view.util;

import android.util.Log;

/**
 * 推送相关的日志。
 */
public class LogUtils {
	public static void showErrorLog(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void showDebugLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
