/*
 * Week pager placed inside a parent ScrollView that resolves their touch conflict. While a drag is
 * mostly vertical, dispatchTouchEvent nudges the ScrollView a few pixels per move event. On
 * release or cancel, a Handler-driven loop steps the ScrollView back to the top and then sets the
 * ListView to the short height. The shared ScrollViewTouchManager singleton decides whether the
 * pager takes touches at all, and init passes the current handler and schedule list to a new
 * adapter.
 */
package com.calvivik.view.calendarcard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.calvivik.view.bean.CalInfo;

import java.util.ArrayList;
import java.util.List;

public class WeekViewPager extends ViewPager {

    /**
     * Running totals of absolute finger travel since ACTION_DOWN, plus the last pointer position
     * each move is measured from.
     */
    private float xDistance, yDistance, xLast, yLast;
    private WeekPagerAdapter weekPagerAdapter;
    private ScrollView scrollView;
    private Handler calHander;
    private boolean isNotDoTouch = false;
    private ListView listView;
    private Context context;
    private final int scroll_div = 20;

    private final int BOTTOM_SCROLL = 1;
    private final int TOP_SCROLL = 2;
    private final int STOP_SCROLL = 3;
    private boolean isScroll = false;
    /**
     * Set once the current gesture has moved the ScrollView, so ACTION_UP or ACTION_CANCEL knows
     * to start the scroll-to-top loop.
     */
    private boolean isScrolled;
    private int shortListViewHigh;
    private List<CalInfo> allShedules =  new ArrayList<>(1);
    private ScrollViewTouchManager scrollViewCanSldingManager = ScrollViewTouchManager.getInstance();

    public WeekViewPager(Context context) {
        super(context);

        this.context = context;
    }


    public WeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WeekViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing until setListView has supplied a ListView; otherwise it writes the height into
     * the existing layout params and reapplies them so the change is laid out.
     */
    private void setListHigh(int high) {
        if (listView != null) {
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = high;
            listView.setLayoutParams(lp);
        }
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }


    public void init() {

        if (getAdapter() != null) {
            getAdapter();

        }
        // A new adapter is built on each call and gets the handler and list held at this moment,
        // so setCalHander or setAllShedules calls made later are not passed to it.
        weekPagerAdapter = new WeekPagerAdapter(context);
        weekPagerAdapter.setCalHander(calHander);
        weekPagerAdapter.setAllShedules(allShedules);
        setAdapter(weekPagerAdapter);
        setCurrentItem(2000);
    }


    public List<CalInfo> getAllShedules() {
        return allShedules;
    }

    public void setAllShedules(List<CalInfo> allShedules) {
        this.allShedules = allShedules;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setAdapterViewVisable(int viewVisable) {

        if (weekPagerAdapter != null) {
            weekPagerAdapter.setViewViisble(viewVisable);
        }
    }

    //处理WeekViewPager和父ScrollView的滑动冲突
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the touch manager forbids touches, the event is reported as handled and goes no
        // further, so neither the pager nor its children see it.
        if(!scrollViewCanSldingManager.isCanWeekPagerTouch())
        {
            return  true;
        }
        final float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDistance = xDistance =  0;
                xLast = event.getX();
                yLast = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                xDistance += Math.abs(x - xLast);
                yDistance += Math.abs(y - yLast);
                xLast = x;
                yLast = y;
                //先判断是否竖直滑动
                if(xDistance < yDistance && yDistance> 10){
                    scrollView.scrollTo(0,scrollView.getScrollY()-3);
                    isScrolled = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isScrolled){
                    scrollToTop();
                    isScrolled = false;
                }
                break;
        }
        // The event still reaches ViewPager afterwards, so horizontal paging keeps working
        // alongside the vertical nudge.
        return super.dispatchTouchEvent(event);
    }

    /**
     * One step of the loop moves the ScrollView 20 px toward the top. While getScrollY stays above
     * zero it asks for another step; otherwise it snaps fully up and signals the end. From scrollY
     * 45 the steps go to 25, then 5, then the top.
     */
    private Runnable toTopRunnable = new Runnable() {
        @Override
        public void run() {

            scrollView.scrollTo(0, scrollView.getScrollY() - scroll_div);
            if (scrollView.getScrollY() > 0) {
                mHandler.sendEmptyMessage(TOP_SCROLL);
            } else {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                mHandler.sendEmptyMessage(STOP_SCROLL);
            }
        }
    };


    /**
     * TOP_SCROLL schedules the next step 10 ms later, and STOP_SCROLL clears isScroll and applies
     * shortListViewHigh to the ListView.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == TOP_SCROLL) {
                mHandler.postDelayed(toTopRunnable, 10);
            } else if (message.what == STOP_SCROLL) {
                isScroll = false;
                setListHigh(shortListViewHigh);
            }
            return false;
        }
    });

    /**
     * post only queues the first step, so isScroll is already true before the loop runs.
     */
    private void scrollToTop() {
        mHandler.post(toTopRunnable);
        isScroll = true;
    }

    public void setShortListViewHigh(int shortListViewHigh) {
        this.shortListViewHigh = shortListViewHigh;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
    }

    class YScrollDetecotr extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            double t = Math.atan2(Math.abs(distanceY), Math.abs(distanceX));
            if (distanceX > distanceY * 2) {
                return true;
            }
            return 180.0 * t / Math.PI < 60;
        }
    }


    /**
     * Returns false on every path, even after ViewPager has handled the event, and prints any
     * exception from ViewPager instead of propagating it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {
            if(!scrollViewCanSldingManager.isCanWeekPagerTouch())
            {
                return false;
            }
            super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
