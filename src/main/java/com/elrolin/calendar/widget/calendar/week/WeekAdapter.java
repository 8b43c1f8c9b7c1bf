/*
 * Maps pager positions to weeks by counting seven-day steps from the Sunday of the start day,
 * which sits at the middle position, and builds a WeekView for each page the pager creates.
 * sundayOf turns any day into its week's Sunday at midnight, and both getSunday and getPosition
 * rely on that. Pages get the shared day listener, load their schedule dots and stay in views
 * until they are destroyed.
 */
package com.elrolin.calendar.widget.calendar.week;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.calendar.widget.calendar.CalendarHints;
import com.elrolin.calendar.widget.calendar.DayGridView;

import java.util.Calendar;

/**
 * Week pages around the week the calendar opened on (weeks start on Sunday). Live pages are kept
 * by position.
 */
public class WeekAdapter extends PagerAdapter {

    /**
     * 5200 pages put 2600 weeks, about fifty years, on each side of the start week.
     */
    private static final int COUNT = 5200;

    private final Context context;
    private final Calendar startSunday;
    private final SparseArray<WeekView> views = new SparseArray<WeekView>();
    private DayGridView.OnDayClickListener onDayClickListener;

    public WeekAdapter(Context context, Calendar start) {
        this.context = context;
        this.startSunday = sundayOf(start);
    }

    public static Calendar sundayOf(Calendar day) {
        Calendar c = (Calendar) day.clone();
        // Setting midnight first makes two Sundays differ by whole days.
        CalendarHints.setDayStart(c);
        // DAY_OF_WEEK counts from Sunday = 1, so a Friday (6) steps back 5 days.
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    public void setOnDayClickListener(DayGridView.OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    public int getStartPosition() {
        return COUNT / 2;
    }

    /** The Sunday of the page at position. */
    public Calendar getSunday(int position) {
        Calendar c = (Calendar) startSunday.clone();
        // The page after the start is the start Sunday plus 7 days, and the page before it is
        // minus 7.
        c.add(Calendar.DATE, (position - getStartPosition()) * 7);
        return c;
    }

    /** Page of the week holding the day. */
    public int getPosition(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        Calendar sunday = sundayOf(c);
        // Across a daylight-saving change, two midnights can be an hour more or less than whole
        // days apart, so the millisecond gap is rounded. For example, 14 days less one hour is
        // 13.96, which rounds to 14 and gives 2 weeks.
        long diffDays = Math.round((sunday.getTimeInMillis() - startSunday.getTimeInMillis()) / 86400000.0);
        // Both days are Sundays, so diffDays is a multiple of 7 and the division is exact,
        // including for earlier weeks.
        return getStartPosition() + (int) (diffDays / 7);
    }

    public SparseArray<WeekView> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeekView view = new WeekView(context, getSunday(position));
        view.setOnDayClickListener(onDayClickListener);
        // Each page reads its dots from the database whenever it is built.
        view.loadShowHintData();
        views.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the entry limits views to the pages the pager still holds.
        views.remove(position);
    }
}
