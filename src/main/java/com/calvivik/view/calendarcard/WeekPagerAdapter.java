/*
 * Feeds a ViewPager with WeekCalendarCard pages over an almost endless range, where page offWeek
 * shows the week of CalManager's month calendar and each page step moves one week. instantiateItem
 * builds a card, gives it the shared Handler and schedule list, sets its display date and fills
 * it, and destroyItem removes it. The first build of page offWeek selects the display date's
 * weekday, and every later card selects its first cell.
 */
package com.calvivik.view.calendarcard;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvivik.view.bean.CalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * WeekCalendarCard的分页适配器
 */
public class WeekPagerAdapter extends PagerAdapter {
    /**
     * The page with zero offset: page 2003 shows three weeks later (+21 days), and page 1998 two
     * weeks earlier (-14 days).
     */
    public static final int offWeek = 2000;

    private Handler calHander;
    private int curr_position;
    private Context context;
    private boolean isLast;
    private List<String> lastWeekPosition = new ArrayList(1);
    private Calendar sldingCal;
    private int viewViisble = 4;//显隐
    private int currIndex = 0;
    private boolean should_update_weekcal_manager = true;
    private int first_count = 0;
    private int curr_positon = 0;
    /**
     * Cleared after the first build of page 2000, so only that card gets the first-show selection.
     */
    private boolean isFirstShow = true;
    private List<CalInfo> allShedules = new ArrayList(1);

    public WeekPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        
        WeekCalendarCard cdc = new WeekCalendarCard(context, position);
        
        // Pages 0 to 2 get a placeholder card with no date and no Handler.
        if(position < 3){
            cdc.setPosition(position);
        
            ((ViewPager) container).addView(cdc, 0);
            
            return cdc;
        }
        
        // Cloned so that adding the offset does not move CalManager's month calendar.
        Calendar dateDisplay = (Calendar)CalManager.getInstance().getMonthCal().clone();
        
        int offX = position - offWeek;
        dateDisplay.add(Calendar.DATE, offX*7);
        
        if(isFirstShow && position == 2000){//首次打开时且位置为2000
            isFirstShow = false;
            cdc.setFirstShow(true);
        }else{
            cdc.setFirstShow(false);
        }
        
        cdc.setAllShedules(allShedules);
        cdc.setCalHander(calHander);
        cdc.setId(position);
        cdc.setPosition(position);
        cdc.setDateDisplay(dateDisplay);
        cdc.setViewViisble(viewViisble);
        
        // The fill comes last, after the date and the first-show flag are set.
        cdc.notifyChanges();
        
        ((ViewPager) container).addView(cdc, 0);
        
        // Records the last page built.
        this.curr_position = position;
        
        return cdc;
    }
    
    public List<CalInfo> getAllShedules() {
        return allShedules;
    }

    public void setAllShedules(List<CalInfo> allShedules) {
        this.allShedules = allShedules;
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
    }
    
    /**
     * 日期是星期几，星期日为7
     * @param calendar
     * @return
     */
    private int getDayInWeek(Calendar calendar) {
        // Example: Sunday (1) returns 7, Monday (2) returns 1, and Saturday (7) returns 6.
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if (i == Calendar.SUNDAY)
            return 7;
        return i - 1;
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public void setViewViisble(int viewViisble) {
        this.viewViisble = viewViisble;
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the user swipe far in both directions around offWeek.
        return Integer.MAX_VALUE;
    }
    
    
    
    @Override
    public boolean isViewFromObject(View container, Object object) {
        // The page object is the card itself, so an identity comparison is enough.
        return (container == (View) object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
