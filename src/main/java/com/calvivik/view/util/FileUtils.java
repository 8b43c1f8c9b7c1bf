/*
 * Separate static helpers. getPath turns a picked Uri into a file path by its authority, often
 * through getDataColumn, which reads the provider's _data column. file2byte reads a whole file
 * into memory. getFileName cuts at the last '/'. folderScan walks a folder and passes each file to
 * the media scanner through the application context.
 */
package com.calvivik.view.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.calvivik.view.EMobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 选文件得到的 Uri 转路径、读文件、通知媒体库。
 */
public class FileUtils {

	/** 文件的全部字节，读不到时为 null */
	public static byte[] file2byte(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The array is sized from file.length() up front; the int cast limits this to files
			// under 2 GB.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			// Stops early if the stream ends before the array is full, leaving the rest as zeros;
			// an empty file gives an empty array, not null.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 路径里的文件名 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int idx = path.lastIndexOf('/');
		// A path with no slash comes back whole; a trailing slash gives "".
		return idx >= 0 ? path.substring(idx + 1) : path;
	}

	/** 让媒体库扫描新文件（下载的图片、视频出现在相册里） */
	public static void folderScan(String path) {
		if (path == null || EMobileApplication.mApplication == null) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Recurses, so every file beneath the folder is scanned; a folder that lists
					// as null is skipped.
					folderScan(f.getAbsolutePath());
				}
			}
			return;
		}
		// No MIME type or callback is passed; the scan runs asynchronously.
		MediaScannerConnection.scanFile(EMobileApplication.mApplication, new String[] { path }, null, null);
	}

	/** 选文件返回的 Uri 转成本地路径，转不了时为 null */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// IDs look like "primary:DCIM/a.jpg", which gives the external storage directory
				// plus "/DCIM/a.jpg"; volumes other than primary fall through to null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" ID carries an absolute path, so the text after the 4-character prefix
				// is returned as is.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					// Otherwise the ID must be numeric and is appended to the public downloads
					// Uri; a non-numeric ID returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// IDs look like "image:42": the type picks the image, video or audio collection,
				// and 42 is matched against _id.
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Other content Uris are queried directly; a provider without a _data column makes the
			// query fail, and getDataColumn returns null.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the first row's _data column is read; an empty result or any exception gives
			// null.
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
