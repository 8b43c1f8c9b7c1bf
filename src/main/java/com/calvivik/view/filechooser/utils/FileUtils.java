/*
 * Converts a file or content Uri to a filesystem path. A file Uri gives its path directly, and a
 * content Uri is queried for the MediaStore DATA column. Any other scheme, a null Uri, an empty
 * cursor or a query error all give null, and the cursor is closed on every path.
 */
package com.calvivik.view.filechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择文件的路径：file:// Uri 为它的路径，content:// Uri 查 MediaStore 的 _data 列。
 */
public class FileUtils {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
