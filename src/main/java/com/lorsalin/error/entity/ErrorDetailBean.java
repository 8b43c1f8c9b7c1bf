/*
 * Event message carrying a crash report, flagged for real-time reporting; its recycle hook does
 * nothing.
 */
package com.lorsalin.error.entity;

import com.lorsalin.track.base.impl.AbsEventMessage;

public class ErrorDetailBean extends AbsEventMessage {

    /**
     * Event code that ErrorTracker stamps on each crash report.
     */
    public static final String EVENT_CODE = "error";

    @Override
    public boolean isRealTime() {
        // 触发实时上报
        return true;
    }

    @Override
    public void recycleUnchecked() {

    }
}
