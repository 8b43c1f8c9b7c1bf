/*
 * Deletes local app data: rows of the message tables in the database reached through EM_DBHelper,
 * and the contents of the app's cache, external cache, databases, files and shared_prefs
 * directories or of extra paths. Directories are emptied but kept. cleanApplicationData covers the
 * caches, databases, files and the given paths, but not shared preferences.
 */
package com.calvivik.view.common;

import android.content.Context;

import com.calvivik.view.sqlite.EM_DBHelper;

import java.io.File;

/**
 * 清除本地数据：聊天记录表、应用的缓存 / 文件 / 数据库 / 偏好设置。
 */
public class DataCleanManager {

	private static final String[] MSG_TABLES = { "RCT_MESSAGE", "RCT_CONVERSATION", "MsgReadStatus",
			"ReciverMsgStatus", "PushblicNotic" };

	/** 清空当前账号库里的聊天消息 */
	public static void clearMsgDatabases(Context context) {
		try {
			for (String table : MSG_TABLES) {
				// Each table is cleared on its own, so an error on one table does not stop the
				// others; a null where clause removes every row.
				try {
					EM_DBHelper.getEMDBHelper().getSQLDatabase().delete(table, null, null);
				} catch (Exception e) {
					// 表不存在
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "databases"));
	}

	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** 清除缓存、文件和数据库（设置里的"清除所有数据"） */
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		cleanFiles(context);
		// The extra paths may be left out; each one is emptied like the app directories.
		if (filepath != null) {
			for (String path : filepath) {
				deleteFilesByDirectory(new File(path));
			}
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		// Null, missing or non-directory input does nothing.
		if (directory == null || !directory.exists() || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// A subdirectory is emptied first, because a directory must be empty before
				// File.delete can remove it.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
