/*
 * Builds one month page. It puts the grid's first cell on the Sunday on or before the 1st, greys
 * days from neighbouring months, and getRowOf tells which of the six rows holds a given day.
 */
package com.elrolin.calendar.widget.calendar.month;

import android.content.Context;

import com.elrolin.calendar.widget.calendar.DayGridView;

import java.util.Calendar;

/**
 * One month page: six rows of days starting with the Sunday on or before the 1st.
 */
public class MonthView extends DayGridView {

    private final int year;
    private final int month;

    public MonthView(Context context, int year, int month) {
        super(context);
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    protected Calendar firstDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // DAY_OF_WEEK counts from Sunday = 1, so a month starting on a Wednesday (4) steps back 3
        // days. Calling clear() before set leaves the time at midnight.
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    @Override
    protected int rows() {
        // Six rows fit any month: at most 6 leading days plus 31 days is 37 cells, which is under
        // 42.
        return 6;
    }

    @Override
    protected boolean inPeriod(Calendar day) {
        return day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) == month;
    }

    /** Row (0-5) of the given day of this month. */
    public int getRowOf(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Cells are counted from the grid's start. With the 1st on a Wednesday (offset 3), day 5
        // is cell 7, which is row 1.
        return (offset + day - 1) / 7;
    }
}
