package com.calvivik.view;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device calendar for tests (Robolectric has none): content://com.android.calendar/calendars, events and
 * reminders (and ".../ID"), each a plain table of the CalendarContract columns the app reads and writes.
 * Register with Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar").
 */
public class DeviceCalendarProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calendars (_id integer primary key autoincrement, account_name text, account_type text,"
				+ " calendar_displayName text, ownerAccount text, calendar_access_level integer, visible integer)");
		db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, title text,"
				+ " description text, dtstart integer, dtend integer, eventTimezone text, eventEndTimezone text,"
				+ " customAppPackage text, deleted integer default 0, hasAlarm integer)");
		db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer, minutes integer,"
				+ " method integer)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null || selection.trim().isEmpty() ? byId : "(" + selection + ") and " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
