package com.elrolin.calendar.widget.calendar;

/**
 * Told of the day chosen in the calendar (month is 0-based, as in java.util.Calendar), and of a
 * move to another month or week page, before the day chosen there is reported.
 */
public interface OnCalendarClickListener {

    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
