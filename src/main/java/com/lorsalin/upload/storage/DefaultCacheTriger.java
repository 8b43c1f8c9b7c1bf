/*
 * Decides when buffered report messages should be flushed to local storage by listening for the
 * system-dialog-close broadcast and for activity start and stop callbacks. Whenever the app
 * appears to move to the background, it calls trigerCache on the shared IMessageCache.
 * registTriger must run before anything can fire, and it casts the given context to Application,
 * so the context must be the Application object. Three broadcast reasons (home key, recent apps,
 * assist) and the started-activity count reaching zero all lead to the same flush call.
 */
package com.lorsalin.upload.storage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lorsalin.upload.storage.cache.IMessageCache;
import com.lorsalin.upload.utils.LogUtil;

public class DefaultCacheTriger extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DefaultCacheTriger";

    private Context context;

    private IMessageCache messageCache;

    /**
     * Number of activities currently started; incremented in onActivityStarted and decremented in
     * onActivityStopped, so zero means no activity of the app is visible.
     */
    private int activityCount = 0;

    public DefaultCacheTriger(Context context, IMessageCache messageCache) {
        this.messageCache = messageCache;
        this.context = context;
    }

    /**
     * Registers this object both as a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and as the
     * application's activity lifecycle callback.
     */
    public void registTriger(){
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ((Application)context).registerActivityLifecycleCallbacks(this);
    }

    public void unregisterTriger(){
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The system puts the cause of the dialog close in the "reason" extra; a missing extra or
        // any value other than the three cases below is ignored.
        String reason = intent.getStringExtra("reason");
        if (reason != null) {
            switch (reason) {
                /**
                 * 点击Home按键
                 */
                case "homekey":
                    /**
                     * 用来监听后台情况
                     */
                case "recentapps":
                    /**
                     * 唤起系统语音助手, 即长按home键
                     */
                case "assist":
                    // The three cases fall through to this single branch, so each of those reasons
                    // flushes the cache.
                    LogUtil.d(TAG, "app处于后台--监听");
                    messageCache.trigerCache();
                    break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Using <= rather than == also flushes if the count goes below zero, for example when a
        // stop arrives for an activity whose start was not counted.
        if(activityCount <= 0){
            messageCache.trigerCache();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }



    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
