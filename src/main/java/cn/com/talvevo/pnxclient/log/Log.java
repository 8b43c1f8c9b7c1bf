/*
 * Static wrapper over android.util.Log that uses the fixed tag PNXClient and formats each message
 * as "title: msg". Warnings and errors are always written, while debug output depends on a switch.
 */
package cn.com.talvevo.pnxclient.log;

/**
 * SDK日志: 转到 android.util.Log, 调试日志(d)可关闭.
 */
public class Log {

	private static final String TAG = "PNXClient";

	/**
	 * Off by default, so d writes nothing until setDebugEnable(true) is called.
	 */
	private static boolean debugEnable = false;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static void d(String title, String msg) {
		if (debugEnable) {
			android.util.Log.d(TAG, title + ": " + msg);
		}
	}

	public static void w(String title, String msg) {
		android.util.Log.w(TAG, title + ": " + msg);
	}

	public static void e(String title, String msg) {
		android.util.Log.e(TAG, title + ": " + msg);
	}

	public static void e(String title, String msg, Throwable t) {
		android.util.Log.e(TAG, title + ": " + msg, t);
	}
}
