package com.elrolin.calendar.widget.calendar.schedule;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The schedule list under the calendar.
 */
public class ScheduleRecyclerView extends RecyclerView {

    public ScheduleRecyclerView(Context context) {
        super(context);
    }

    public ScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Brings the row at position to the top of the list.
     */
    public void moveToPosition(int position) {
        if (position < 0) {
            return;
        }
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /** Whether the list shows its first row at the top. */
    public boolean isScrollTop() {
        return !canScrollVertically(-1);
    }
}
