package com.calvivik.view.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast, skipped when the screen is already gone (null context).
 */
public class ToastUtil {

	public static void showToast(Context context, String msg, int duration) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}
}
