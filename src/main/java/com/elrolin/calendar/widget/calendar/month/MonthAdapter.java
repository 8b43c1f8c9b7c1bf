/*
 * Maps pager positions to months and builds a MonthView for each page the pager asks for.
 * Positions are counted from the start month, which sits at the middle position, so getYearMonth
 * and getPosition undo each other. Each new page gets the shared day listener and loads its
 * schedule dots. Pages are kept in views from creation until destruction so the layout can push
 * the chosen day to them.
 */
package com.elrolin.calendar.widget.calendar.month;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elrolin.calendar.widget.calendar.DayGridView;

import java.util.Calendar;

/**
 * Month pages around the month the calendar opened on: the page at getStartPosition is that
 * month, each page before or after it one month earlier or later. Live pages are kept by position.
 */
public class MonthAdapter extends PagerAdapter {

    /**
     * 1200 pages put 600 months, fifty years, on each side of the start month.
     */
    private static final int COUNT = 1200;

    private final Context context;
    private final int startYear;
    private final int startMonth;
    private final SparseArray<MonthView> views = new SparseArray<MonthView>();
    private DayGridView.OnDayClickListener onDayClickListener;

    public MonthAdapter(Context context, int startYear, int startMonth) {
        this.context = context;
        this.startYear = startYear;
        this.startMonth = startMonth;
    }

    public void setOnDayClickListener(DayGridView.OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    public int getStartPosition() {
        return COUNT / 2;
    }

    /** {year, month} of the page at position. */
    public int[] getYearMonth(int position) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Working from the 1st keeps add(MONTH) from clamping or spilling over into the next
        // month.
        c.set(startYear, startMonth, 1);
        c.add(Calendar.MONTH, position - getStartPosition());
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH)};
    }

    /** Page of the given month. */
    public int getPosition(int year, int month) {
        // With a start at month 5 of year Y, month 0 of year Y+1 gives 600 + 12 - 5 = 607.
        return getStartPosition() + (year - startYear) * 12 + (month - startMonth);
    }

    public SparseArray<MonthView> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int[] ym = getYearMonth(position);
        MonthView view = new MonthView(context, ym[0], ym[1]);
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
