/*
 * Opens the IM SDK's per-user SQLite store under the app's files directory and writes rows into
 * its tables. One shared instance opens the database lazily through getSQLDatabase and reopens it
 * after any close. insert caches each table's column names until closeDB closes the database and
 * clears that cache. tabbleIsExist works on whichever database it is given.
 */
package com.calvivik.view.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 融云本地存储数据库帮助类
 * The IM SDK's own store, files/<appKey>/<userId>/storage, opened directly. When the cover-install flag is set
 * (ActivityUtil.getCoverInstall) the RCT_* tables live here instead of in the EM database.
 */
public class RongIM_DBHelper {

	private static SQLiteDatabase sqlDatabase;

	private static RongIM_DBHelper rongIM_DBHelper;

	/**
	 * Maps a table name to its column names, which insert reads once per table. Because the cache
	 * is only cleared in closeDB, a column change becomes visible only after closing.
	 */
	private HashMap<String, String[]> tabToFiles = new HashMap<String, String[]>();

	public static RongIM_DBHelper getRongIM_DBHelper() {
		if (null == rongIM_DBHelper) {
			rongIM_DBHelper = new RongIM_DBHelper();
		}
		return rongIM_DBHelper;
	}

	/**
	 * The storage file of the logged-in user; null while no user or app key is known.
	 */
	public SQLiteDatabase getSQLDatabase() {
		// Covers both the first call and reopening after closeDB. The result stays null when
		// openStorage fails, so callers check it.
		if (null == sqlDatabase || !sqlDatabase.isOpen()) {
			sqlDatabase = openStorage(EMobileApplication.mApplication);
		}
		return sqlDatabase;
	}

	private static SQLiteDatabase openStorage(Context context) {
		if (context == null || Constants.contactItem == null) {
			return null;
		}
		String appKey = ActivityUtil.getAppKey();
		String ryudid = EMobileApplication.mPref == null ? "" : EMobileApplication.mPref.getString("ryudid", "");
		// The directory joins the contact id and ryudid with '|'. For example, id 42 and ryudid
		// abc give files/<appKey>/42|abc/storage.
		String userId = Constants.contactItem.id + "|" + ryudid;
		File dir = new File(context.getFilesDir(), appKey + "/" + userId);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return SQLiteDatabase.openOrCreateDatabase(new File(dir, "storage").getPath(), null);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		if (null != sqlDatabase && sqlDatabase.isOpen()) {
			sqlDatabase.close();
		}
		sqlDatabase = null;
		tabToFiles.clear();
	}

	/**
	 * 判断表是否存在
	 */
	public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		if (tableName == null || db == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with the trimmed name. Any query error is
			// reported as not existing.
			cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{tableName.trim()});
			return cursor.moveToNext() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 增加一条记录: only the columns the table has are written.
	 */
	public boolean insert(String tabName, Map<String, String> map) {
		SQLiteDatabase db = getSQLDatabase();
		if (db == null) {
			return false;
		}
		String[] colName = tabToFiles.get(tabName);
		if (colName == null) {
			// This unfiltered query is used only for its column names. The cursor is closed
			// without reading any rows.
			Cursor cursor = db.query(tabName, null, null, null, null, null, null);
			colName = cursor.getColumnNames();
			cursor.close();
			tabToFiles.put(tabName, colName);
		}
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		for (int i = 0; i < colName.length; i++) {
			// Map keys that are not columns are ignored, and null values are skipped. For example,
			// columns (id, a, b) with map {a=1, z=2} give insert into T(a) values (?) with args
			// [1].
			if (map.get(colName[i]) != null) {
				if (bindArgs.size() > 0) {
					names.append(", ");
					marks.append(", ");
				}
				names.append(colName[i]);
				marks.append("?");
				bindArgs.add(map.get(colName[i]));
			}
		}
		if (bindArgs.isEmpty()) {
			return false;
		}
		try {
			// Values go in as bound arguments. Any SQL error, such as a constraint violation,
			// returns false instead of throwing.
			db.execSQL("insert into " + tabName + "(" + names + ") values (" + marks + ")", bindArgs.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
