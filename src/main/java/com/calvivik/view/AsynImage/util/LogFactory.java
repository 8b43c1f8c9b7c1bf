/*
 * Builds CommonLog instances; a null tag falls back to the shared default tag.
 */
package com.calvivik.view.AsynImage.util;

/**
 * 创建 CommonLog，标签为 "AsynImage"。
 */
public class LogFactory {

	private static final String TAG = "AsynImage";

	public static CommonLog createLog() {
		return new CommonLog(TAG);
	}

	public static CommonLog createLog(String tag) {
		return new CommonLog(tag == null ? TAG : tag);
	}
}
