/*
 * Static helpers that convert between epoch values, Calendar objects and formatted strings:
 * same-day checks, pattern formatting, month lengths, day offsets and fixed times of day. Two time
 * units are in use. formatDate, formatMessageTime, disDay, getStartTime and getEndTime work in
 * epoch seconds, while the other methods take or return milliseconds. Most methods use the
 * device's default time zone, but getStringByLong, getDateByFormat and the string from getNextDate
 * are formatted in a fixed GMT+08:00 zone.
 */
package com.calvivik.view.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * True when date has the same year, month and day of month as the current moment; a null date
	 * gives false. Each Calendar's fields are read in its own zone, so the zone of date decides
	 * which day it is on.
	 */
	public static boolean compareDate(Calendar date) {
		if (date == null) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		return (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date
				.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Same-day test on the year, month and day-of-month fields only, so the time of day is
	 * ignored; a null in either argument yields false.
	 */
	public static boolean compareDate(Calendar date1, Calendar date2) {
		return date1 != null
				&& date2 != null
				&& (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
						&& date1.get(Calendar.MONTH) == date2
								.get(Calendar.MONTH) && date1
						.get(Calendar.DAY_OF_MONTH) == date2
						.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Takes epoch milliseconds and compares its calendar day with today's, both in the default
	 * time zone.
	 */
	public static boolean isToday(long date) {
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTimeInMillis(date);
		Calendar nowCalendar = Calendar.getInstance();
		return compareDate(dateCalendar, nowCalendar);
	}
	
	/*time 单位为秒*/
	public static String formatDate(long time, String format) {

		// The time is multiplied by 1000 because callers pass seconds, so an input of 1 becomes
		// 1000 ms. An invalid or null pattern makes SimpleDateFormat throw; the exception is
		// printed and null is returned.
		String str = null;
		try {
			str = new SimpleDateFormat(format)
					.format(new Date(time * 1000L));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
	
	  /**
	   * Formats epoch milliseconds, not seconds, as year-month-day in the default time zone.
	   */
	  public static String getTodayDate(long dateTime) {
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	      String dateStr = formatter.format(new Date(dateTime));
	      return dateStr;
	  }
	    
	  /**
	   * Today's date as year-month-day in the default time zone.
	   */
	  public static String getTodayDate() {
	    java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(new Date());
        return dateStr;
	  }
	  
	  /**
	   * Parses a decimal string of epoch seconds and formats it as month-day hour:minute. Null or
	   * non-numeric input makes parseLong throw, and the swallowed exception leaves an empty
	   * string as the result.
	   */
	  public static String formatMessageTime(String timeStr){
		  String ret = "";
		  long time = 0;
		  try{
			  time = Long.parseLong(timeStr);
			  ret = formatDate(time, "MM-dd HH:mm");
		  }catch(Exception e){
			  
		  }
		  
		  return ret;
	  }
	  
	   /**
	    * Setting the day to 1 and then rolling it back by one wraps within the same month, so it
	    * lands on the month's last day; for a February in a leap year this gives 29.
	    */
	   public static int getCurrentMonthLastDay(Date date) {
	    Calendar a = Calendar.getInstance();
	    a.setTime(date);
	    a.set(Calendar.DATE, 1);
	    a.roll(Calendar.DATE, -1);
	    int maxDate = a.get(Calendar.DATE);
	    return maxDate;
	}
	   
	   /**
	    * month is 1-based and is converted to Calendar's 0-based value, while the other fields
	    * start from now. For a non-leap year with month 2, Calendar month 1 is used and day 1
	    * rolled back gives 28.
	    */
	   public static int getMonthLastDay(int year,int month) {
		    Calendar a = Calendar.getInstance();
		    a.set(Calendar.YEAR, year);
		    a.set(Calendar.MONTH, month-1);
		    a.set(Calendar.DATE, 1);
		    a.roll(Calendar.DATE, -1);
		    int maxDate = a.get(Calendar.DATE);
		    return maxDate;
		}
	   
	   /**
	    * Adds days to the calendar day, carrying into months and years, and returns epoch
	    * milliseconds; a negative count moves backwards.
	    */
	   public static long add(Date date, int days){
		   
		   Calendar calendar = Calendar.getInstance(); 
		   calendar.setTime(date);
		   calendar.add(Calendar.DATE, days); 
		   long ret = calendar.getTimeInMillis();
		   return ret ;
	   }
	   
	   /**
	    * Subtracts by writing a smaller day of month and letting the lenient Calendar normalise
	    * it. For example, the 3rd minus 5 gives day -2, which resolves to two days before the last
	    * day of the previous month.
	    */
	   public static long minus(long date, int days){
		   
		   Calendar calendar = Calendar.getInstance(); 
		   calendar.setTime(new Date(date));
		   
		   calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) -days)); 
		   long ret = calendar.getTimeInMillis();
		   return ret ;
	   }
	   
	   /**
	    * Returns the distance in whole days between two epoch-second values, rounded up. It is
	    * positive when end is later and negative when end is earlier.
	    */
	   public static int disDay(long start, long end)
		{

			int day = 0;
			float in = 0;
			boolean flag = false;
			
			try {
				String startTime = DateUtils.formatDate(start, "yyyy-MM-dd");
				String endTime = DateUtils.formatDate(end, "yyyy-MM-dd");
				// Comparing the formatted day strings first makes two times on the same calendar
				// day return 0 even when they are hours apart. Times on different days that are
				// less than a day apart still count as 1.
				if(startTime.equals(endTime)){
					return 0;
				}
				long disid = 0;
				// disid is the absolute difference, and flag records that end is the later value
				// so the sign can be restored below.
				if (end < start) {
					disid = start - end;
				} else {
					disid = end - start;
					flag = true;
				}
				// Whole days come from integer division, plus one if any seconds remain. For
				// example, a difference of 90000 gives 1 day with 3600 left over, so the result is
				// 2.
				day = (int) (disid / (3600 * 24));

				in = disid * 1.0f;
				float intT = 3600 * 24.00f;

				float intIn = in % intT;
				if (intIn > 0) {
					day++;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a null startTime from a failed format, yields this
				// sentinel instead of a distance.
				return -99999999;
			}

			if (flag) {
				
			} else {
				day = -1 * day;
			}
			
			return day;

		}
	   
	    /**
	     * Splits a count of seconds into minutes and remaining seconds followed by Chinese unit
	     * characters; for example, 125 gives 2 minutes and 5 seconds. Negative input gives
	     * negative parts.
	     */
	    public static String getMinuteAndSecond(int secondParam) {
	        int second = secondParam % 60;
	        int minute = secondParam / 60;
	        return minute + "分" + second + "秒";
	    }
	   
	   public static String getStringByLong(long longTime,String pattern)
	   {
		   SimpleDateFormat format = new SimpleDateFormat(pattern);
		   // Formatting is pinned to GMT+08:00 whatever the device zone is; longTime is in epoch
		   // milliseconds.
		   format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		   String strTime = format.format(Long.valueOf(longTime));
		   return strTime;
	   }
	   
	   public static String getDateByFormat(Date date,String format){
	        SimpleDateFormat sdf = new SimpleDateFormat(format);
	        // Uses the same fixed GMT+08:00 zone as getStringByLong.
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	        String strTime = sdf.format(date);
	        return strTime;
	    }
	   
	   public static String getNextDate(long date){
		   
		   String ret = "";
		   // A non-positive millisecond value returns an empty string. Otherwise the next day is
		   // found in the default zone by raising the day of month, which the lenient Calendar
		   // carries into the next month, and the result is formatted in GMT+08:00.
		   if(date > 0){
			   
			   Calendar cd = Calendar.getInstance();
			   cd.setTime(new Date(date));
			   
			   Calendar calendar = Calendar.getInstance(); 
			   calendar.setTime(cd.getTime());
			   calendar.set(Calendar.DATE, (cd.get(Calendar.DATE) +1)); 
			   
			   ret = getDateByFormat(calendar.getTime(), "yyyy-MM-dd");
		   }
		   return ret;
	   }
	   
	   public static long getNextDateEightTime(long date){
		   
		   long ret = 0;
		   // Returns 0 for non-positive input. Otherwise it returns the next calendar day at 20:00
		   // in the default zone, as epoch milliseconds, keeping the seconds and milliseconds of
		   // the input.
		   if(date > 0){
			   
			   Calendar cd = Calendar.getInstance();
			   cd.setTime(new Date(date));
			   
			   Calendar calendar = Calendar.getInstance(); 
			   calendar.setTime(cd.getTime());
			   calendar.set(Calendar.DATE, (cd.get(Calendar.DATE) +1));
			   calendar.set(Calendar.HOUR_OF_DAY,20);
			   calendar.set(Calendar.MINUTE,00);
			   
			   ret = calendar.getTimeInMillis();
		   }
		   return ret;
	   }
	   
	   public static long getMyTime(long date,int hour,int minute){
		   
		   long ret = 0;
		   // Replaces the hour and minute on the same day and keeps the seconds and milliseconds.
		   // Out-of-range values are normalised by the lenient Calendar, so hour 24 moves to the
		   // next day. Non-positive dates give 0.
		   if(date > 0){
			   
			   Calendar cd = Calendar.getInstance();
			   cd.setTime(new Date(date));
			   
			   cd.set(Calendar.HOUR_OF_DAY,hour);
			   cd.set(Calendar.MINUTE,minute);
			   
			   ret = cd.getTimeInMillis();
		   }
		   return ret;
	   }
	   
	   public static long getStartTime(){
		   long ret = 0;
		   
		   Calendar cd = Calendar.getInstance();
		   cd.setTime(new Date());
		   
		   cd.set(Calendar.HOUR_OF_DAY,0);
		   cd.set(Calendar.MINUTE,10);
		   // Today at 00:10 with the current seconds and milliseconds kept, divided down to epoch
		   // seconds.
		   ret = cd.getTimeInMillis()/1000;
		   
		   return ret;
	   }
	   
	   public static long getEndTime(){
		   long ret = 0;
		   
		   Calendar cd = Calendar.getInstance();
		   cd.setTime(new Date());
		   
		   cd.set(Calendar.HOUR_OF_DAY,23);
		   cd.set(Calendar.MINUTE,55);
		   
		   // Today at 23:55, also returned in epoch seconds.
		   ret = cd.getTimeInMillis()/1000;
		   
		   return ret;
	   }
	   
	   public static String getFriendlyMonth(int month){
		   
		   String ret = null;
		   // Maps Calendar's 0-based month to a 1-based label with a Chinese month suffix; any
		   // value outside 0 to 11 returns null.
		   switch(month){
		   case 0:
			   ret = "1月";
			   break;
		   case 1:
			   ret = "2月";
			   break;
		   case 2:
			   ret = "3月";
			   break;
		   case 3:
			   ret = "4月";
			   break;
		   case 4:
			   ret = "5月";
			   break;
		   case 5:
			   ret = "6月";
			   break;
		   case 6:
			   ret = "7月";
			   break;
		   case 7:
			   ret = "8月";
			   break;
		   case 8:
			   ret = "9月";
			   break;
		   case 9:
			   ret = "10月";
			   break;
		   case 10:
			   ret = "11月";
			   break;
		   case 11:
			   ret = "12月";
			   break;
		   }
		   return ret;
	   }
	}
