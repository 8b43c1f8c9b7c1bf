/*
 * Renders the WebView's current on-screen pixels into a bitmap and writes it as PNG to a fixed
 * path. Any failure yields false instead of an exception.
 */
package com.calvivik.view.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.calvivik.view.AnnotationWithZoneActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网页截图：把 WebView 当前显示的内容存成 PNG，放在 AnnotationWithZoneActivity.PATH（批注界面从那里读）。
 */
public class ScreenShot {

	public static boolean saveWebviewContent(WebView webView) {
		// A view that is not laid out has zero size, and Bitmap.createBitmap would throw on a zero
		// width or height.
		if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the visible viewport is drawn, not the whole scrollable page.
		webView.draw(new Canvas(bitmap));
		File file = new File(AnnotationWithZoneActivity.PATH);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 is ignored; the result is whatever compress
			// reports.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
