/*
 * Static entry points for recording tracking events. Each public method fixes an event-type code
 * and forwards the event code and property fragments to one of two builders. event() fills a
 * pooled EventMessage and passes it to EventTrack.reportMessage. eventRealTime() fills a pooled
 * EventRealTimeMessage, sets its in-use flag, logs it when TrackConfig.DEBUG is on, and passes it
 * to LuckyTrack's trackEvent. Both builders set trackType to 2 and merge the varargs properties
 * with JsonUtils.merge.
 */
package com.calvivik.view.monitor;

import android.util.Log;

import com.lorsalin.event.EventMessage;
import com.lorsalin.event.EventTrack;
import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.base.utils.JsonUtils;
import com.lorsalin.track.lib.LuckyTrack;

/**
 * 数据打点跟踪
 */
public class AppTrack {
    /**
     * These wrappers differ only in the fixed eventType they pass to event(): 1 here, then 2, 4, 5
     * and 6 in the methods below.
     */
    public static void eventAction(String eventCode, String... properties) {
        event(eventCode, 1, properties);
    }

    public static void eventAuto(String eventCode, String... properties) {
        event(eventCode, 2, properties);
    }

    public static void eventSDK(String eventCode, String... properties) {
        event(eventCode, 4, properties);
    }

    public static void eventCallBack(String eventCode, String... properties) {
        event(eventCode, 5, properties);
    }

    public static void eventDebug(String eventCode, String... properties) {
        event(eventCode, 6, properties);
    }

    /**
     * Exceptions never reach the caller; if building or reporting throws, recycleUnchecked is
     * called on the obtained message.
     */
    private static void event(String eventCode, int eventType, String... properties) {
        EventMessage eventMessage = EventMessage.obtain();
        try {
            eventMessage.eventCode = eventCode;
            eventMessage.trackType = 2;
            eventMessage.eventType = eventType;
            eventMessage.properties = JsonUtils.merge(properties);

            EventTrack.reportMessage(eventMessage);

        } catch (Exception e) {
            eventMessage.recycleUnchecked();
        }
    }

    /**
     * Uses the same type code 6 as eventDebug, but sends the event through the real-time path.
     */
    public static void eventRealDebug(String eventCode, String... properties) {
        eventRealTime(eventCode, 6, properties);
    }

    public static void eventRealTime(String eventCode, int eventType, String... properties) {
        EventRealTimeMessage eventMessage = EventRealTimeMessage.obtain();
        try {
            eventMessage.eventCode = eventCode;
            eventMessage.eventType = eventType;
            eventMessage.trackType = 2;

            eventMessage.properties = JsonUtils.merge(properties);
            // Sets the flag that recycle() checks; recycleUnchecked clears it again before the
            // instance is pooled.
            eventMessage.setUse(true);
            if (TrackConfig.DEBUG) {
                Log.d("EventTrack", "采集到事件:" + eventMessage.toString());
            }
            LuckyTrack.getInstance().trackEvent(eventMessage);

        } catch (Exception e) {
            eventMessage.recycleUnchecked();
        }
    }
}
