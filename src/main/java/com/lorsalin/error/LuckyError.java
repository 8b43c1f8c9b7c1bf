/*
 * Entry point that installs crash tracking: it records a start time, then hands the application
 * context and an event sink to a new ErrorTracker, which replaces the default uncaught-exception
 * handler.
 */
package com.lorsalin.error;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lorsalin.error.collect.ErrorTracker;
import com.lorsalin.track.base.impl.ITrackEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * description：LuckyError
 */
public class LuckyError {

    private static final String TAG = "LuckyError";
    /**
     * Epoch milliseconds of the last tracker call; ErrorTracker subtracts it from the crash time
     * to report how long the app ran.
     */
    public static long startTime = 0l;

    /**
     * Track with the context of the application.
     *
     * @param application
     */
    public static void tracker(Application application, ITrackEvent iTrackEvent) {
        //获取 Application 的 context
        Context context = application.getApplicationContext();
        // Set before the null check, so even a failed init resets the clock.
        startTime = System.currentTimeMillis();
        if (context == null) {
            Log.e(TAG, "LuckyError init fail:'context' should not be null");
            return;
        } else {
            new ErrorTracker().tracker(context, iTrackEvent);
        }
    }

    /**
     * drop the SystemLog
     */
    private static void clearSystemLog() {
        List<String> commandList = new ArrayList<>();
        commandList.add("logcat");
        commandList.add("-c");
        try {
            Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
