/*
 * Supplies CalendarCard pages to a ViewPager with an effectively endless count and maps each page
 * position to a month relative to the current one. A position above 3 gets a card dated position
 * minus offMonth months from now, given the handler and the schedule list, and filled. A lower
 * position gets an undated card. The same schedule list object is handed to every card this
 * adapter creates.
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

public class CardPagerAdapter extends PagerAdapter {
    /**
     * 月份偏移基准
     */
    public static final int offMonth = 2000;
    private Context mContext;
    private List<CalInfo> allShedules = new ArrayList<CalInfo>(1);

    private Handler calHander;

    public CardPagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        CalendarCard card = new CalendarCard(mContext, position);
        // Example: position 2003 adds 3 months to the current date before the grid is filled.
        if (position > 3) {
            card.setId(position);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, position - offMonth);
            card.setCalHander(calHander);
            card.setDateDisplay(cal);
            card.setAllShedules(allShedules);
            card.notifyChanges();
            ((ViewPager) container).addView(card, 0);
            return card;
        }
        card.setId(position);
        ((ViewPager) container).addView(card, 0);
        return card;
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
    }

    public List<CalInfo> getAllShedules() {
        return allShedules;
    }

    public void setAllShedules(List<CalInfo> allShedules) {
        this.allShedules = allShedules;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Each page object is the card view itself, so identity is the test.
        return container == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
