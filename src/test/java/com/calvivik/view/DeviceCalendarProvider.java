/*
 * Stands in for the device calendar in Robolectric tests. An in-memory SQLite database holds three
 * tables: calendars, events and reminders. Each ContentProvider call maps the URI's first path
 * segment to a table name. A URI with a second segment is read as table/ID and narrows the call to
 * that row's _id, joined by "and" to any caller selection. onCreate must run before any query,
 * insert, update or delete, since it creates the database that they all share through db.
 */
package com.calvivik.view;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device calendar for tests (Robolectric has none): content://com.android.calendar/calendars, events and
 * reminders (and ".../ID"), each a plain table with the columns of the platform provider's table.
 * Register with Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar").
 */
public class DeviceCalendarProvider extends ContentProvider {

	/**
	 * Created in onCreate and used by every query, insert, update and delete, so rows last only as
	 * long as this provider instance.
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null cursor factory gives an in-memory database, so nothing is written to disk and
		// each new provider starts with empty tables.
		db = SQLiteDatabase.create(null);
		// the columns of the platform calendar provider's tables (CalendarContract: Calendars, Events, Reminders)
		db.execSQL("create table calendars (_id integer primary key autoincrement, account_name text, account_type text,"
				+ " _sync_id text, dirty integer, mutators text, name text, calendar_displayName text, calendar_color integer,"
				+ " calendar_color_index text, calendar_access_level integer, visible integer not null default 1,"
				+ " sync_events integer not null default 0, calendar_location text, calendar_timezone text, ownerAccount text,"
				+ " isPrimary integer, canOrganizerRespond integer not null default 1, canModifyTimeZone integer default 1,"
				+ " canPartiallyUpdate integer default 0, maxReminders integer default 5,"
				+ " allowedReminders text default '0,1', allowedAvailability text default '0,1',"
				+ " allowedAttendeeTypes text default '0,1,2', deleted integer not null default 0, cal_sync1 text,"
				+ " cal_sync2 text, cal_sync3 text, cal_sync4 text, cal_sync5 text, cal_sync6 text, cal_sync7 text,"
				+ " cal_sync8 text, cal_sync9 text, cal_sync10 text)");
		// calendar_id is not null, so inserting an event without it fails in insertOrThrow.
		db.execSQL("create table events (_id integer primary key autoincrement, _sync_id text, dirty integer,"
				+ " mutators text, lastSynced integer default 0, calendar_id integer not null, title text, eventLocation text,"
				+ " description text, eventColor integer, eventColor_index text, eventStatus integer,"
				+ " selfAttendeeStatus integer not null default 0, dtstart integer, dtend integer, eventTimezone text,"
				+ " duration text, allDay integer not null default 0, accessLevel integer not null default 0,"
				+ " availability integer not null default 0, hasAlarm integer not null default 0,"
				+ " hasExtendedProperties integer not null default 0, rrule text, rdate text, exrule text, exdate text,"
				+ " original_id integer, original_sync_id text, originalInstanceTime integer, originalAllDay integer,"
				+ " lastDate integer, hasAttendeeData integer not null default 0, guestsCanModify integer not null default 0,"
				+ " guestsCanInviteOthers integer not null default 1, guestsCanSeeGuests integer not null default 1,"
				+ " organizer text, isOrganizer integer, deleted integer not null default 0, eventEndTimezone text,"
				+ " customAppPackage text, customAppUri text, uid2445 text, sync_data1 text, sync_data2 text,"
				+ " sync_data3 text, sync_data4 text, sync_data5 text, sync_data6 text, sync_data7 text, sync_data8 text,"
				+ " sync_data9 text, sync_data10 text)");
		// event_id carries no foreign key, so a reminder is accepted whether or not its event row
		// exists.
		db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer, minutes integer,"
				+ " method integer not null default 0)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/**
	 * With a single path segment the caller's selection passes through unchanged, null included.
	 */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// parseId reads the last segment as a long, so .../events/7 gives _id=7.
		String byId = "_id=" + ContentUris.parseId(uri);
		// The caller's selection is wrapped in parentheses so that an "or" inside it cannot bypass
		// the id filter: "title=? or allDay=1" becomes "(title=? or allDay=1) and _id=7".
		return selection == null || selection.trim().isEmpty() ? byId : "(" + selection + ") and " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// groupBy and having are null, and a null projection returns every column.
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new rowid is appended to the table URI, so a first insert into .../events returns
		// .../events/1.
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values)); // a column it lacks fails, as on a device
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Returns the number of rows changed, which is 0 or 1 for a URI ending in an ID.
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Returns the number of rows removed; an ID URI that matches no row gives 0.
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
