package com.calvivik.view.calendarcard;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvivik.view.bean.CalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Month pager of the calendar: pages are CalendarCard views from a CardPagerAdapter, the page at
 * CardPagerAdapter.offMonth being the current month. While ScrollViewTouchManager blocks scroll
 * touches, the pager takes no touch.
 */
public class CalendarCardPager extends ViewPager {

    private CardPagerAdapter cardPagerAdapter;
    private Handler calHander;
    private List<CalInfo> allShedules = new ArrayList<CalInfo>(1);
    private Context context;

    public CalendarCardPager(Context context) {
        super(context);
        this.context = context;
    }

    public CalendarCardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Builds a new adapter with the handler and schedule list set before, and shows the current
     * month.
     */
    public void init() {
        cardPagerAdapter = new CardPagerAdapter(context);
        cardPagerAdapter.setCalHander(calHander);
        cardPagerAdapter.setAllShedules(allShedules);
        setAdapter(cardPagerAdapter);
        setCurrentItem(CardPagerAdapter.offMonth);
    }

    public CardPagerAdapter getCardPagerAdapter() {
        return cardPagerAdapter;
    }

    public List<CalInfo> getAllShedules() {
        return allShedules;
    }

    public void setAllShedules(List<CalInfo> allShedules) {
        this.allShedules = allShedules;
        if (cardPagerAdapter != null) {
            cardPagerAdapter.setAllShedules(allShedules);
        }
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
        if (cardPagerAdapter != null) {
            cardPagerAdapter.setCalHander(calHander);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!ScrollViewTouchManager.getInstance().isCanScrollTouch()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!ScrollViewTouchManager.getInstance().isCanScrollTouch()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
