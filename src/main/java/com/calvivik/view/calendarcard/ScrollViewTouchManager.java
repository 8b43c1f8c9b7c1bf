/*
 * A shared holder of two touch flags, created on first use, with both flags true at the start.
 * CalendarCard clears canScrollTouch when a day outside the shown month is clicked. While the flag
 * stays false, CalendarCard takes every touch away from its cells.
 */
package com.calvivik.view.calendarcard;

public class ScrollViewTouchManager {

    private ScrollViewTouchManager() {

    }

    public static ScrollViewTouchManager instance;
    private boolean canScrollTouch = true;
    private boolean canWeekPagerTouch = true;


    public static ScrollViewTouchManager getInstance() {
        if (instance == null) {
            instance = new ScrollViewTouchManager();
        }
        return instance;
    }

    public boolean isCanScrollTouch() {
        return canScrollTouch;
    }

    public void setCanScrollTouch(boolean canScrollTouch) {
        this.canScrollTouch = canScrollTouch;
    }

    public boolean isCanWeekPagerTouch() {
        return canWeekPagerTouch;
    }

    public void setCanWeekPagerTouch(boolean canWeekPagerTouch) {
        this.canWeekPagerTouch = canWeekPagerTouch;
    }
}
