/*
 * Builds both pagers and the list in code, stacked vertically, and keeps one chosen day in
 * selYear, selMonth and selDay. Day taps arrive through a shared listener and page swipes through
 * onPageSelected; both lead to select, which moves each pager to the day's month and week and
 * marks the day on every live page. The syncing flag stops those code-driven page moves from
 * re-entering the swipe handlers. A gesture detector, fed from both touch hooks, turns vertical
 * flings into a switch between month and week mode, and the switch only changes which pager is
 * visible.
 */
package com.elrolin.calendar.widget.calendar.schedule;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elrolin.calendar.widget.calendar.DayGridView;
import com.elrolin.calendar.widget.calendar.OnCalendarClickListener;
import com.elrolin.calendar.widget.calendar.month.MonthAdapter;
import com.elrolin.calendar.widget.calendar.month.MonthCalendarView;
import com.elrolin.calendar.widget.calendar.month.MonthView;
import com.elrolin.calendar.widget.calendar.week.WeekAdapter;
import com.elrolin.calendar.widget.calendar.week.WeekCalendarView;
import com.elrolin.calendar.widget.calendar.week.WeekView;

import java.util.Calendar;

/**
 * The schedule screen's calendar: a month pager, a week pager and the schedule list under them.
 * The month pager shows at first; swiping up over the calendar (or over the list while it is at its
 * top) folds it into the week pager, swiping down opens the month again. Both pagers keep the same
 * chosen day. The listener hears of every chosen day, and of page moves before the day chosen on
 * the new page (the same day number, or the month's last day).
 */
public class ScheduleLayout extends LinearLayout {

    public MonthCalendarView mcvCalendar;
    public WeekCalendarView wcvCalendar;
    private ScheduleRecyclerView rvScheduleList;
    private MonthAdapter monthAdapter;
    private WeekAdapter weekAdapter;
    private OnCalendarClickListener onCalendarClickListener;
    private GestureDetector gestureDetector;
    /**
     * Starts true to match the visibility that init gives the two pagers.
     */
    private boolean monthMode = true;
    private int selYear, selMonth, selDay;
    /** Set while the pagers are moved by the code, so their page changes are not taken as swipes. */
    private boolean syncing;

