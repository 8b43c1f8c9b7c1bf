// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.utils;

import android.util.Log;

public class SFLogN {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error2(String tag, String msg, String reason) {
		Log.e(tag, msg + ": " + reason);
	}
}
