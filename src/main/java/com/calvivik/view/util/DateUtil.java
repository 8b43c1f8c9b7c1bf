/*
 * Parses with the first pattern that fits, then picks the display form by comparing calendar year
 * and day-of-year with the current time.
 */
package com.calvivik.view.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 最近联系的时间显示：今天显示“HH:mm”，昨天显示“昨天”，今年显示“MM-dd”，更早显示“yyyy-MM-dd”。
 * 传入的时间为“yyyy-MM-dd HH:mm[:ss]”；解析不了时原样返回。
 */
public class DateUtil {

	public static String dateFormat(String time) {
		if (time == null || time.trim().length() == 0) {
			return "";
		}
		Date date = parse(time.trim());
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Counted by calendar day, so 23:59 yesterday shows "昨天" even one minute later. 31
			// December of last year takes the full-date branch. A later date this year gives a
			// negative count and shows MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			}
			if (days == 1) {
				return "昨天";
			}
			return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	private static Date parse(String time) {
		// Longest pattern first: parse accepts a matching prefix, so a shorter pattern tried first
		// would drop the time from full strings.
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.getDefault()).parse(time);
			} catch (ParseException ignored) {
			}
		}
		return null;
	}
}