    public ScheduleLayout(Context context) {
        super(context);
        init(context);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Both pagers and the selection start at the current day.
        Calendar today = Calendar.getInstance();
        selYear = today.get(Calendar.YEAR);
        selMonth = today.get(Calendar.MONTH);
        selDay = today.get(Calendar.DAY_OF_MONTH);

        DayGridView.OnDayClickListener dayClick = new DayGridView.OnDayClickListener() {
            @Override
            public void onDayClick(int year, int month, int day) {
                // This is computed before select, which overwrites selYear and selMonth. A tap on
                // a grey day of a neighbouring month therefore also reports a page change, sent
                // before the click.
                boolean otherMonth = year != selYear || month != selMonth;
                select(year, month, day);
                if (otherMonth && onCalendarClickListener != null) {
                    onCalendarClickListener.onPageChange(year, month, day);
                }
                if (onCalendarClickListener != null) {
                    onCalendarClickListener.onClickDate(year, month, day);
                }
            }
        };

        mcvCalendar = new MonthCalendarView(context);
        mcvCalendar.setId(View.generateViewId());
        monthAdapter = new MonthAdapter(context, selYear, selMonth);
        monthAdapter.setOnDayClickListener(dayClick);
        mcvCalendar.setAdapter(monthAdapter);
        // The pagers are placed before their page listeners are added, so this first positioning
        // reports nothing.
        mcvCalendar.setCurrentItem(monthAdapter.getStartPosition(), false);
        addView(mcvCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        wcvCalendar = new WeekCalendarView(context);
        wcvCalendar.setId(View.generateViewId());
        weekAdapter = new WeekAdapter(context, today);
        weekAdapter.setOnDayClickListener(dayClick);
        wcvCalendar.setAdapter(weekAdapter);
        wcvCalendar.setCurrentItem(weekAdapter.getStartPosition(), false);
        // Week mode is off at the start, and only setMonthMode swaps the visibility later.
        wcvCalendar.setVisibility(GONE);
        addView(wcvCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rvScheduleList = new ScheduleRecyclerView(context);
        // A height of 0 with weight 1 gives the list all the height the pagers leave.
        addView(rvScheduleList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mcvCalendar.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves made by select are ignored here, so only swipes reach pageMoved.
                if (syncing) {
                    return;
                }
                int[] ym = monthAdapter.getYearMonth(position);
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(ym[0], ym[1], 1);
                // The chosen day number is kept but clamped to the month's length: day 31 moving
                // into a 30-day month becomes day 30.
                int day = Math.min(selDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                pageMoved(ym[0], ym[1], day);
            }
        });
        wcvCalendar.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (syncing) {
                    return;
                }
                // The same weekday in the new week.
                Calendar c = weekAdapter.getSunday(position);
                Calendar old = Calendar.getInstance();
                old.clear();
                old.set(selYear, selMonth, selDay);
                // Adds the previous selection's weekday offset from Sunday: a Wednesday selection
                // (4) lands on the new Sunday plus 3 days.
                c.add(Calendar.DATE, old.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
                pageMoved(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly sideways belong to the pagers and are passed on.
                if (e1 == null || e2 == null || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                // An upward fling folds the month from anywhere in the layout.
                if (dy < 0 && monthMode) {
                    setMonthMode(false);
                    return true;
                }
                // A downward fling opens the month only from over the calendar, or when the list
                // cannot scroll further up. Otherwise the list keeps its normal downward scroll.
                if (dy > 0 && !monthMode && (isOverCalendar(e1) || rvScheduleList.isScrollTop())) {
                    setMonthMode(true);
                    return true;
                }
                return false;
            }
        });
        select(selYear, selMonth, selDay);
    }

    private boolean isOverCalendar(MotionEvent e) {
        View calendar = monthMode ? mcvCalendar : wcvCalendar;
        // Both values are in this layout's coordinates: the event's Y here, and the pager's bottom
        // relative to its parent.
        return e.getY() < calendar.getBottom();
    }

    private void pageMoved(int year, int month, int day) {
        select(year, month, day);
        if (onCalendarClickListener != null) {
            // The page change is sent before the click for the same day.
            onCalendarClickListener.onPageChange(year, month, day);
            onCalendarClickListener.onClickDate(year, month, day);
        }
    }

    /**
     * Chooses the day in both pagers, moving them to its month and week.
     */
    private void select(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        // While the flag is set, the setCurrentItem calls below make the pagers' onPageSelected
        // return early instead of calling pageMoved and select again.
        syncing = true;
        try {
            int monthPos = monthAdapter.getPosition(year, month);
            // A pager is moved only if it shows another page. Passing false skips the scroll
            // animation.
            if (mcvCalendar.getCurrentItem() != monthPos) {
                mcvCalendar.setCurrentItem(monthPos, false);
            }
            int weekPos = weekAdapter.getPosition(year, month, day);
            if (wcvCalendar.getCurrentItem() != weekPos) {
                wcvCalendar.setCurrentItem(weekPos, false);
            }
        } finally {
            // The finally block clears the flag even if a move throws, so later swipes are still
            // handled.
            syncing = false;
        }
        // Only the pages the adapters currently hold get the new day here.
        for (int i = 0; i < monthAdapter.getViews().size(); i++) {
            MonthView view = monthAdapter.getViews().valueAt(i);
            view.setSelectDate(year, month, day);
        }
        for (int i = 0; i < weekAdapter.getViews().size(); i++) {
            WeekView view = weekAdapter.getViews().valueAt(i);
            view.setSelectDate(year, month, day);
        }
    }

    public void setMonthMode(boolean month) {
        monthMode = month;
        // Only visibility changes, because select has already put the same day in both pagers.
        mcvCalendar.setVisibility(month ? VISIBLE : GONE);
        wcvCalendar.setVisibility(month ? GONE : VISIBLE);
    }

    public boolean isMonthMode() {
        return monthMode;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        return rvScheduleList;
    }

    public int getCurrentSelectYear() {
        return selYear;
    }

    public int getCurrentSelectMonth() {
        return selMonth;
    }

    public int getCurrentSelectDay() {
        return selDay;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event passes through the detector. Once it reports a fold or unfold fling, the
        // layout takes the rest of the gesture from its children.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that reach the layout itself, such as on empty space, also feed the detector.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
