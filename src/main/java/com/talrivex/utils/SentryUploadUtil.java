/*
 * Reports a WebView SSL error to Sentry as an INFO event whose message holds the page URL and the
 * error text, tagged app_monitor=ssl. Any exception while building or sending the event is printed
 * and swallowed, so the caller continues normally.
 */
package com.talrivex.utils;

import android.net.http.SslError;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;
import io.sentry.protocol.SentryId;

public class SentryUploadUtil {
    public static void uploadSSLProblem(String url,SslError sslError) {
        try {
            Log.d("uploadSSLProblem","page :"+ url + " sslError: " + sslError);
            SentryEvent event = new SentryEvent();
            event.setLevel(SentryLevel.INFO);
            // new SentryId() generates a random id for this event.
            event.setEventId(new SentryId());

            Message msg = new Message();
            // A null sslError throws here, and the catch below absorbs it.
            msg.setMessage("page: " + url + " info: " + sslError.toString());

            event.setMessage(msg);
            event.setTag("app_monitor","ssl");

            Sentry.captureEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
