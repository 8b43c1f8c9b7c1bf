/*
 * Static helpers that keep three stores in step: the phone's calendar provider (calendars, events,
 * reminders), a local SQLite table named SCHEDULEDATA reached through EM_DBHelper, and the
 * server's schedule JSON API reached through EMobileHttpClient using Constants.serverAdd and
 * Constants.sessionKey. Server lists flow into SCHEDULEDATA (reloadCalData, listRefreshMonthData,
 * updateSchduleDate). Cached or server rows flow into phone events (synchronToLocal,
 * synchronToLocalNew), and phone events flow back to the server (synchronToEcology,
 * synchronToEcologyNew). A phone event is tied to its server schedule by storing the server id in
 * Events.CUSTOM_APP_PACKAGE, and history lists saved through ObjectToFile hold server ids already
 * written to the phone, so an id in a history is not added again. The remaining methods convert
 * between "yyyy-MM-dd HH:mm:ss" strings, millisecond values and int arrays of [year, month, day]
 * or [hour, minute].
 */
package com.calvivik.view.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.blog.MyBlogFragment;
import com.calvivik.view.calendarcard.CalManager;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The class-level InlinedApi suppression covers the
 * CalendarContract column constants used by every provider query below.
 */
@SuppressLint("InlinedApi")
public class CalUtil {
	/**
	 * 获取手机日历列表
	 * 
	 * @return 列表
	 */
	public static ArrayList<CaItem> getPhoneAccounts(Context context,String id) {
		// A null id becomes the empty string so the id.equals(poneId) test in the loop cannot
		// throw; with an empty id no row is marked.
		if (id == null) {
			id = "";
		}
		ArrayList<CaItem> calAccounts = new ArrayList<CaItem>();
		Cursor cursor = null;
		try {
			ContentResolver contentResovler = context.getContentResolver();
			//只取出非只读的
			String where = Calendars.CALENDAR_ACCESS_LEVEL
					+ "!=?";

			// 查询条件
			String selectionArgs[] = new String[] { "200"};
			// Passing a null projection returns every column of Calendars. The selection drops
			// calendars whose access level equals 200, and the rest come back in provider order.
			cursor = contentResovler.query(Calendars.CONTENT_URI, null, where,
					selectionArgs, null);
			cursor.getColumnCount();
			while (cursor.moveToNext()) {
				// Display names can be null in the provider; turning them into "" keeps the
				// contains() tests below from throwing.
				String name = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
				if(name == null){
					name = "";
				}
				try {
					// Maps provider display names to localized strings: "My calendar" goes to
					// my_cal, and any name with "birthday" or "Birthday" goes to birthday. The
					// phone test that follows runs separately and on the name as it stands after
					// that first mapping, so it can replace an already localized name.
					if(name.contains("My calendar")){
						name = context.getString(R.string.my_cal);
					}else if(name.contains("birthday") || name.contains("Birthday")){
						name = context.getString(R.string.birthday);
					}
					if(name.contains("phone") || name.contains("Phone")){
						name = context.getString(R.string.mobile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String poneId = cursor.getString(cursor.getColumnIndex("_id"));
				// Each row becomes one CaItem carrying the shown name, the calendar _id and a flag
				// that is true only when the _id equals the id passed in.
				calAccounts.add(new CaItem(name, poneId,id.equals(poneId)));
			}

		} finally {
			// The cursor is closed in finally, so an exception thrown while reading rows still
			// releases it before it propagates to the caller.
			if (cursor != null)
				cursor.close();
		}
		return calAccounts;
	}
	
	/**
	 * Looks up the display name of the calendar whose _id equals id by scanning every calendar
	 * row; id must be non-null because id.equals is called on it. It applies the same localized
	 * name mapping as getPhoneAccounts and returns "" when no row matches.
	 */
	public static String getPoneAccountNameFromId(Context context,String id) {
		Cursor cursor = null;
		try {
			ContentResolver contentResovler = context.getContentResolver();
			cursor = contentResovler.query(Calendars.CONTENT_URI, null, Calendars._ID,
					null, null);
			while (cursor.moveToNext()) {
				String poneId = cursor.getString(cursor.getColumnIndex("_id"));
				if(id.equals(poneId)){
					String name = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
					try {
						if(name.contains("My calendar")){
							name = context.getString(R.string.my_cal);
						}else if(name.contains("birthday") || name.contains("Birthday")){
							name = context.getString(R.string.birthday);
						}
						if(name.contains("phone") || name.contains("Phone")){
							name = context.getString(R.string.mobile);
						}
						// Both returns give the name. If the mapping throws, for example because
						// the display name is null and contains() fails, the catch prints the
						// error and the raw name is returned below.
						return name;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return name;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}
	
	/**
	 * Same scan as getPoneAccountNameFromId but it returns the provider's raw display name with no
	 * localization, which may be null; it returns "" when no _id matches.
	 */
	public static String getPoneAccountNameFromIdNative(Context context,String id) {
		Cursor cursor = null;
		try {
			ContentResolver contentResovler = context.getContentResolver();
			cursor = contentResovler.query(Calendars.CONTENT_URI, null, Calendars._ID,
					null, null);
			while (cursor.moveToNext()) {
				String poneId = cursor.getString(cursor.getColumnIndex("_id"));
				if(id.equals(poneId)){
					String name = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
					return name;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}
	
	/**
	 * Returns the _id of the first calendar whose ownerAccount equals the fixed literal below, or
	 * "" when none does; the comparison is exact and case-sensitive.
	 */
	public static String getEmobileCalAcoutId(Context context){
		Cursor cursor = null;
		try {
			ContentResolver contentResovler = context.getContentResolver();
			cursor = contentResovler.query(Calendars.CONTENT_URI, null, Calendars._ID,
					null, null);
			cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String str = cursor.getString(cursor.getColumnIndex("ownerAccount"));
				if("E-Mobile".equals(str)){
					return cursor.getString(cursor.getColumnIndex("_id"));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}
	
	public static String getDataStr(Context context){
		Date date = new Date();
		
		// The localized year, month and day words are put into the pattern as literal text between
		// the numeric fields, so the output reads year, word, two-digit month, word, two-digit
		// day, word. SimpleDateFormat would read any letters in those words as pattern letters.
		SimpleDateFormat su = new SimpleDateFormat("yyyy"+context.getString(R.string.year)+"MM"+context.getString(R.string.month)+"dd"+context.getString(R.string.day));
		return su.format(date);
	}
	
	/**
	 * Returns today's weekday name from the localized string resources, or "" if a resource lookup
	 * throws.
	 */
	public static String getWeekStr(Context context) {
		try {
			Calendar calendar = Calendar.getInstance();
			String[] strs = { context.getString(R.string.sunday),context.getString(R.string.monday),
					context.getString(R.string.tuesday),
					context.getString(R.string.wednesday),context.getString(R.string.thursday),context.getString(R.string.friday),context.getString(R.string.saturday) };
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the array starts at
			// Sunday, so subtracting one gives a direct index; the clamp only guards against an
			// index below zero.
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (week < 0) {
				week = 0;
			}
			return strs[week];
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Turns a date-time string into a short label: two-digit month and day joined by a dash, with
	 * the year in front only when it is not the current year. A month 3, day 7 entry in the
	 * current year gives "03-07"; in another year Y it gives "Y-03-07". Unparseable input makes
	 * getDateArr return zeros, which gives "0-00-00".
	 */
	public static String transDate(String date) {
		String result = "";
		try {
			int[] ds = getDateArr(date);
			if (ds[1] < 10) {
				result = "0" + ds[1];
			} else {
				result = ds[1] + "";
			}
			if (ds[2] < 10) {
				result += "-0" + ds[2];
			} else {
				result += "-" + ds[2];
			}
			
			Calendar toDayCalendar = Calendar.getInstance();
			int year = toDayCalendar.get(Calendar.YEAR);
			
			if (year != ds[0]) {
				result = ds[0] + "-" + result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 动态、资讯列表的发布时间："yyyy-MM-dd HH:mm[:ss]" 显示为 刚刚 / N分钟前 / N小时前(一天内)、
	 * 昨天 HH:mm，其余按 transDate 显示日期。无法解析时原样返回。
	 */
	public static String transTimeStr3(String str) {
		// Null or blank input gives "" before any parsing, so callers can pass raw JSON values.
		if (str == null || str.trim().length() == 0) {
			return "";
		}
		String text = str.trim();
		java.util.Date date = null;
		// Patterns are tried longest first. parse(String) ignores trailing text, so trying
		// "yyyy-MM-dd" first would accept a full timestamp and drop its time; non-lenient parsing
		// also rejects out-of-range fields such as month 13 so the next pattern is tried.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
				format.setLenient(false);
				date = format.parse(text);
				break;
			} catch (Exception e) {
				// try the next pattern
			}
		}
		// When no pattern matches, the untrimmed original string is returned unchanged.
		if (date == null) {
			return str;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// Only strings with a space carry a time, so date-only values never get a relative label;
		// a negative diff, meaning a time in the future, also skips all three relative labels.
		boolean hasTime = text.contains(" ");
		if (hasTime && diff >= 0 && diff < 60 * 1000L) {
			return EMobileApplication.mApplication.getString(R.string.docblog_just_now);
		}
		if (hasTime && diff >= 0 && diff < 60 * 60 * 1000L) {
			// Minutes come from integer division: 90 seconds ago gives 1, 59 minutes 59 seconds
			// ago gives 59.
			return EMobileApplication.mApplication.getString(R.string.docblog_minutes_ago, (int) (diff / (60 * 1000L)));
		}
		if (hasTime && diff >= 0 && diff < 24 * 60 * 60 * 1000L) {
			// Hours are truncated the same way, so 3 hours 59 minutes ago shows 3. Anything under
			// 24 hours gets this label even if it fell on the previous calendar day.
			return EMobileApplication.mApplication.getString(R.string.docblog_hours_ago, (int) (diff / (60 * 60 * 1000L)));
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Reached only for times at least 24 hours old or in the future. A time still on
		// yesterday's date shows as yesterday plus HH:mm; older ones fall through to transDate.
		if (hasTime && isYesterday(calendar)) {
			return EMobileApplication.mApplication.getString(R.string.yesterday) + " "
					+ new java.text.SimpleDateFormat("HH:mm").format(date);
		}
		return transDate(text);
	}
	/**
	 * Relabels a "yyyy-MM-dd HH:mm..." string: today becomes today plus the time, yesterday
	 * becomes yesterday plus the time, an earlier day in the current week becomes the weekday name
	 * plus the time, and any other date comes back unchanged. Any exception returns the input, or
	 * "" for null.
	 */
	public static String transTimeStr(String str) {
		try {
			// 判断是否 是星期几 还是开始时间
			int[] ds = getDateArr(str);
			if (ds.length < 3) {
				return str;
			}
			Calendar calendar = Calendar.getInstance();
			// set() changes only the date fields, so the calendar keeps the current time of day.
			// That makes the future check below depend only on the date.
			calendar.set(ds[0], ds[1]-1, ds[2]);
			// The time part is whatever follows the first space; a string with no space throws
			// here, and the catch returns the input unchanged.
			String time = str.split(" ")[1];
			if (isToday(calendar)) {
				return EMobileApplication.mApplication.getString(R.string.today)+" " + time;
			} else {
				
				// A date after today compares greater than now and is returned as given.
				if(calendar.compareTo(Calendar.getInstance()) > 0){
					return str;
				}else{
					// Moving one day back and testing isToday again detects yesterday without
					// working out month or year boundaries by hand.
					calendar.add(Calendar.DATE, -1);
					if(isToday(calendar)){
						return EMobileApplication.mApplication.getString(R.string.yesterday)+" " + time;
					}
				}
				
				// Undo the one-day shift before the week comparison.
				calendar.add(Calendar.DATE, 1);
				 
				Calendar weekCalendar = Calendar.getInstance();
				// Setting DAY_OF_WEEK to 1 moves to Sunday of the current week as the Calendar's
				// locale defines it, then hour, minute and second are zeroed. Dates after that
				// point and before yesterday show as a weekday name.
				weekCalendar.set(Calendar.DAY_OF_WEEK, 1);
				weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
				weekCalendar.set(Calendar.MINUTE, 0);
				weekCalendar.set(Calendar.SECOND, 0);
				if (calendar.compareTo(weekCalendar) > 0) {
					return getWeekString(calendar, 0)+ " "
							+ time;
				} else {
					return str;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str==null?"":str;
	}
	
	
	/**
	 * 获取今天开始时间
	 * @return
	 */
	public static String getTodayBeginTime(){
		// Only hour, minute and second are reset; milliseconds keep their current value, but the
		// pattern has no millisecond field so the text is always midnight of today.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return format.format(calendar.getTime());
	}
	
	/**
	 * 获取今天结束时间
	 * @return
	 */
	public static String getTodayEndTime(){
		// Gives the last second of today, 23:59:59, in the same text format as getTodayBeginTime,
		// for use as an inclusive upper bound.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return format.format(calendar.getTime());
	}
	
	/**
	 * Returns midnight at the start of the Sunday seven days before this week's Sunday. The get()
	 * call forces Calendar to compute its fields before the DAY_OF_WEEK set, so the set lands in
	 * the current week as the locale defines it.
	 */
	public static String getPreWeekBeginTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.DAY_OF_WEEK);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.add(Calendar.DATE, -7);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return format.format(calendar.getTime());
	}
	
	/**
	 * Moves to this week's Sunday at midnight and subtracts one second, so the result is 23:59:59
	 * of the day before that Sunday; with a week that starts on Sunday that is the last second of
	 * last week.
	 */
	public static String getPreWeekEndTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.DAY_OF_WEEK);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.SECOND, -1);
		
		return format.format(calendar.getTime());
	}
	
	/**
	 * Returns midnight on the first day of the previous month. In January, month-1 is -1, which
	 * the lenient Calendar rolls into December of the previous year.
	 */
	public static String getPreMonthTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return format.format(calendar.getTime());
	}
	
	/**
	 * Returns 23:59:59 on the last day of the previous month. The day is set to 1 before the month
	 * moves back, so a date such as the 31st cannot overflow into the following month when
	 * getActualMaximum forces the fields to be computed.
	 */
	public static String getEndMonthTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH,  calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return format.format(calendar.getTime());
	}
	
	
	
	/**
	 * 删除缓存日程数据
	 */
	public static void deleteCalData(){
		
		// Empties the whole SCHEDULEDATA table inside a non-exclusive transaction. Any exception
		// is printed and swallowed, so callers get no signal of failure.
		try {
			EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
			
        	EM_DBHelper.getEMDBHelper().delete("SCHEDULEDATA", null);

			EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
    		EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从Ecology中获取日程详细信息
	 *
	 * @param id
	 * @return
	 */
	public static JSONObject getSchedualDateWithId(String id, String scope) {
		// Returns null without any network call when the id, the scope or the current session key
		// is judged empty by ActivityUtil.isNull.
		if (ActivityUtil.isNull(id) || ActivityUtil.isNull(scope)
				|| ActivityUtil.isNull(Constants.sessionKey)) {

			return null;
		}
		// Query values are appended to the URL as given, with no encoding.
		String url = Constants.serverAdd+ "?method=getjson&module=4&scope="
				+ scope
				+ "&id="
				+ id
				+ "&func=getview&sessionkey="
				+ Constants.sessionKey;

		EMobileHttpClient mClient = EMobileApplication.mClient;
		JSONObject urljJsonObject = null;
		try {
			// Any exception from the request is printed and null is returned, so callers must
			// handle a null result.
			urljJsonObject = mClient.getAndGetJson(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urljJsonObject;
	}
	
	/**
	 * 同步ecology日程数据
	 */
	public static void reloadCalData(final Context context){
		// Runs on a new background thread and reports nothing back; callers cannot know when or
		// whether the cache was refreshed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The fetched range is from January 1 of the year before the CalManager week's
					// year through December 31 of the year after it, about three calendar years.
					Calendar cal = CalManager.getInstance().getCalWeek();
					String url = Constants.serverAdd
							+ "?method=getjson&module=4&scope="
							+ CalUtil.getSceduleScopeId(EMobileApplication.navItems)
							+ "&func=list"
							+ "&fromdate="
							+ getPreYearTime(cal)
							+ "&enddate="
							+ getNextYearTime(cal)
							+ "&sessionkey="
							+ Constants.sessionKey;
					// Spaces in the assembled URL become %20; no other characters are encoded.
					url = url.replaceAll(" ", "%20");
					EMobileHttpClient mClient = EMobileHttpClient.getInstance(context);
					JSONObject urljJsonObject = mClient.getAndGetJson(url);
					// A missing "data" array or a network failure throws here, before the
					// transaction starts, so the existing cache stays as it was.
					JSONArray array = urljJsonObject.getJSONArray("data");
					JSONObject object = null;
					
					// The table is wiped and refilled inside one transaction. If any insert
					// throws, setTransactionSuccessful is skipped and endTransaction in the
					// finally rolls back the delete as well, leaving the old rows in place.
					EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
					try {
		        	
		        	EM_DBHelper.getEMDBHelper().delete("SCHEDULEDATA", null);

					for (int i = 0; i < array.length(); i++) {
						  object = (JSONObject) array.get(i);
						
						  Map<String, String> calItem = new HashMap<String, String>();
						  String id  = ActivityUtil.getDataFromJson(
									object, "id");
						  String alarmstart = ActivityUtil.getDataFromJson(
									object, "alarmstart");
						  calItem.put(
									"id",
									id);
						  calItem.put(
									"title",
									ActivityUtil.getDataFromJson(
											object, "title", true));
						  calItem.put(
									"startdate",
									ActivityUtil.getDataFromJson(
											object, "startdate"));
						  
						  String enddate = ActivityUtil.getDataFromJson(
									object, "enddate");
						  // An empty or missing end date is stored as a fixed end in year 2999, so
						  // overlap queries on enddate still match open-ended schedules.
						  if(enddate == null || "".equals(enddate)){
							  enddate = "2999-12-31 00:00:00";
						  }
						  calItem.put(
									"enddate",enddate);
						  calItem.put(
									"createdate",
									ActivityUtil.getDataFromJson(
											object, "createdate"));
						  calItem.put(
									"creatorid",
									ActivityUtil.getDataFromJson(
											object, "creatorid"));
						  calItem.put(
									"creator",
									ActivityUtil.getDataFromJson(
											object, "creator"));
						  calItem.put(
									"notes",
									ActivityUtil.getDataFromJson(
											object, "notes", true));
						  calItem.put(
									"urgentlevel",
									ActivityUtil.getDataFromJson(
											object, "urgentlevel"));
						  calItem.put(
									"touser",
									ActivityUtil.getDataFromJson(
											object, "touser"));
						  calItem.put(
									"scheduletype",
									ActivityUtil.getDataFromJson(
											object, "scheduletype"));
						  calItem.put(
									"alarmtype",
									ActivityUtil.getDataFromJson(
											object, "alarmtype"));
						  calItem.put("alarmstart", alarmstart);
						  
							calItem.put("alarmend", ActivityUtil.getDataFromJson(
										object, "alarmend"));
							calItem.put("canFinish", ActivityUtil.getDataFromJson(
										object, "canFinish"));
							calItem.put("canEdit", ActivityUtil.getDataFromJson(
										object, "canEdit"));
							
							EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", calItem);
							calItem.clear();
					}
					
					EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
					} finally {
		    		EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		
	}
	
	/**
	 * 获得当前的日期（年月日）
	 * @return
	 */
	public static String getCurrDateStr(){
		// Today's date only, "yyyy-MM-dd", in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	/**
	 * 获取int数字的字符串形式，<10时，前面补0
	 * 
	 * @param value
	 * @return 字符串
	 */
	public static String getNumberStr(int value) {
		// Pads single digits with a leading zero: 7 gives "07", 12 gives "12". Negative numbers
		// also take the prefix, so -5 gives "0-5".
		try {
			if (value < 10) {
				return "0" + value;
			} else {
				return value + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获取时分时间(HH:mm)
	 * @param h 时
	 * @param m 分
	 * @return 字符串
	 */
	public static String getTimeText(int h,int m){
		// Builds "HH:mm" by padding each part: 9 and 5 give "09:05", 14 and 30 give "14:30".
		// Values are not range-checked.
		String str = "";
		if(h < 10){
			str += "0"+h;
		}else{
			str += h;
		}
		str += ":";
		if(m < 10){
			str += "0"+ m;
		}else{
			str += m;
		}
		return str;
	}
	
	/**
	 * Returns the scope of the first menu item whose component is "4", or "" when none matches or
	 * the list is null and the loop throws.
	 */
	public static String getSceduleScopeId(List<MenuItem> data){
		try {
			for (MenuItem item : data) {
				if ("4".equals(item.component)) {
					return item.scope;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 将日程时间转换为毫秒
	 * @param date
	 * @return
	 */
	public static String transformToLong(String date){
		try {
			// The string must be "yyyy-MM-dd HH:mm..."; both helpers return zeros on bad input
			// rather than throwing.
			int[] ds = getDateArr(date);//取年月日
			int[] ts = getTimeArr(date);//取时分
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(ds[0], ds[1]-1,ds[2], ts[0], ts[1]);
			// Seconds are zeroed so the value is aligned to the minute taken from the string; the
			// result is epoch milliseconds as text in the device's default time zone.
			calendar.set(Calendar.SECOND, 0);
			return calendar.getTimeInMillis() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 加载所有日程
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static List<CalInfo> loadAllLocalScheduleDate(Context context) {
		// Reads the events of the first phone calendar that overlap a window from one year before
		// now to one year after now, and returns them as CalInfo rows; with no local calendar it
		// returns an empty list.
		List<CalInfo> datas = new ArrayList<CalInfo>(1);
		if (!hasLocalCal(context)) {
			return datas;
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
		String st = cal.getTimeInMillis() + "";
		// After the minus one year above, adding two years puts end one year after now.
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 2);
		String end = cal.getTimeInMillis() + "";

		Cursor cursor = null;

		// The overlap test keeps events that start no later than the window end and end no earlier
		// than the window start. The calendar id comes from getFirstCalAccounts.
		cursor = context.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events._ID, Events.TITLE, Events.DESCRIPTION,
						Events.DTSTART, Events.DTEND,Events.CUSTOM_APP_PACKAGE,Events.DELETED },
				"calendar_id=? and dtstart<=? and dtend>=? ",
				new String[] { getFirstCalAccounts(context) + "", end, st },
				null);
		while (cursor.moveToNext()) {
			String  i = cursor.getString(6);
			// Rows flagged as deleted in the provider are skipped.
			if("1".equals(i)){//已删除
				continue;
			}
			CalInfo info = new CalInfo();
			long _id =  cursor.getLong(0);

			info.setCalId(_id + "");

			try {
				info.setTitle(cursor.getString(1));
			} catch (Exception ex) {
				info.setTitle("");
				ex.printStackTrace();
			}

			try {
				info.setDescription(cursor.getString(2));
			} catch (Exception ex) {
				info.setDescription("");
				ex.printStackTrace();
			}

			try {
				// A missing or non-numeric start leaves dtstart at its default; mkStart then
				// derives the year, month and day fields from whatever value is set.
				info.setDtstart(Long.parseLong(cursor.getString(3)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mkStart(info);

			try {
				info.setDtend(Long.parseLong(cursor.getString(4)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mkEnd(info);
			
			try {
				// CUSTOM_APP_PACKAGE carries the server schedule id for events already linked to
				// the server; it is null for events created only on the phone.
				info.setCustomAppPackage(cursor.getString(5));
			} catch (Exception e) {
			}

			datas.add(info);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return datas;
	}
	
	
	/**
	 * 根据ECOLOGY的日程ID，查询到在本地日历中的日程ID
	 * @param schedualId	ECOLOGY中日程ID
	 * @return	在本地日历中的日程ID，如果未找到，则返回null
	 */
	public static String  schedualInCalEventId(String schedualId,Context context){
		// Reloads every event in the first calendar's two-year window on each call and returns the
		// local event id of the first one linked to the given server id, or null.
		if(ActivityUtil.isNull(schedualId)){
			return null;
		}
		
		List<CalInfo> list  = loadAllLocalScheduleDate(context);
		
		for(CalInfo c : list){
			String localAppId = c.getCustomAppPackage();
			if(schedualId.equals(localAppId)){//先在本地日历中找，如果找到了，那么直接返回本地ID
				return c.getCalId();
			}
		}
		
		return null;
	}
	
	
	public static void synchronToEcology(Context context,String scope){
		// Pushes every event in the first calendar's window to the server: unlinked events are
		// sent with operation "create", linked ones with "edit". The first cached schedule type is
		// the default type, and nothing here catches exceptions from the queries or requests.
		CalType type = 	EM_DBHelper.getEMDBHelper().queryFirstType();
		String scheduletype = type.getId();
		
		String userId = null;
		if (Constants.contactItem.id != null) {
			userId = Constants.contactItem.id;
			
		}
		
		List<CalInfo> list  = loadAllLocalScheduleDate(context);

		if(list == null){
			return;
		}
		String eventId = "";
		for(CalInfo info : list){
			// The schedule type and target user are reset to their defaults on every pass, because
			// an edited item below replaces them with values from its cached row.
			if (scheduletype != null) {
				scheduletype = type.getId();
			}
			if (Constants.contactItem.id == null) {
				userId = "";
			} else {
				userId = Constants.contactItem.id;
			}

			// Defaults used for newly created events; linked events overwrite them from
			// SCHEDULEDATA when a cached row with the same id exists.
			String alarm = "1";
			String alarmtype = "4";
			String alarmstart = "0";
			String alarmend = "0";
			String operation = "edit";
			 
			if(ActivityUtil.isNull(info.getCustomAppPackage())){//本地还未同步到ECOLOGY中
				operation = "create";
				
			}else{
				eventId = info.getCustomAppPackage();
				//从本地表中查出数据
				String where = "id="+DatabaseUtils.sqlEscapeString(eventId);
				List<CalInfo> cals = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, where, null, null);
				
				if(cals != null && !cals.isEmpty()){
					CalInfo cinfo = cals.get(0);
					// A null urgency level falls back to "1" and a null alarm type to "1"; the
					// alarm times and target user are copied as stored, nulls included.
					alarm = cinfo.getUrgentlevel() == null?"1":cinfo.getUrgentlevel();
					scheduletype = cinfo.getScheduletype();
					alarmtype = cinfo.getAlarmtype() == null ? "1" : cinfo.getAlarmtype();
					alarmstart = cinfo.getAlarmstart();
					alarmend = cinfo.getAlarmend();
					userId = cinfo.getTouser();
				}
				
			}
		

		
			String url = Constants.serverAdd
					+ "?method=postjson&module=4"
					+ "&scope="
					+ scope
					+ "&operation="
					+operation
					+ "&sessionkey=" + Constants.sessionKey;

			
			// The event's millisecond start and end are formatted in the device's default time
			// zone, the same text format the server list uses.
			String startdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.getDtstart()));
			String enddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.getDtend()));
			
			JSONObject object = EMobileHttpClientData.doCal(url,eventId,info.getTitle(),info.getDescription(),startdate,enddate,alarm,userId,scheduletype,alarmtype,alarmstart,alarmend);
			if("create".equals(operation)){//新建的需要保存远程日程ID到本地
				// For a create, the server returns the new schedule's id as detailid. Writing it
				// into CUSTOM_APP_PACKAGE links the phone event, so the next run sends it as an
				// edit instead of creating a duplicate.
				String detailid = ActivityUtil.getDataFromJson(object, "detailid");
				if(!ActivityUtil.isNull(detailid)){
					ContentResolver resolver = context.getContentResolver();
			        ContentValues values = new ContentValues();
			        values.put(Events.CUSTOM_APP_PACKAGE,detailid);
			        resolver.update(Events.CONTENT_URI, values,
							Events._ID + "=?", new String[] { info.getCalId()});
				}
				
				try {
					// When the response also carries the created schedule as JSON text, it is
					// cached in SCHEDULEDATA under the detailid in its own short transaction;
					// errors there are printed and do not stop the loop.
					String data = ActivityUtil.getDataFromJson(object, "data");
					if(data != null && !"".equals(data) && !ActivityUtil.isNull(data)){
						 EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
						try {

						Map<String, String> caItem = getCalToMap(new JSONObject(data));
						caItem.put("id", ActivityUtil.getDataFromJson(object, "detailid"));
						EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", caItem);
						
						
						EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
						} finally {
			    		EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
						}
			    		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		list.clear();
	}
	
	/**
	 * Copies one server schedule JSON object into a column-to-value map for SCHEDULEDATA. It
	 * returns null when the object has no id, and fills an empty end date with the same year-2999
	 * end the list loaders use.
	 */
	private static Map<String, String> getCalToMap(JSONObject data){
		String id = ActivityUtil.getDataFromJson(
				data, "id", true);
		
		if(ActivityUtil.isNull(id)){
			return null;
		}
		
		Map<String, String> calItem = new HashMap<String, String>(1);
		
		calItem.put(
					"id",id);
		calItem.put(
					"title",
					ActivityUtil.getDataFromJson(
							data, "title", true));
		calItem.put(
					"startdate",
					ActivityUtil.getDataFromJson(
							data, "startdate"));
		
		String enddate = ActivityUtil.getDataFromJson(
					data, "enddate");
		if(enddate == null || "".equals(enddate)){
			enddate = "2999-12-31 00:00:00";
		}
		calItem.put(
					"enddate",enddate);
		calItem.put(
					"createdate",
					ActivityUtil.getDataFromJson(
							data, "createdate"));
		calItem.put(
					"creatorid",
					ActivityUtil.getDataFromJson(
							data, "creatorid"));
		calItem.put(
					"creator",
					ActivityUtil.getDataFromJson(
							data, "creator"));
		calItem.put(
					"notes",
					ActivityUtil.getDataFromJson(
							data, "notes", true));
		calItem.put(
					"urgentlevel",
					ActivityUtil.getDataFromJson(
							data, "urgentlevel"));
		calItem.put(
					"touser",
					ActivityUtil.getDataFromJson(
							data, "touser"));
		calItem.put(
					"scheduletype",
					ActivityUtil.getDataFromJson(
							data, "scheduletype"));
		calItem.put(
					"alarmtype",
					ActivityUtil.getDataFromJson(
							data, "alarmtype"));
		calItem.put("alarmstart", ActivityUtil.getDataFromJson(
				data, "alarmstart"));
			calItem.put("alarmend", ActivityUtil.getDataFromJson(
					data, "alarmend"));
			calItem.put("canFinish", ActivityUtil.getDataFromJson(
					data, "canFinish"));
			calItem.put("canEdit", ActivityUtil.getDataFromJson(
					data, "canEdit"));
		
		return calItem;
	}
	
	
	/**
	 * 新同步手机日历到Ecology
	 * @param context
	 * @param scope
	 * @param startdate
	 * @param enddate
	 * @param accountsId
	 * @param type
	 */
	public static void synchronToEcologyNew(Context context,String scope,String startdate,String enddate,long accountsId,CalType type){
		// Like synchronToEcology but limited to one chosen calendar and window, with the type
		// supplied by the caller. For linked events it fetches the current server copy through
		// getSchedualDateWithId instead of reading the local cache.
		String scheduletype = type.getId();
		
		String userId = null;
		if (Constants.contactItem.id != null) {
			userId = Constants.contactItem.id;
			
		}
		
		// startdate and enddate go straight into the provider query, so they are expected to be
		// epoch millisecond strings.
		List<CalInfo> list  = loadAllLocalScheduleDateNew(context, accountsId + "",startdate,enddate);

		if(list == null){
			return;
		}
		String eventId = "";
		for(CalInfo info : list){
			if (scheduletype != null) {
				scheduletype = type.getId();
			}
			if (Constants.contactItem.id == null) {
				userId = "";
			} else {
				userId = Constants.contactItem.id;
			}

			String alarm = "1";
			String alarmtype = "1";
			String alarmstart = "0";
			String alarmend = "0";
			String operation = "edit";
			 
			if(ActivityUtil.isNull(info.getCustomAppPackage())){//本地还未同步到ECOLOGY中
				operation = "create";
				
			}else{
				eventId = info.getCustomAppPackage();
				//从服务器查出数据
				JSONObject data = getSchedualDateWithId(eventId,scope);
				
				// All six values are replaced from the server copy. If that fetch returned null,
				// what they become depends on ActivityUtil.getDataFromJson.
				alarm = ActivityUtil.getDataFromJson(data, "urgentlevel");
				scheduletype = type.getId();
				alarmtype = ActivityUtil.getDataFromJson(data, "alarmtype");
				alarmstart =  ActivityUtil.getDataFromJson(data, "alarmstart");
				alarmend = ActivityUtil.getDataFromJson(data, "alarmend");
				userId = ActivityUtil.getDataFromJson(data, "touser");
				
			}
		

		
			String url = Constants.serverAdd
					+ "?method=postjson&module=4"
					+ "&scope="
					+ scope
					+ "&operation="
					+operation
					+ "&sessionkey="+Constants.sessionKey;
							

			
			String startdate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.getDtstart()));
			String enddate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.getDtend()));
			
			// The request parameters are the same as in synchronToEcology; only the URL operation
			// differs between create and edit.
			JSONObject object = EMobileHttpClientData.doCal(url,eventId,info.getTitle(),info.getDescription(),startdate1,enddate1,alarm,userId,scheduletype,alarmtype,alarmstart,alarmend);
			if("create".equals(operation)){//新建的需要保存远程日程ID到本地
				String detailid = ActivityUtil.getDataFromJson(object, "detailid");
				if(!ActivityUtil.isNull(detailid)){
					ContentResolver resolver = context.getContentResolver();
			        ContentValues values = new ContentValues();
			        values.put(Events.CUSTOM_APP_PACKAGE,detailid);
			        resolver.update(Events.CONTENT_URI, values,
							Events._ID + "=?", new String[] { info.getCalId()});
				}
			}
			
		}
		list.clear();
		
	}
	
	/**
	 * 新同步当前时间前后一年到本地
	 * @param context
	 * @param scope
	 * @param startdate
	 * @param enddate
	 * @param types
	 * @param accountsId
	 */
	public static void synchronToLocalNew(Context context,String scope,String startdate,String enddate,ArrayList<CalType> types,long accountsId){
		// An account id of -1 means no calendar is chosen, and nothing is synced.
		if(accountsId == -1){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Builds a local window from one year before now to one year after, in epoch milliseconds,
		// to find events already on the chosen calendar.
		calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
		String start = calendar.getTimeInMillis() + "";
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+2);
		String end = calendar.getTimeInMillis() + "";
		
		
		List<CalInfo> list  = loadAllLocalScheduleDateNew(context, accountsId + "", start, end);
		
		
		// Server items are fetched for the caller's date range, filtered by the given types, with
		// no user or shared filter.
		List<CalInfo> nlist = loadCalDataFromService(context, scope, startdate, enddate, types,"","");
		
		ArrayList<String> histories = null;
		try {
			// Uses the first phone calendar, not accountsId. When that calendar has no per-account
			// history yet, it is seeded with a copy of the older shared history file so ids synced
			// before are still known.
			long t = getFirstCalAccounts(context);
			String n = "CalToLoaclHistory_"+t;
			ArrayList<String> lastlist = (ArrayList<String>)ObjectToFile.readObject(n);
			
			if(lastlist == null){//如果t这个账号没有历史数据，则需要加载除删除操作之前的 历史数据给t这个账号一份
				ArrayList<String> oldlist = (ArrayList<String>)ObjectToFile.readObject("CalToLoaclHistory");
				if(oldlist != null && !oldlist.isEmpty()){
					ObjectToFile.writeObject(oldlist, n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// The sync history is kept per calendar, in a file named after the account id.
		String his = "CalToLoaclHistory_"+accountsId;
		
		try {
			histories = (ArrayList<String>)ObjectToFile.readObject(his);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no stored history, the history starts from the server ids already linked to events
		// in this calendar.
		if(histories == null || histories.isEmpty()){
			histories = new ArrayList<String>();

			for(CalInfo info : list){
				String temp = info.getCustomAppPackage();
				if(temp != null && !"".equals(temp)){
					histories.add(temp);
				}
			}
		
		}
		
		// For each server item: if a local event carries its id, that event is updated; otherwise
		// it is added only when the id is not already in the history.
		for(CalInfo cal : nlist){
			String id = null;
			if(cal.getId() == null){
				id = "";
			}else{
				id = cal.getId();
			}
			
			boolean hasAdd = false;
			int[] dateArr = getDateArr(cal.getStartdate());
			int[] timeArr = getTimeArr(cal.getStartdate());
			int[] dateArrEnd = getDateArr(cal.getEnddate());
			int[] timeArrEnd = getTimeArr(cal.getEnddate());
			
			for(CalInfo info : list){
				//更新
				String customAppPackage = info.getCustomAppPackage();
				if(customAppPackage == null || "".equals(customAppPackage)){
					continue;
				}
				if(customAppPackage.equals(id)){
					
					// The alarm lead time comes from alarmstart in minutes; non-numeric text gives
					// 15 and "0" is also turned into 15. So "30" gives 30, while "abc" and "0"
					// both give 15.
					int aInt = NumberUtils.toInt(cal.getAlarmstart(), 15);
			
					//未设置提醒时默认提前15分钟
					if(aInt == 0){
						aInt = 15;
					}
					
					// Dates and times come from the server strings parsed above; getDateArr and
					// getTimeArr give zeros when a part is missing.
					updateLocalCalNew(context, accountsId + "", info.getCalId(), cal.getTitle(), cal.getNotes(), dateArr, timeArr, dateArrEnd, timeArrEnd, aInt);
					
					hasAdd = true;
					
					if(!histories.contains(id)){
					
						histories.add(id);
					}
					// Only the first linked event is updated per server item.
					break;
				}
			}
			
			if(!hasAdd && !histories.contains(id)){
				//添加
				int aInt = NumberUtils.toInt(cal.getAlarmstart(), 15);
				if(aInt == 0){
					aInt = 15;
				}
				
				 hasAdd = addEventNew(context, cal.getTitle(), cal.getNotes(), dateArr, timeArr,
						dateArrEnd, timeArrEnd,
						aInt,cal.getId(),accountsId);//添加到本地日历中
				// The id goes into the history only when addEventNew reports success, so a failed
				// insert is retried on the next sync.
				if(hasAdd){
					histories.add(id);
				}
				
			}
		}
		
		//保存同步历史
		ObjectToFile.writeObject(histories, his);
		
	}

	/**
	 * 更新本地日历中的数据
	 * 
	 * @param context
	 * @param accountsId
	 *            日历账户ID
	 * @param id
	 *            日程ID
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param startDate
	 *            开始日期,0、1、2三个元素分别为年，月，日
	 * @param startTime
	 *            开始时间，0、1 两个元素分别为，时、分
	 * @param endDate
	 *            结束日期,0、1、2三个元素分别为年，月，日
	 * @param endTime
	 *            结束时间，0、1 两个元素分别为，时、分
	 * @param alram
	 *            提醒时间，分钟
	 * @return
	 */
	public static boolean updateLocalCalNew(Context context,String accountsId,String id, String title,
			String desc, int[] startDate, int[] startTime, int[] endDate,
			int[] endTime, int alram) {
		// With no local calendar this returns true without touching anything.
		if (!hasLocalCal(context)) {
			return true;
		}
		try {
			ContentResolver resolver = context.getContentResolver();

			Calendar calendar = Calendar.getInstance();
			// Months arrive 1-based, so one is subtracted for Calendar; seconds and milliseconds
			// keep the current clock values.
			calendar.set(startDate[0], startDate[1]-1, startDate[2], startTime[0],
					startTime[1]);
			long start = calendar.getTimeInMillis();

			calendar = Calendar.getInstance();
			calendar.set(endDate[0], endDate[1]-1, endDate[2], endTime[0],
					endTime[1]);
			long end = calendar.getTimeInMillis();

			ContentValues values = new ContentValues();

			values.put(Events.DTSTART, start);
			values.put(Events.DTEND, end);

			values.put(Events.TITLE, title);
			values.put(Events.DESCRIPTION, desc);
			// The start and end millis are computed in the device's default zone, while the event
			// is labelled with a fixed zone id.
			values.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
			values.put(Events.EVENT_END_TIMEZONE, "Asia/Shanghai");
			
			// The update matches both calendar id and event id, so an event in another calendar is
			// left alone.
			resolver.update(Events.CONTENT_URI, values,Events.CALENDAR_ID+"=? and " + Events._ID + "=?",
					new String[] {accountsId, id});
			
			

			resolver = context.getContentResolver();
			values = new ContentValues();
			values.put(Reminders.MINUTES, alram);
			 // Updates the lead time of every reminder attached to the event; an event with no
			 // reminder rows is left without one.
			 resolver.update(Reminders.CONTENT_URI, values,
					Reminders.EVENT_ID + "=?", new String[] { id });
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 从服务器加载日程，按types中的日程类型过滤
	 * 
	 * @return
	 */
	public static List<CalInfo> loadCalDataFromService(Context context,String scope,String startdate,String enddate,ArrayList<CalType> types,String user,String isshared){
		List<CalInfo> datas = new ArrayList<CalInfo>();
		
		try {
			if (scope == null || "".equals(scope)) {
				return datas;
			}
			
			// A selected user clears the shared flag, and a shared flag of "1" clears the user, so
			// the request carries at most one of the two filters.
			if(!"".equals(user)){
				isshared = "";
			}
			
			if("1".equals(isshared)){//共享日程时，不选人
				user = "";
			}
			
			String bi = "";
			// Only the date part of startdate is sent; enddate is sent whole, with its space
			// turned into %20 below.
			if(startdate != null && startdate.contains(" ")){
				bi = startdate.split(" ")[0];
			}else{
				bi = startdate;
			}
			String url = Constants.serverAdd
					+ "?method=getjson&module=4"
					+ "&scope="
					+ scope
					+ "&func=list"
					+ "&fromdate="
					+ bi
					+ "&enddate="
					+ enddate
					+ "&selectUser="
					+ user
					+"&isShare="
					+ isshared
					+ "&sessionkey="
					+ Constants.sessionKey;

			url = url.replaceAll(" ", "%20");
			
			EMobileHttpClient mClient = EMobileHttpClient
					.getInstance(context);
			
			JSONObject urljJsonObject = mClient.getAndGetJson(url);

			JSONArray array = urljJsonObject.getJSONArray("data");
			JSONObject object = null;
			
			List<Object> tyList = new ArrayList<Object>();
			
			// Type ids are collected for filtering; a null or empty types list means every item is
			// kept.
			if(types != null && !types.isEmpty()){
				for(CalType type : types){
					tyList.add(type.getId());
				}
			}
			
			for (int i = 0; i < array.length(); i++) {
				object = (JSONObject) array.get(i);
				
				String scheduletype = ActivityUtil.getDataFromJson(
						object, "scheduletype");
				  if (tyList.isEmpty()
							|| tyList.contains(scheduletype)) {//执行添加
					  CalInfo calItem = new CalInfo();
					   calItem.setId(ActivityUtil.getDataFromJson(
								object, "id"));
						calItem.setTitle(
									ActivityUtil.getDataFromJson(
											object, "title", true));
						calItem.setStartdate(
									ActivityUtil.getDataFromJson(
											object, "startdate"));
						
						  String enddate1 = ActivityUtil.getDataFromJson(
									object, "enddate");
						  // An open-ended schedule gets the same year-2999 end date as the cached
						  // rows.
						  if(enddate1 == null || "".equals(enddate1)){
							  enddate1 = "2999-12-31 00:00:00";
						  }
						  calItem.setEnddate(
									enddate1);
						  calItem.setCreatedate(
									ActivityUtil.getDataFromJson(
											object, "createdate"));
						  calItem.setCreatorid(
									ActivityUtil.getDataFromJson(
											object, "creatorid"));
						  calItem.setCreator(
									ActivityUtil.getDataFromJson(
											object, "creator"));
						  calItem.setNotes(
									ActivityUtil.getDataFromJson(
											object, "notes", true));
						  calItem.setUrgentlevel(
									ActivityUtil.getDataFromJson(
											object, "urgentlevel"));
						  calItem.setTouser(
									ActivityUtil.getDataFromJson(
											object, "touser"));
						  calItem.setScheduletype(
									ActivityUtil.getDataFromJson(
											object, "scheduletype"));
						  calItem.setAlarmtype(
									ActivityUtil.getDataFromJson(
											object, "alarmtype"));
						  calItem.setAlarmstart( ActivityUtil.getDataFromJson(
								object, "alarmstart"));
							  calItem.setAlarmend( ActivityUtil.getDataFromJson(
									object, "alarmend"));
							  calItem.setCanFinish( ActivityUtil.getDataFromJson(
									object, "canFinish"));
							  calItem.setCanEdit( ActivityUtil.getDataFromJson(
									object, "canEdit"));
						  
						  datas.add(calItem);
						  
				  }

				  
			}
			
			
			
		} catch (Exception e) {
			// Any failure is printed and the items collected so far are returned, so the list may
			// be partial or empty.
			e.printStackTrace();
		}
		
		
		return datas;
	}

	/**
	 * 加载时间段内的所有日程
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static List<CalInfo> loadAllLocalScheduleDateNew(Context context,String accountsId,String startdate,String enddate) {
		// Same reading as loadAllLocalScheduleDate, but for the given calendar id and a window
		// given as epoch millisecond strings.
		List<CalInfo> datas = new ArrayList<CalInfo>(1);
		if (!hasLocalCal(context)) {
			return datas;
		}

		Cursor cursor = null;
		
		cursor = context.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events._ID, Events.TITLE, Events.DESCRIPTION,
						Events.DTSTART, Events.DTEND,Events.CUSTOM_APP_PACKAGE,Events.DELETED },
				"calendar_id=? and dtstart<=? and dtend>=? ",
				new String[] { accountsId + "", enddate, startdate },
				null);
		while (cursor.moveToNext()) {
			String  i = cursor.getString(6);
			if("1".equals(i)){//已删除
				continue;
			}
			CalInfo info = new CalInfo();
			long _id =  cursor.getLong(0);

			info.setCalId(_id + "");

			try {
				info.setTitle(cursor.getString(1));
			} catch (Exception ex) {
				info.setTitle("");
				ex.printStackTrace();
			}

			try {
				info.setDescription(cursor.getString(2));
			} catch (Exception ex) {
				info.setDescription("");
				ex.printStackTrace();
			}

			try {
				info.setDtstart(Long.parseLong(cursor.getString(3)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mkStart(info);

			try {
				info.setDtend(Long.parseLong(cursor.getString(4)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mkEnd(info);
			
			try {
				info.setCustomAppPackage(cursor.getString(5));
			} catch (Exception e) {
			}

			datas.add(info);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return  datas;
	}
	
	/**
	 * 添加事件
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param startDate
	 *            开始日期,0、1、2三个元素分别为年，月，日
	 * @param startTime
	 *            开始时间，0、1 两个元素分别为，时、分
	 * @param endDate
	 *            结束日期,0、1、2三个元素分别为年，月，日
	 * @param endTime
	 *            结束时间，0、1 两个元素分别为，时、分
	 * @param alram
	 *            提醒时间，分钟
	 * @param serverId
	 *            服务器端日程ID
	 * @return 添加成功，返回true，否则返回false
	 */
	@SuppressLint("NewApi")
	public static boolean addEventNew(Context context, String title, String desc,
			int[] startDate, int[] startTime, int[] endDate, int[] endTime,
			int alram, String serverId,long accountsId) {
		// Returns true without inserting when no local calendar exists.
		if (!hasLocalCal(context)) {
			return true;
		}
		
		try {
			long calId = accountsId;

			Calendar calendar = Calendar.getInstance();
			calendar.set(startDate[0], startDate[1]-1, startDate[2], startTime[0],
					startTime[1]);
			long start = calendar.getTimeInMillis();
			

			calendar = Calendar.getInstance();
			calendar.set(endDate[0], endDate[1]-1, endDate[2], endTime[0],
					endTime[1]);
			long end = calendar.getTimeInMillis();

			ContentResolver resolver = context.getContentResolver();
	        ContentValues values = new ContentValues();
	        values.put(Events.DTSTART, start);
	        values.put(Events.DTEND, end);
	        values.put(Events.TITLE, title);
	        values.put(Events.DESCRIPTION,desc);
	        values.put(Events.CALENDAR_ID, calId);
	        values.put(Events.EVENT_TIMEZONE,"Asia/Shanghai");
	        values.put(Events.EVENT_END_TIMEZONE,"Asia/Shanghai");
	        // Besides the shown fields, the event gets a unique value in CUSTOM_APP_URI, the
	        // current time in millis as ORIGINAL_ID, and permission for guests to modify it.
	        values.put(Events.CUSTOM_APP_URI, StringUtil.getUid());
	        values.put(Events.ORIGINAL_ID, System.currentTimeMillis()+ "");
	        values.put(Events.GUESTS_CAN_MODIFY, 1);
	        if(serverId!=null && !"".equals(serverId)){
	        	values.put(Events.CUSTOM_APP_PACKAGE,serverId);
	        }
	        // The new event's id is parsed from the returned URI and used for the reminder row. If
	        // insert returns null, parseId throws and the method returns false.
	        Uri uri = resolver.insert(Events.CONTENT_URI, values);
	        
	        resolver = context.getContentResolver();
	        values = new ContentValues();
	        values.put(Reminders.MINUTES, alram);
	        long eventId = ContentUris.parseId(uri);
	        values.put(Reminders.EVENT_ID, eventId);
	        // The reminder is an alert fired alram minutes before the event start.
	        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
	        resolver.insert(Reminders.CONTENT_URI, values);
	        
	        return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 将ECOLOGY中的日程同步到本地日历中，已有的更新，没有的添加
	 * @param context
	 */
	public static void synchronToLocal(Context context) {
		// When a schedule user is saved in preferences and differs from the signed-in contact, the
		// cache holds another user's schedules, so nothing is copied to the phone.
		String code = EMobileApplication.mPref.getString("scheduleSelectUser", "");
		if (!ActivityUtil.isNull(code)) {
			if (Constants.contactItem!=null && !Constants.contactItem.id.equals(code)) {
				return;
			}
		}

		// Local events come from the first phone calendar; cached schedules come from SCHEDULEDATA
		// rows with a non-empty id.
		List<CalInfo> alist = loadAllLocalScheduleDate(context);
		
		//所有日程
		List<CalInfo> mlist = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA",
				null, "id is not null and id <> \"\"", null, null);

		boolean isadd = true;
		
		ArrayList<String> histories  =  null;
		try {
			// This path uses the single shared history file rather than a per-account one.
			histories = (ArrayList<String>)ObjectToFile.readObject("CalToLoaclHistory");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(histories == null || histories.isEmpty()){
			histories = new ArrayList<String>();

			for(CalInfo info : alist){
				String temp = info.getCustomAppPackage();
				if(temp != null && !"".equals(temp)){
					histories.add(temp);
				}
			}
		
		}
		
		// For each cached schedule: update the linked local event if there is one, otherwise add
		// it unless its id is already in the history.
		for (CalInfo m : mlist) {
			String id = null;
			if(m.getId() == null){
				id = "";
			}else{
				id = m.getId();
			}
			
			isadd = true;
			int[] dateArr = getDateArr(m.getStartdate());
			int[] timeArr = getTimeArr(m.getStartdate());
			int[] dateArrEnd = getDateArr(m.getEnddate());
			int[] timeArrEnd = getTimeArr(m.getEnddate());
			for (CalInfo a : alist) {
				
				String customAppPackage = a.getCustomAppPackage();
				if(customAppPackage == null || "".equals(customAppPackage)){
					continue;
				}
				
				if (customAppPackage.equals(id)) {
					isadd = false;
					
					// Same alarm rule as synchronToLocalNew: non-numeric gives 15 and 0 becomes 15
					// minutes.
					int   aInt   = NumberUtils.toInt(m.getAlarmstart(), 15);
					if(aInt == 0){
						aInt = 15;
					}
					
					updateLocalCal(context, a.getCalId(), m.getTitle(), m.getNotes(),
							dateArr, timeArr, dateArrEnd, timeArrEnd, aInt);
					
					if(!histories.contains(id)){
						histories.add(id);
					}
					
					break;
				}
			}

			if (isadd) {//表明本地日历中没有，但是ECOLOGY中有，则根据ECOLOGY的日程ID，添加到本地日历中
				// An id already in the history with no local event is skipped, so it is not added
				// a second time.
				if(histories.contains(id)){
					continue;
				}
				
				
				int   aInt   = NumberUtils.toInt(m.getAlarmstart(), 15);
				if(aInt == 0){
					aInt = 15;
				}
				
				addEvent(context, m.getTitle(), m.getNotes(), dateArr,
						timeArr, dateArrEnd, timeArrEnd,
						aInt,m.getId());//添加到本地日历中
				// The id is recorded whatever addEvent returns.
				histories.add(id);
			}

		}
		
		//保存同步历史
		ObjectToFile.writeObject(histories, "CalToLoaclHistory");
	}

	/**
	 * 更新本地日历中的数据
	 * 
	 * @param context
	 * @param id
	 *            日程ID
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param startDate
	 *            开始日期,0、1、2三个元素分别为年，月，日
	 * @param startTime
	 *            开始时间，0、1 两个元素分别为，时、分
	 * @param endDate
	 *            结束日期,0、1、2三个元素分别为年，月，日
	 * @param endTime
	 *            结束时间，0、1 两个元素分别为，时、分
	 * @param alram
	 *            提醒时间，分钟
	 * @return
	 */
	public static boolean updateLocalCal(Context context, String id, String title,
			String desc, int[] startDate, int[] startTime, int[] endDate,
			int[] endTime, int alram) {
		// Returns true without any change when no local calendar exists.
		if (!hasLocalCal(context)) {
			return true;
		}
		try {
			ContentResolver resolver = context.getContentResolver();

			Calendar calendar = Calendar.getInstance();
			calendar.set(startDate[0], startDate[1]-1, startDate[2], startTime[0],
					startTime[1]);
			long start = calendar.getTimeInMillis();

			calendar = Calendar.getInstance();
			calendar.set(endDate[0], endDate[1]-1, endDate[2], endTime[0],
					endTime[1]);
			long end = calendar.getTimeInMillis();

			ContentValues values = new ContentValues();

			values.put(Events.DTSTART, start);
			values.put(Events.DTEND, end);

			values.put(Events.TITLE, title);
			values.put(Events.DESCRIPTION, desc);
			// The event is also moved to the first phone calendar.
			values.put(Events.CALENDAR_ID, getFirstCalAccounts(context));
			values.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
			values.put(Events.EVENT_END_TIMEZONE, "Asia/Shanghai");
			// The event is matched by its local event id only.
			resolver.update(Events.CONTENT_URI, values,
					Events._ID + "=?", new String[] { id });

			resolver = context.getContentResolver();
			values = new ContentValues();
			values.put(Reminders.MINUTES, alram);
			 resolver.update(Reminders.CONTENT_URI, values,
					Reminders.EVENT_ID + "=?", new String[] { id });
			 
			 // Mirrors the new values into SCHEDULEDATA; title and notes go through
			 // ActivityUtil.transferredString and the times are reformatted from the computed
			 // millis.
			 Map<String, String> calItem = new HashMap<String, String>();

			calItem.put(
						"title",
						ActivityUtil.transferredString(
								title));
			calItem.put(
						"startdate",
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start))
						);
			calItem.put(
						"enddate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
		
			calItem.put(
						"notes",
						ActivityUtil
								.transferredString(desc));
			calItem.put(
						"alarmstart",
						alram+"");
			// The cache row is chosen by the calId column set to this local event id, written into
			// a where clause passed to EM_DBHelper.update.
			String where = " where calId = " + id;
			EM_DBHelper
					.getEMDBHelper()
					.update("SCHEDULEDATA",
								calItem, where);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 添加事件
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param startDate
	 *            开始日期,0、1、2三个元素分别为年，月，日
	 * @param startTime
	 *            开始时间，0、1 两个元素分别为，时、分
	 * @param endDate
	 *            结束日期,0、1、2三个元素分别为年，月，日
	 * @param endTime
	 *            结束时间，0、1 两个元素分别为，时、分
	 * @param alram
	 *            提醒时间，分钟
	 * @param serverId
	 *            服务器端日程ID
	 * @return 添加成功，返回true，否则返回false
	 */
	@SuppressLint("NewApi")
	public static boolean addEvent(Context context, String title, String desc,
			int[] startDate, int[] startTime, int[] endDate, int[] endTime,
			int alram, String serverId) {
		// Returns true without inserting when no local calendar exists.
		if (!hasLocalCal(context)) {
			return true;
		}
		try {
			// Inserts into the first phone calendar, unlike addEventNew, which takes the calendar
			// id from its caller.
			long calId = getFirstCalAccounts(context);

			Calendar calendar = Calendar.getInstance();
			calendar.set(startDate[0], startDate[1]-1, startDate[2], startTime[0],
					startTime[1]);
			long start = calendar.getTimeInMillis();

			calendar = Calendar.getInstance();
			calendar.set(endDate[0], endDate[1]-1, endDate[2], endTime[0],
					endTime[1]);
			long end = calendar.getTimeInMillis();

			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, start);
			values.put(Events.DTEND, end);
			values.put(Events.TITLE, title);
			values.put(Events.DESCRIPTION, desc);
			values.put(Events.CALENDAR_ID, calId);
			values.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
			values.put(Events.EVENT_END_TIMEZONE, "Asia/Shanghai");

			if (serverId != null && !"".equals(serverId)) {
				values.put(Events.CUSTOM_APP_PACKAGE, serverId);
			}
			Uri uri = resolver.insert(Events.CONTENT_URI, values);
			// The new event id is read from the last path segment of the returned URI.
			Long id = Long.parseLong(uri.getLastPathSegment());

			resolver = context.getContentResolver();
			values = new ContentValues();
			values.put(Reminders.MINUTES, alram);
			values.put(Reminders.EVENT_ID, id);
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);

			resolver.insert(Reminders.CONTENT_URI, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
 

	/**
	 * 获取手机账户的第一个账户ID
	 * 
	 * @return
	 */
	public static long getFirstCalAccounts(Context context) {
		// Returns the _id of the first calendar row in provider order, or 0 when there are none or
		// the query fails. Only column 0 of the projection is read.
		Cursor cursor = null;
		long id = 0;
		try {

			String[] EVENT_PROJECTION = new String[] { Calendars._ID, // 0
					Calendars.ACCOUNT_NAME, // 1
					Calendars.CALENDAR_DISPLAY_NAME, // 2
			};

			cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
					EVENT_PROJECTION, null, null, null);

			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * 
	 * @param context
	 * @param schedualId 日程ID
	 * @return 事件ID
	 */
	public static String getEventIdFromSchedualId(Context context,String schedualId){
		// Returns the local id of the first event whose CUSTOM_APP_PACKAGE equals the server
		// schedule id, or "" when none does or the query fails.
		String erg = "";
		Cursor cursor = null;
		try {
			String[] EVENT_PROJECTION = new String[] { Events._ID // 0
			};

			String where = Events.CUSTOM_APP_PACKAGE
					+ "= ? ";

			// 查询条件
			String selectionArgs[] = new String[] { schedualId };
			cursor = context.getContentResolver().query(Events.CONTENT_URI,
					EVENT_PROJECTION, where, selectionArgs, null);

			if (cursor.moveToFirst()) {
				erg = cursor.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return erg;
	}
	
	/**
	 * 
	 * @param context
	 * @param schedualId 日程ID
	 * @return 事件ID
	 */
	public static List<String> getEventIdFromSchedualIdNew(Context context,String schedualId){
		// Returns every local event id linked to the server schedule id, so duplicates can be
		// found; the list is empty when there are none or the query fails.
		List<String> list = new ArrayList<String>();
		
		Cursor cursor = null;
		try {
			String[] EVENT_PROJECTION = new String[] { Events._ID // 0
			};

			String where = Events.CUSTOM_APP_PACKAGE
					+ "= ? ";

			// 查询条件
			String selectionArgs[] = new String[] { schedualId };
			cursor = context.getContentResolver().query(Events.CONTENT_URI,
					EVENT_PROJECTION, where, selectionArgs, null);

			while(cursor.moveToNext()){
				list.add(cursor.getString(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 按条件删除缓存日程数据
	 * 
	 * @param where
	 */
	public static void deleteCal(String where) {
		// The where clause is passed to EM_DBHelper as given; a null where is the form
		// deleteCalData uses to clear the table.
		EM_DBHelper.getEMDBHelper().delete("SCHEDULEDATA", where);
	}

	/**
	 * 判断手机中是否有本地日历
	 * 
	 * @param context
	 * @return 有日历账户返回true，否则返回false
	 */
	public static boolean hasLocalCal(Context context) {
		Cursor cursor = null;
		try {
			// Build.VERSION.SDK is the API level as a string; at level 15 or lower this returns
			// false without querying the provider.
			if (Integer.valueOf(Build.VERSION.SDK) <= 15) {
				return false;
			}
			cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
					new String[] { Calendars._ID }, null, null, null);
			// True when at least one calendar row exists, of any access level.
			return cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 将分钟数换算成天、时、分
	 * 
	 * @param min 分钟数
	 * @return 0、1、2三个元素分别为天、时、分
	 */
	public static int[] getYearMonthDayFromMin(String min) {
		// Splits a minute count into days, hours and minutes: 1505 gives 1 day (1440), leaving 65,
		// which is 1 hour and 5 minutes, so {1, 1, 5}. Non-numeric text gives {0, 0, 0}.
		int[] result = { 0, 0, 0 };
		try {
			int total = Integer.parseInt(min);
			result[0] = total / 1440;
			int rest = total % 1440;
			result[1] = rest / 60;
			result[2] = rest % 60;
		} catch (Exception e) {
			e.printStackTrace();
			result[0] = 0;
			result[1] = 0;
			result[2] = 0;
		}
		return result;
	}

	/**
	 * 删除本地日历中的事件
	 * 
	 * @param context
	 * @return 删除成功，返回true，否则返回false
	 */
	public static boolean deleteEvent(Context context, String id) {
		// Deletes the local event, then its reminders, then any SCHEDULEDATA rows whose calId
		// equals the id. It returns true even when nothing matched and false only if a call
		// throws.
		try {

			ContentResolver resolver = context.getContentResolver();
			resolver.delete(Events.CONTENT_URI, Events._ID + "= ?",
					new String[] { id + "" });
			resolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "= ?",
					new String[] { id + "" });
			
			String where = "calId=" + id;
			deleteCal(where);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * 根据用户选择刷新某一个月的数据
	 * 
	 * @param scope
	 * @param fromdate
	 * @param enddate
	 * @return
	 */
	public static boolean listRefreshMonthData(Context context,String scope, String fromdate,
			String enddate) {

		// Refreshes the cache for one date range: fetch the server list, delete cached rows
		// overlapping the range, then insert server rows whose id is not already cached. An empty
		// scope returns true with no work.
		try {
			if (scope == null || "".equals(scope)) {
				return true;
			} else {
				
				String user = EMobileApplication.mPref.getString("scheduleSelectUser", "");
				String isshore = EMobileApplication.mPref.getString("scheduleIsShared", "");

				// Same rule as loadCalDataFromService: a saved user clears the shared flag, and a
				// shared flag of "1" clears the user.
				if(!"".equals(user)){
					isshore = "";
				}
				
				if("1".equals(isshore)){
					user = "";
				}
				
				
				String url = Constants.serverAdd
						+ "?method=getjson&module=4"
						+ "&scope="
						+ scope
						+ "&func=list"
						+ "&fromdate=" + fromdate + "&enddate=" + enddate + "&selectUser="+user+"&isShare="+isshore+"&sessionkey="
						+ Constants.sessionKey;

				url = url.replaceAll(" ", "%20");
				
				EMobileHttpClient mClient = EMobileHttpClient
						.getInstance(context);
				JSONObject urljJsonObject = mClient.getAndGetJson(url);
				
				// A network or JSON failure throws here, before the delete, so the cache for the
				// range is left as it was.
				JSONArray array = urljJsonObject.getJSONArray("data");
				JSONObject object = null;				
				
				// The range is compared through SQLite Datetime(), so fromdate and enddate must be
				// date or date-time text SQLite can read.
				String where = "startdate<=Datetime('"
						+ enddate
						+ "') and enddate>=Datetime('"
						+ fromdate + "')";
				
				// The delete runs before the transaction begins, so it is not undone if the insert
				// loop later fails.
				deleteCal(where);
				
				EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
				try {

				for (int i = 0; i < array.length(); i++) {
					object = (JSONObject) array.get(i);

					String id =  ActivityUtil.getDataFromJson(
								object, "id");
					
					SQLTransaction.getInstance();
					// Rows whose id is already cached, for example items outside the deleted
					// range, are kept and not inserted again.
					if (!SQLTransaction.hasRecordInTable(
							"SCHEDULEDATA", "id", id)) {
						
						Map<String, String> calItem = new HashMap<String, String>();
						String alarmstart = ActivityUtil.getDataFromJson(
									object, "alarmstart");
						
						calItem.put(
								"id",
								ActivityUtil.getDataFromJson(
										object, "id"));
						calItem.put(
								"title",
								ActivityUtil.getDataFromJson(
										object, "title", true));
						calItem.put(
								"startdate",
								ActivityUtil.getDataFromJson(
										object, "startdate"));
						
						  String enddate1 = ActivityUtil.getDataFromJson(
									object, "enddate");
						  if(enddate1 == null || "".equals(enddate1)){
							  enddate1 = "2999-12-31 00:00:00";
						  }
						calItem.put(
								"enddate",enddate1);
						calItem.put(
								"createdate",
								ActivityUtil.getDataFromJson(
										object, "createdate"));
						calItem.put(
								"creatorid",
								ActivityUtil.getDataFromJson(
										object, "creatorid"));
						calItem.put(
								"creator",
								ActivityUtil.getDataFromJson(
										object, "creator"));
						calItem.put(
								"notes",
								ActivityUtil.getDataFromJson(
										object, "notes", true));
						calItem.put(
								"urgentlevel",
								ActivityUtil.getDataFromJson(
										object, "urgentlevel"));
						calItem.put(
								"touser",
								ActivityUtil.getDataFromJson(
										object, "touser"));
						calItem.put(
								"scheduletype",
								ActivityUtil.getDataFromJson(
										object, "scheduletype"));
						calItem.put(
								"alarmtype",
								ActivityUtil.getDataFromJson(
										object, "alarmtype"));
						calItem.put("alarmstart", alarmstart);
								
							calItem.put("alarmend", ActivityUtil.getDataFromJson(
									object, "alarmend"));
							calItem.put("canFinish", ActivityUtil.getDataFromJson(
									object, "canFinish"));
							calItem.put("canEdit", ActivityUtil.getDataFromJson(
									object, "canEdit"));
						
						EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", calItem);
						calItem.clear();
					}
				}
				
				EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
				} finally {
	    		EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
				}
				
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据用户选择刷新某一个月的数据
	 * 
	 * @param scope
	 * @param fromdate
	 * @param enddate
	 * @return
	 */
	public static boolean updateSchduleDate(String scope, String fromdate,
			String enddate) {

		// Like listRefreshMonthData but with no delete: only server rows whose id is not yet
		// cached are inserted, and existing rows keep their old values.
		try {
			if (scope == null || "".equals(scope)) {
				return true;
			} else {
				String user = EMobileApplication.mPref.getString("scheduleSelectUser", "");
				String isshore = EMobileApplication.mPref.getString("scheduleIsShared", "");

					if(!"".equals(user)){
						isshore = "";
					}
					
					if("1".equals(isshore)){
						user = "";
					}
					
				String url = Constants.serverAdd
						+ "?method=getjson&module=4"
						+ "&scope="
						+ scope
						+ "&func=list"
						+ "&fromdate=" + fromdate + "&enddate=" + enddate + "&selectUser="+user+"&isShare="+isshore+"&sessionkey="
						+ Constants.sessionKey;
				
				url = url.replaceAll(" ", "%20");
				// This path uses the shared client on EMobileApplication rather than
				// EMobileHttpClient.getInstance.
				JSONObject urljJsonObject = EMobileApplication.mClient.getAndGetJson(url);

				JSONArray array = urljJsonObject.getJSONArray("data");
				JSONObject object = null;

				// Inserts are grouped in one transaction; a failure rolls back every insert from
				// this call.
				EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
				try {
				for (int i = 0; i < array.length(); i++) {
					object = (JSONObject) array.get(i);

					String id =  ActivityUtil.getDataFromJson(
								object, "id");
					SQLTransaction.getInstance();
					if (!SQLTransaction.hasRecordInTable(
							"SCHEDULEDATA", "id", id)) {
						Map<String, String> calItem = new HashMap<String, String>();
						String alarmstart = ActivityUtil.getDataFromJson(
									object, "alarmstart");
						calItem.put(
								"id",
								ActivityUtil.getDataFromJson(
										object, "id"));
						calItem.put(
								"title",
								ActivityUtil.getDataFromJson(
										object, "title", true));
						calItem.put(
								"startdate",
								ActivityUtil.getDataFromJson(
										object, "startdate"));
						
						  String enddate1 = ActivityUtil.getDataFromJson(
									object, "enddate");
						  if(enddate1 == null || "".equals(enddate1)){
							  enddate1 = "2999-12-31 00:00:00";
						  }
						calItem.put(
								"enddate",enddate1);
						calItem.put(
								"createdate",
								ActivityUtil.getDataFromJson(
										object, "createdate"));
						calItem.put(
								"creatorid",
								ActivityUtil.getDataFromJson(
										object, "creatorid"));
						calItem.put(
								"creator",
								ActivityUtil.getDataFromJson(
										object, "creator"));
						calItem.put(
								"notes",
								ActivityUtil.getDataFromJson(
										object, "notes", true));
						calItem.put(
								"urgentlevel",
								ActivityUtil.getDataFromJson(
										object, "urgentlevel"));
						calItem.put(
								"touser",
								ActivityUtil.getDataFromJson(
										object, "touser"));
						calItem.put(
								"scheduletype",
								ActivityUtil.getDataFromJson(
										object, "scheduletype"));
						calItem.put(
								"alarmtype",
								ActivityUtil.getDataFromJson(
										object, "alarmtype"));
						calItem.put("alarmstart", alarmstart);
							calItem.put("alarmend", ActivityUtil.getDataFromJson(
									object, "alarmend"));
							calItem.put("canFinish", ActivityUtil.getDataFromJson(
									object, "canFinish"));
							calItem.put("canEdit", ActivityUtil.getDataFromJson(
									object, "canEdit"));
						EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", calItem);
						calItem.clear();
					}
				}
				
				EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
				} finally {
	    		EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 获取给定日期前一年的1月1日
	 * @param now
	 * @return
	 */
	public static String getPreYearTime(Calendar now) {
		
		// Works on a clone so the caller's calendar is not changed. Any date in year Y gives
		// "(Y-1)-01-01", with two-digit month and day.
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.YEAR, -1);
		
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
	}
	
	
	/**
	 * 获取给定日期后一年的12月31日
	 * @param now
	 * @return
	 */
	public static String getNextYearTime(Calendar now) {

		Calendar c = (Calendar) now.clone();
		// Going forward two years, setting January 1, then stepping back one day gives December 31
		// of the following year, so any date in year Y gives "(Y+1)-12-31".
		c.add(Calendar.YEAR,  2);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
	}

	/**
	 * 将年月日和时分转化为"yyyy-MM-dd HH:mm:00"格式的字符串
	 * 
	 * @param date
	 *            年月日
	 * @param time
	 *            时分
	 * @return
	 */
	public static String getTimeStr(int[] date, int[] time) {
		// Joins the arrays as "yyyy-MM-dd HH:mm:00" with zero padding, so {Y, 3, 7} and {9, 5}
		// give "Y-03-07 09:05:00". An array that is too short throws and "" is returned.
		StringBuffer sb = new StringBuffer("");

		try {
			sb.append(date[0] + "-");
			if (date[1] < 10) {
				sb.append("0" + date[1] + "-");
			} else {
				sb.append(date[1] + "-");
			}

			if (date[2] < 10) {
				sb.append("0" + date[2] + " ");
			} else {
				sb.append(date[2] + " ");
			}

			if (time[0] < 10) {
				sb.append("0" + time[0] + ":");
			} else {
				sb.append(time[0] + ":");
			}

			if (time[1] < 10) {
				sb.append("0" + time[1] + ":");
			} else {
				sb.append(time[1] + ":");
			}

			sb.append("00");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Month is 1-based. A format of 0 picks the first set of weekday strings, 1 picks the second,
	 * and any other value gives "".
	 */
	public static String getWeekFromYearMonthDay(int year, int month, int day,
			int format) {
		Calendar ca = Calendar.getInstance();
		ca.set(year, month - 1, day);
		return getWeekString(ca, format);
	}

	/**
	 * 获取年月日数组
	 * 
	 * @param str
	 * @return
	 */
	public static int[] getDateArr(String str) {
		// Takes the part before the first space and splits it on "-"; "Y-3-7 10:00" gives {Y, 3,
		// 7}. Null, empty or malformed input gives {0, 0, 0}.
		int[] date = new int[3];
		try {
			if (str == null || "".equals(str)) {
				date[0] = 0;
				date[1] = 0;
				date[2] = 0;
			} else {
				String logString = "";
				logString = str.split(" ")[0];
				date[0] = Integer.parseInt(logString.split("-")[0]);
				date[1] = Integer.parseInt(logString.split("-")[1]);
				date[2] = Integer.parseInt(logString.split("-")[2]);

			}
		} catch (Exception e) {
			e.printStackTrace();
			date[0] = 0;
			date[1] = 0;
			date[2] = 0;
		}
		return date;
	}

	/**
	 * Same result as getDateArr, cutting the string at the first space before splitting on "-".
	 */
	public static int[] getDateTimeArr(String str) {
		int[] date = new int[3];

		if (str.contains(" ")) {
			str = str.substring(0, str.indexOf(" "));
		}

		try {
			if (str == null || "".equals(str)) {
				date[0] = 0;
				date[1] = 0;
				date[2] = 0;
			} else {
				date[0] = Integer.parseInt(str.split("-")[0]);
				date[1] = Integer.parseInt(str.split("-")[1]);
				date[2] = Integer.parseInt(str.split("-")[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			date[0] = 0;
			date[1] = 0;
			date[2] = 0;
		}
		return date;
	}

	/**
	 * 获取时分
	 * 
	 * @param str
	 * @return
	 */
	public static int[] getTimeArr(String str) {
		// Takes the part after the first space and splits it on ":"; "Y-03-07 09:05:30" gives {9,
		// 5}, and seconds are ignored. A date-only string has no second part and gives {0, 0}.
		int[] date = new int[2];
		try {
			if (str == null || "".equals(str)) {
				date[0] = 0;
				date[1] = 0;
			} else {
				String logString = "";
				logString = str.split(" ")[1];
				date[0] = Integer.parseInt(logString.split(":")[0]);
				date[1] = Integer.parseInt(logString.split(":")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			date[0] = 0;
			date[1] = 0;
		}

		return date;
	}

	/**
	 * Formats dtstart in the default time zone and reads year, month and day back from the date
	 * part. The 12-hour hour field in the pattern is ignored because only the text before the
	 * space is used.
	 */
	private static void mkStart(CalInfo info) {
		try {
			String spliter = "/";
			String format = "yyyy" + spliter + "MM" + spliter + "dd hh:mm";
			String start = new SimpleDateFormat(format).format(new Date(info
					.getDtstart()));
			String startlog = start.split(" ")[0];
			String[] s = startlog.split(spliter);
			if (s.length == 3) {
				info.setStart_year(Integer.parseInt(s[0]));
				info.setStart_month(Integer.parseInt(s[1]));
				info.setStart_day(Integer.parseInt(s[2]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as mkStart, applied to dtend to fill the end year, month and day.
	 */
	private static void mkEnd(CalInfo info) {
		try {
			String spliter = "/";
			String format = "yyyy" + spliter + "MM" + spliter + "dd hh:mm";

			String start = new SimpleDateFormat(format).format(new Date(info
					.getDtend()));
			String startlog = start.split(" ")[0];
			String[] s = startlog.split(spliter);
			if (s.length == 3) {
				info.setEnd_year(Integer.parseInt(s[0]));
				info.setEnd_month(Integer.parseInt(s[1]));
				info.setEnd_day(Integer.parseInt(s[2]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断当前时间(date)是否有日程安排
	 * @param date
	 * @return
	 */
	public static boolean hasSchedual(Calendar date){
		// Counts cached schedules overlapping the given day, from 00:00:00 to 23:59:59. This
		// relies on startdate and enddate being stored as "yyyy-MM-dd HH:mm:ss" text, which
		// compares in order with the text SQLite's Datetime() returns.
		boolean b = false;
		Cursor cursor = null;
		try {
			Calendar c1 = (Calendar) date.clone();
			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, 0);
			c1.set(Calendar.SECOND, 0);
			String format = "yyyy-MM-dd HH:mm:ss";
			String start = new SimpleDateFormat(format).format(c1.getTime());

			Calendar c2 = (Calendar) date.clone();
			c2.set(Calendar.HOUR_OF_DAY, 23);
			c2.set(Calendar.MINUTE, 59);
			c2.set(Calendar.SECOND, 59);
			String format1 = "yyyy-MM-dd HH:mm:ss";
			String end = new SimpleDateFormat(format1).format(c2.getTime());

			String where = "startdate<=Datetime('" + end
					+ "') and enddate>=Datetime('" + start + "')";

			String sql = "select count(id) from SCHEDULEDATA where " + where;
			cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// count() always returns one row, and any value other than "0" means at least one
				// schedule overlaps.
				if(!"0".equals(cursor.getString(0))){
					b = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return b;
	}
	
	/**
	 * 判断给定时间是否有日程
	 * 
	 * @param date
	 * @return true表示有日程，false表示无日程
	 */
	public static boolean hasSchedualNew(Calendar date) {
		// Same day-overlap test as hasSchedual, but it fetches at most one id instead of counting,
		// and a row only counts when that id is non-empty.
		boolean b = false;
		Cursor cursor = null;
		try {
			Calendar c1 = (Calendar) date.clone();
			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, 0);
			c1.set(Calendar.SECOND, 0);
			String format = "yyyy-MM-dd HH:mm:ss";
			String start = new SimpleDateFormat(format).format(c1.getTime());

			Calendar c2 = (Calendar) date.clone();
			c2.set(Calendar.HOUR_OF_DAY, 23);
			c2.set(Calendar.MINUTE, 59);
			c2.set(Calendar.SECOND, 59);
			String format1 = "yyyy-MM-dd HH:mm:ss";
			String end = new SimpleDateFormat(format1).format(c2.getTime());

			String where = "startdate<=Datetime('" + end
					+ "') and enddate>=Datetime('" + start+"') limit 1";

			String sql = "select id from SCHEDULEDATA where " + where;
			cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				if(!StringUtil.isEmpty(id)){
					b = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return b;
	}

	/**
	 * 确定给定日期是否为今天
	 * 
	 * @param calendar
	 * @return
	 */
	public static boolean isToday(Calendar calendar) {
		// Compares year, month and day of month with the current date and ignores the time of day;
		// the clear() calls have no effect on the result.
		Calendar c = (Calendar) Calendar.getInstance().clone();
		if (c.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
			c.clear();
			return false;
		}

		if (c.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
			c.clear();
			return false;
		}

		if (c.get(Calendar.DATE) != calendar.get(Calendar.DATE)) {
			c.clear();
			return false;

		}
		return true;
	}

	/**
	 * 获取日期是星期几
	 * 
	 * @param c
	 * @return
	 */
	public static String getWeekString(Calendar c, int day) {
		String result = "";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the day argument picks which set
		// of localized names to use, and any other value gives "".
		int weekNN = c.get(Calendar.DAY_OF_WEEK);
		if (day == 0) {
			switch (weekNN) {
			case 1: {
				result = EMobileApplication.mApplication.getString(R.string.sunday);
				break;
			}
			case 2: {
				result = EMobileApplication.mApplication.getString(R.string.monday);
				break;
			}
			case 3: {
				result = EMobileApplication.mApplication.getString(R.string.tuesday);
				break;
			}
			case 4: {
				result = EMobileApplication.mApplication.getString(R.string.wednesday);
				break;
			}
			case 5: {
				result = EMobileApplication.mApplication.getString(R.string.thursday);
				break;
			}
			case 6: {
				result = EMobileApplication.mApplication.getString(R.string.friday);
				break;
			}
			case 7: {
				result = EMobileApplication.mApplication.getString(R.string.saturday);
				break;
			}

			default:
				break;
			}
		} else if (day == 1) {
			switch (weekNN) {
			case 1: {
				result = EMobileApplication.mApplication.getString(R.string.sunday1);
				break;
			}
			case 2: {
				result = EMobileApplication.mApplication.getString(R.string.monday1);
				break;
			}
			case 3: {
				result = EMobileApplication.mApplication.getString(R.string.tuesday1);
				break;
			}
			case 4: {
				result = EMobileApplication.mApplication.getString(R.string.wednesday1);
				break;
			}
			case 5: {
				result = EMobileApplication.mApplication.getString(R.string.thursday1);
				break;
			}
			case 6: {
				result = EMobileApplication.mApplication.getString(R.string.friday1);
				break;
			}
			case 7: {
				result = EMobileApplication.mApplication.getString(R.string.saturday1);
				break;
			}

			default:
				break;
			}
		}

		return result;

	}

	/**
	 * 判断给定的日期是否是前一天
	 * 
	 * @param cYear
	 * @param cMonth
	 * @param cDay
	 * @return
	 */
	public static boolean isYesterday(int cYear, int cMonth, int cDay) {
		// Stepping the current date back one day through Calendar handles month and year rollover;
		// cMonth is 1-based.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		int toDayY = c.get(Calendar.YEAR);
		int toDayM = c.get(Calendar.MONTH) + 1;
		int toDayD = c.get(Calendar.DATE);

		return toDayY == cYear && toDayM == cMonth && toDayD == cDay;
	}

	/**
	 * Converts to a 1-based month before comparing, matching the int overload.
	 */
	public static boolean isYesterday(Calendar date) {

		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);

		return isYesterday(year, month, day);

	}

	/**
	 * 判断给定日期是否是今天的前两天
	 * 
	 * @param cYear
	 * @param cMonth
	 * @param cDay
	 * @return
	 */
	public static boolean isTheDayBeforeYesterday(int cYear, int cMonth,
			int cDay) {

		// Same as isYesterday but two days back; cMonth is 1-based.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -2);
		int toDayY = c.get(Calendar.YEAR);
		int toDayM = c.get(Calendar.MONTH) + 1;
		int toDayD = c.get(Calendar.DATE);

		return toDayY == cYear && toDayM == cMonth && toDayD == cDay;
	}

	/**
	 * 判断给定日期加上可编辑天数后是否不早于现在（会修改传入的日期）
	 * 
	 * @param c
	 * @return
	 */
	public static boolean theDayAfter3DaysAgo(Calendar c) {
		// Adds MyBlogFragment.canEditTime days to the given calendar, then tests whether the
		// result is now or later.
		c.add(Calendar.DATE, MyBlogFragment.canEditTime);

		if (c.compareTo(Calendar.getInstance()) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 给定时间是否在今天往前days+1天之内
	 * 
	 * @param c1
	 * @return
	 */
	public static boolean theDayBeforeWeekAgo(Calendar c1, int days) {
		// The cutoff is now minus days+1 days at the current time of day, so with days = 7 any
		// moment within the last 8 days gives true.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1 * (days + 1));

		if (c1.compareTo(c) >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * 给定时间，是否为一周之内
	 * 
	 * @param c1
	 * @return
	 */
	public static boolean theDayBeforeWeekAgo(Calendar c1) {
		// Uses a days value of 7, so the cutoff is 8 days before now.
		return theDayBeforeWeekAgo(c1, 7);
	}

	/**
	 * Joins the numbers with "-" and no zero padding, so {Y, 3, 7} gives "Y-3-7"; a null or empty
	 * array gives null.
	 */
	public static String getDataStr(int[] data) {

		if (data != null && data.length >0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				buffer.append(data[i]);
				if (i < data.length -1) {
					buffer.append("-");
				}
			}
			return buffer.toString();
		}
		return null;
	}

	// 毫秒
	public static String getformatData(String message) {
		try {
			// Reads the string as epoch milliseconds and formats it in the default time zone;
			// non-numeric input gives null.
			Date date = new Date(Long.parseLong(message));
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			return format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将给定的"yyyy-MM-dd HH:mm:ss"格式的时间转化为时间戳，单位是 秒
	 * 
	 * @param date
	 *            时间字符串 例如 2013-01-01 12:00:00
	 * @return 返回秒
	 */
	public static String date2TimeStamp(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Parses in the default time zone; integer division by 1000 drops any milliseconds,
			// and a parse failure gives "".
			Long time = format.parse(date).getTime();
			return String.valueOf(time / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 不包含秒的时间
	 * 
	 * @param baseStr
	 * @return
	 */
	public static String getYMData(String baseStr) {
		try {
			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Parses a full "yyyy-MM-dd HH:mm:ss" value and reformats it without seconds, so the
			// seconds are truncated, not rounded; bad input gives null.
			Date date = sdf.parse(baseStr);
			long l = date.getTime();

			String format1 = "yyyy-MM-dd HH:mm";
			SimpleDateFormat sdf1 = new SimpleDateFormat(format1);
			return sdf1.format(l);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void cheackAndrCreateEmoiblePhoneCal(Context context){
	}

	/**
	 * 根据天、时、分 换算成分钟数
	 * @param d day
	 * @param h hour
	 * @param m min
	 * @return
	 */
	public static int getMinFromDate(int d,int h,int m){
		// Adds minutes, hours times 60 and days times 1440: 1 day, 2 hours and 5 minutes give 5 +
		// 120 + 1440 = 1565. It is the reverse of getYearMonthDayFromMin.
		m = m + h * 60 + d * 60 * 24;
		return m;
	}

}
