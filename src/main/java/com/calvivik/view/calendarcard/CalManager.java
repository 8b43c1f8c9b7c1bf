/*
 * Holds shared calendar state for the card views: the month calendar, the week calendar, the
 * attached WeekViewPager, and the year range of schedule data already loaded. Each time the week
 * calendar is set, its year is compared with that range. When the year reaches past either end,
 * one background load of another year starts, and the range is widened only if that load reports
 * success. Setting the month calendar re-initializes the attached week pager.
 */
package com.calvivik.view.calendarcard;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.util.CalUtil;

import java.util.Calendar;

public class CalManager {
    private Calendar cal_month;
    private Calendar cal_week;
    private WeekViewPager weekViewPager;
    private static CalManager calManager;

    /**
     * 临时日程数据年份范围
     */
    private int schedualDataMaxYear;
    private int schedualDataMinYear;
    /**
     * 保证只开启1个线程
     */
    private boolean isLoadingData = false;

    private CalManager() {

    }

    /**
     * Creates the single shared instance on the first call, without locking.
     */
    public static CalManager getInstance() {
        if (calManager == null) {
            calManager = new CalManager();
        }
        return calManager;
    }

    /**
     * Returns a copy, so callers can change the result without moving the stored week.
     */
    public Calendar getCalWeek() {
        if (cal_week == null) {
            cal_week = Calendar.getInstance();
        }
        return (Calendar) cal_week.clone();
    }

    public void setCalWeek(Calendar cal_week) {
        this.cal_week = (Calendar) cal_week.clone();
        // A bound of 0 means it was never set, so nothing is loaded until both bounds are given; a
        // load already running also blocks a second one.
        if (isLoadingData || schedualDataMaxYear == 0 || schedualDataMinYear == 0) {
            return;
        }
        int curYear = cal_week.get(Calendar.YEAR);
        int nexYear = curYear + 1;
        // Example: with the week in year Y and the max at Y, Y+1 exceeds the max, so the span from
        // (Y+1)-01-01 to (Y+2)-01-01 is requested and, on success, the max becomes Y+1. The lower
        // end is checked only when the upper end is covered.
        if (nexYear > schedualDataMaxYear) {
            loadData(curYear, nexYear + "-01-01", (curYear + 2) + "-01-01", true);
        } else {
            int lastYear = curYear - 1;
            int minYear = schedualDataMinYear;
            if (lastYear < minYear) {
                loadData(curYear, lastYear + "-01-01", curYear + "-01-01", false);
            }
        }
    }

    /**
     * isLoadingData is true only while the update call runs. The max moves when isChangedMax is
     * set and the min otherwise, and neither moves if the update returns false.
     */
    private void loadData(final int curYear, final String fromdate, final String enddate, final boolean isChangedMax) {
        new Thread() {
            public void run() {
                isLoadingData = true;
                boolean updated = CalUtil.updateSchduleDate(getScopeId(), fromdate, enddate);
                isLoadingData = false;
                if (!updated) {
                    return;
                }
                if (isChangedMax) {
                    schedualDataMaxYear = curYear + 1;
                } else {
                    schedualDataMinYear = curYear - 1;
                }
            }
        }.start();
    }

    /**
     * Scope of the first navigation item whose module is "4"; an empty string when the list is
     * null, empty or has no such item.
     */
    private String getScopeId() {
        String scopeId = "";
        if (EMobileApplication.navItems != null && !EMobileApplication.navItems.isEmpty()) {
            for (MenuItem menurItem : EMobileApplication.navItems) {
                if (menurItem.module.equals("4")) {
                    scopeId = menurItem.scope;
                    break;
                }
            }
        }
        return scopeId;
    }

    public Calendar getMonthCal() {
        if (cal_month == null) {
            cal_month = Calendar.getInstance();
        }
        // Unlike getCalWeek, returns the stored object itself, so changes made by a caller alter
        // the shared month.
        return cal_month;
    }

    /**
     * Stores the given object without copying it and, if a week pager is attached, calls its init
     * so the pager follows the new month.
     */
    public void setMonthCal(Calendar cal_month) {
        this.cal_month = cal_month;
        if (weekViewPager != null) {
            weekViewPager.init();
        }
    }

    public WeekViewPager getWeekViewPager() {
        return weekViewPager;
    }

    public void setWeekViewPager(WeekViewPager weekViewPager) {
        this.weekViewPager = weekViewPager;
    }

    public int getSchedualDataMaxYear() {
        return schedualDataMaxYear;
    }

    public void setSchedualDataMaxYear(int schedualDataMaxYear) {
        this.schedualDataMaxYear = schedualDataMaxYear;
    }

    public int getSchedualDataMinYear() {
        return schedualDataMinYear;
    }

    public void setSchedualDataMinYear(int schedualDataMinYear) {
        this.schedualDataMinYear = schedualDataMinYear;
    }
}
