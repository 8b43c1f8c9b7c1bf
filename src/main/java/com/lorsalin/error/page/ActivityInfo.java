/*
 * Helpers that inspect activity state: one reads the app's live Activity instances through
 * reflection on framework internals, and two ask ActivityManager whether a given activity or the
 * app's package is at the front. All are static and hold no state.
 */
package com.lorsalin.error.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityInfo {
    /**
     * Follows Application.mLoadedApk, then its mActivityThread, then that object's mActivities
     * map, and unwraps each record's activity field. Returns an empty list if mActivities is not a
     * Map, and null if any field is missing or inaccessible, since every reflection exception
     * lands in the catch.
     */
    private static List<Activity> getActivitiesByApplication(Application app) {
        List<Activity> list = new ArrayList<>();
        try {
            //获取到全局的ActivityThread
            Field fieldLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            fieldLoadedApk.setAccessible(true);
            Object objLoadedApk = fieldLoadedApk.get(app);
            Field fieldActivityThread = objLoadedApk.getClass().getDeclaredField("mActivityThread");
            fieldActivityThread.setAccessible(true);
            Object objActivityThread = fieldActivityThread.get(objLoadedApk);
            //获取到ActivityThread全局管理所有活动着的Activity
            Field fieldActivities = objActivityThread.getClass().getDeclaredField("mActivities");
            fieldActivities.setAccessible(true);
            Object activities = fieldActivities.get(objActivityThread);
            if (activities instanceof Map) {
                Map activitiesMap = (Map) activities;
                for (Object entry : activitiesMap.entrySet()) {
                    //将存活的Activity打包成需要的格式
                    Object activityRecord = ((Map.Entry) entry).getValue();
                    Field activityField = activityRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    // Each map value is an activity record whose activity field holds the Activity
                    // instance.
                    list.add((Activity) activityField.get(activityRecord));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断activy是否在最前面
     *
     * @param ActivityName
     * @param context
     * @return
     */
    public static boolean isTopActivy(String ActivityName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first entry is used, the task the system lists first.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
        String cmpNameTemp = null;

        if (null != runningTaskInfo && !runningTaskInfo.isEmpty()) {
            // ComponentName.toString gives the form ComponentInfo{package/class}, so ActivityName
            // must be written in that form to match.
            cmpNameTemp = (runningTaskInfo.get(0).topActivity).toString();
        }

        // Without task information the activity cannot be confirmed on top, so the result is
        // false.
        if (null == cmpNameTemp) {
            return false;
        }
        return cmpNameTemp.equals(ActivityName);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        //return the maximum number of entries to return in the list.
        //The actual number returned may be smaller,
        // depending on how many tasks the user has started
        // and the maximum number the system can remember.
        List<ActivityManager.RecentTaskInfo> recentTaskInfos = activityManager
                .getRecentTasks(Integer.MAX_VALUE,
                        ActivityManager.RECENT_WITH_EXCLUDED);

        if (recentTaskInfos == null || recentTaskInfos.isEmpty()) {
            return false;
        }
        //Get the first or root Activity
        ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfos.get(0);
        // A substring test on the Intent's string form, which includes its component and package;
        // a base intent that names the package anywhere counts as foreground.
        if (recentTaskInfo.baseIntent.toString().contains(packageName)) {
            return true;
        } else {
            return false;
        }
    }
}
