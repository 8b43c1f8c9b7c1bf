/*
 * Sends messages at each log level to android.util.Log under the tag fixed at construction;
 * String.valueOf turns a null message into "null".
 */
package com.calvivik.view.AsynImage.util;

import android.util.Log;

/**
 * 带固定标签的日志。
 */
public class CommonLog {

	private final String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void i(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void w(Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void v(Object msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
