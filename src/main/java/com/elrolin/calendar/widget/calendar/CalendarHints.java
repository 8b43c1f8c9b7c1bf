package com.elrolin.calendar.widget.calendar;

import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.sqlite.EM_DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Which days of a period have schedules, read from the local schedule table (SCHEDULEDATA) that
 * the calendar screens keep in step with the server. A schedule marks every day from its start to
 * its end.
 */
public class CalendarHints {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Days (as yyyyMMdd numbers) between from and to, both at day precision, that have a schedule.
     */
    public static Set<Integer> daysWithSchedule(Calendar from, Calendar to) {
        Set<Integer> days = new HashSet<Integer>();
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        Calendar start = (Calendar) from.clone();
        setDayStart(start);
        Calendar end = (Calendar) to.clone();
        setDayStart(end);
        end.add(Calendar.DATE, 1);
        end.add(Calendar.SECOND, -1);
        String where = "startdate<=Datetime('" + format.format(end.getTime()) + "') and enddate>=Datetime('"
                + format.format(start.getTime()) + "')";
        List<CalInfo> infos;
        try {
            infos = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, where, null, "startdate asc");
        } catch (Exception e) {
            return days;
        }
        if (infos == null) {
            return days;
        }
        for (CalInfo info : infos) {
            try {
                Calendar s = Calendar.getInstance();
                s.setTime(format.parse(info.getStartdate()));
                Calendar e = Calendar.getInstance();
                e.setTime(format.parse(info.getEnddate()));
                if (s.before(start)) {
                    s = (Calendar) start.clone();
                }
                setDayStart(s);
                while (!s.after(e) && !s.after(end)) {
                    days.add(key(s));
                    s.add(Calendar.DATE, 1);
                }
            } catch (ParseException ex) {
                // A schedule without readable dates marks nothing.
            } catch (NullPointerException ex) {
                // Same for missing dates.
            }
        }
        return days;
    }

    public static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    public static void setDayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
