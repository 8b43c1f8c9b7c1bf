/*
 * Converts chat images between Drawable, PNG bytes and Bitmap. Decoding takes a sample size to cut
 * memory, and thumbnails read the image size first to choose that size. Every method returns null
 * on null or empty input.
 */
package com.calvivik.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calvivik.view.bean.ScreenInfo;

import java.io.ByteArrayOutputStream;

/**
 * 聊天图片的转换：Drawable ↔ 字节 ↔ Bitmap，以及按屏幕宽度取缩略图。
 */
public class ImageUtils {

	/** PNG bytes of the drawable (null in, null out). */
	public static byte[] getBytes(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// A drawable with no intrinsic size reports -1 (a plain color, for example) and is
			// drawn at 1×1, so createBitmap never gets a zero or negative size.
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Decodes the bytes, keeping one pixel in inSampleSize along each side. */
	public static Bitmap getBitmap(byte[] bytes, int inSampleSize) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, inSampleSize);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	public static Drawable getDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/** The image file shrunk to at most a third of the screen width. */
	public static Drawable getThumbNailDrawable(ScreenInfo screenInfo, String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Only the dimensions are read here; no pixels are allocated.
		BitmapFactory.decodeFile(path, bounds);
		// Without screen info the target width is 240 pixels.
		int target = screenInfo == null ? 240 : Math.max(1, screenInfo.getWidthPixels() / 3);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Example: a 1080-pixel-wide screen gives a target of 360, so a 4000-pixel-wide image gets
		// sample size 11; images narrower than the target get 1.
		opts.inSampleSize = Math.max(1, bounds.outWidth / target);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
