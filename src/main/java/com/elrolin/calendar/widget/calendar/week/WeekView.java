/*
 * A single-row DayGridView page anchored on the Calendar given at construction, which treats every
 * day it draws as inside its period.
 */
package com.elrolin.calendar.widget.calendar.week;

import android.content.Context;

import com.elrolin.calendar.widget.calendar.CalendarHints;
import com.elrolin.calendar.widget.calendar.DayGridView;

import java.util.Calendar;

/**
 * One week page: the seven days from the given Sunday.
 */
public class WeekView extends DayGridView {

    private final Calendar sunday;

    public WeekView(Context context, Calendar sunday) {
        super(context);
        // Cloned so that setDayStart and any later edits by the caller never touch each other's
        // Calendar.
        this.sunday = (Calendar) sunday.clone();
        CalendarHints.setDayStart(this.sunday);
    }

    @Override
    protected Calendar firstDay() {
        // Returns a copy, so whoever asks can move the result without shifting this page's anchor.
        return (Calendar) sunday.clone();
    }

    @Override
    protected int rows() {
        return 1;
    }

    @Override
    protected boolean inPeriod(Calendar day) {
        return true;
    }
}
