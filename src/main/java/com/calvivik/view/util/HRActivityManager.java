/*
 * Collects activities in one static list so they can all be finished together. close finishes each
 * in insertion order and then empties the list. If a finish call throws, the list is not cleared.
 */
package com.calvivik.view.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一组页面的活动，可统一关闭
 */

public class HRActivityManager {
    private static List<Activity> activitys = new ArrayList<Activity>();
    private static HRActivityManager manager;

    private HRActivityManager() {

    }

    public static HRActivityManager getInstance() {
        if (manager == null) {
            manager = new HRActivityManager();
        }
        return manager;
    }

    public void add(Activity aty) {
        activitys.add(aty);
    }

    public void close() {
        try {
            for (Activity aty : activitys) {
                aty.finish();
            }
            activitys.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
