/*
 * Measures a ViewPager of week pages so its height is always exactly one 44dp row, whatever height
 * the parent offers. Width measurement passes through unchanged.
 */
package com.elrolin.calendar.widget.calendar.week;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The week pager of the schedule calendar, one row high.
 */
public class WeekCalendarView extends ViewPager {

    public WeekCalendarView(Context context) {
        super(context);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Density converts dp to pixels and the cast truncates. For example, density 2.75 gives 44
        // × 2.75 = 121 px.
        int rowHeight = (int) (44 * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
    }
}
