package com.calvivik.view.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放。
 */
public class BitmapUtils {

	/** The bitmap scaled to width × height (a copy; null in, null out). */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
