/*
 * Stand-in for com.almetix.iapprevision.CommonUtil of the almetix iAppRevision SDK (vendor, no registry
 * serves it): bitmap helper used when combining signature images.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CommonUtil {

	/**
	 * Draws second over first (both at the top-left) on a bitmap large enough for both.
	 * A null argument gives the other one.
	 */
	public static Bitmap groupBitmap(Bitmap first, Bitmap second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		int w = Math.max(first.getWidth(), second.getWidth());
		int h = Math.max(first.getHeight(), second.getHeight());
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, 0, null);
		return out;
	}
}
