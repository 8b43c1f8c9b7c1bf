/*
 * Tracks whether any of the app's activities is in the started state by counting start and stop
 * lifecycle callbacks registered on the Application, with the count crossing from 0 to 1 marking
 * foreground and from 1 to 0 marking background. init has to run before isAppInForeground means
 * anything; until then the flag stays false. Each init call registers another callback, so calling
 * it twice would double the count. canStartBackgroundService combines the flag with the OS
 * version, and setForegroundStatus overwrites the flag until the next crossing of the count resets
 * it.
 */
package com.talrivex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用前后台状态检测工具
 * 用于检测应用是否在前台运行
 */
public class AppForegroundUtils {
    private static final String TAG = "AppForegroundUtils";
    
    /**
     * Volatile so that readers on other threads see the latest write; only the count crossings and
     * setForegroundStatus change it.
     */
    private static volatile boolean isAppInForeground = false;
    private static int activityCount = 0;
    /**
     * Set only by getInstance; the static methods of this class never use it.
     */
    private static AppForegroundUtils instance;
    
    private AppForegroundUtils() {
        // 私有构造函数
    }
    
    public static AppForegroundUtils getInstance() {
        if (instance == null) {
            synchronized (AppForegroundUtils.class) {
                if (instance == null) {
                    instance = new AppForegroundUtils();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化Application生命周期监听
     */
    public static void init(Application application) {
        if (application == null) {
            Log.w(TAG, "Application is null, cannot initialize");
            return;
        }
        
        Log.d(TAG, "Initializing AppForegroundUtils with ActivityLifecycleCallbacks");
        
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.v(TAG, "Activity created: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                // Switching from activity A to B starts B before A stops, so the count goes 1 to 2
                // to 1 and no background event fires in between.
                activityCount++;
                Log.d(TAG, "Activity started: " + activity.getClass().getSimpleName() + ", count: " + activityCount);
                if (activityCount == 1) {
                    isAppInForeground = true;
                    Log.i(TAG, "应用进入前台");
                    onAppForeground();
                }
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                Log.v(TAG, "Activity resumed: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
                Log.v(TAG, "Activity paused: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                Log.d(TAG, "Activity stopped: " + activity.getClass().getSimpleName() + ", count: " + activityCount);
                // Only reaching zero flips the flag, so several stopping activities report
                // background once.
                if (activityCount == 0) {
                    isAppInForeground = false;
                    Log.i(TAG, "应用进入后台");
                    onAppBackground();
                }
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.v(TAG, "Activity save instance state: " + activity.getClass().getSimpleName());
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v(TAG, "Activity destroyed: " + activity.getClass().getSimpleName());
            }
        });
    }
    
    /**
     * 检查应用是否在前台
     * @return true表示应用在前台，false表示后台
     */
    public static boolean isAppInForeground() {
        // Logs the count as well, to help match the flag against the lifecycle trace.
        Log.d(TAG, "App foreground status: " + isAppInForeground + ", activity count: " + activityCount);
        return isAppInForeground;
    }

    /**
     * 检查是否可以启动后台服务
     * 在Android 8.0+上，只有应用在前台时才返回true
     */
    public static boolean canStartBackgroundService() {
        // From API 26 on, the answer follows the foreground flag; on older versions it is always
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canStart = isAppInForeground();
            Log.d(TAG, "Android 8.0+ - Can start background service: " + canStart);
            return canStart;
        }
        Log.d(TAG, "Android < 8.0 - Can start background service: true");
        return true; // Android 8.0之前没有限制
    }

    /**
     * 应用进入前台时的回调
     */
    private static void onAppForeground() {
        Log.i(TAG, "应用已进入前台，可以执行前台相关逻辑");
    }

    /**
     * 应用进入后台时的回调
     */
    private static void onAppBackground() {
        Log.i(TAG, "应用已进入后台，可以执行后台相关逻辑");
    }

    /**
     * 手动设置前后台状态
     * @param foreground true设置为前台，false设置为后台
     */
    public static void setForegroundStatus(boolean foreground) {
        Log.w(TAG, "Manually setting foreground status to: " + foreground);
        // Only the flag changes and activityCount is left as is, so the next 0 to 1 or 1 to 0
        // crossing overwrites this value.
        isAppInForeground = foreground;
    }
}
