/*
 * Reports a click as fast when it comes within t ms of the last accepted click.
 */
package com.calvivik.view.util;

public class KeyUtils {
	private static long lastClickTime;

	public static boolean isFastDoubleClick(long t) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < t) {
			return true;
		}
		// Only accepted clicks move the reference time, so a run of fast clicks is measured from
		// the first accepted one.
		lastClickTime = time;
		return false;
	}
}
