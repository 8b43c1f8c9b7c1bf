/*
 * Keeps a bounded, timestamped history of activity lifecycle events and a count of started
 * activities, fed by the Application's lifecycle callbacks. register must run before any callback
 * because it creates the deque the callbacks write to. Created, resumed, paused and destroyed
 * events are stored newest-first; a crash report then drains them oldest-first, and the
 * started-minus-stopped count gives the foreground flag.
 */
package com.lorsalin.error.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorsalin.track.base.utils.DateUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * description：当前页面
 */
public class PageTracker implements Application.ActivityLifecycleCallbacks {
    private Deque<String> pagePipe;
    private static final int LOAD_FACTOR = 4;
    private static final int CAPACITY = 50;
    /**
     * At most 4 × 50 = 200 entries are kept.
     */
    private static final int MAX_CAPACITY = LOAD_FACTOR * CAPACITY;

    /*
     * 当前在后台/前台  0:前台 1:后台
     * */
    private int mActivityCount = 0;

    public PageTracker() {

    }

    public void register(Application application) {
        mActivityCount = 0;
        // The constructor argument only sizes the initial array; the 200-entry limit is enforced
        // in putPage.
        pagePipe = new ArrayDeque<String>(MAX_CAPACITY);
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unRegister(Application application) {
        mActivityCount = 0;
        if (pagePipe != null) {
            pagePipe.clear();
        }
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtil.getCurrentDate())
                .append(" ")
                .append(activity.getComponentName().getClassName())
                .append(" onCreated");
        putPage(builder.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped, the count is the number of started but
        // not yet stopped activities.
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtil.getCurrentDate())
                .append(" ")
                .append(activity.getComponentName().getClassName())
                .append(" onResumed");
        putPage(builder.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtil.getCurrentDate())
                .append(" ")
                .append(activity.getComponentName().getClassName())
                .append(" onPaused");
        putPage(builder.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtil.getCurrentDate())
                .append(" ")
                .append(activity.getComponentName().getClassName())
                .append(" onDestroyed");
        putPage(builder.toString());
    }

    private void putPage(String page) {
        // The newest entry goes at the head; once the size passes 200, the oldest at the tail is
        // dropped, so the 201st event evicts the first.
        pagePipe.addFirst(page);
        if (pagePipe.size() > MAX_CAPACITY)
            pagePipe.pollLast();
    }

    public String getTrackerPage() {
        StringBuilder builder = new StringBuilder();
        // Polling from the tail yields the oldest entry first and empties the deque, so a second
        // call returns an empty string until new events arrive.
        while (!pagePipe.isEmpty()) {
            builder.append(pagePipe.pollLast());
            builder.append("\n");
        }
        return builder.toString();
    }

    public String getForegroundState() {
        // A count above zero reports 0 for foreground; zero or negative reports 1 for background.
        if (mActivityCount > 0) {
            return "0";
        } else {
            return "1";
        }
    }
}
