/*
 * Shows a toast from any thread by joining the given messages with newlines, skipping null or
 * empty ones, and posting to the main looper when called from another thread.
 */
package com.lorsalin.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具, 可在任意线程调用; 多段文字按行拼接显示
 */
public class ToastUtil {

    /**
     * Created when the class loads and bound to the main looper, so posted runnables always run on
     * the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showLongMsg(Context context, String... msgs) {
        show(context, Toast.LENGTH_LONG, msgs);
    }

    public static void showShortMsg(Context context, String... msgs) {
        show(context, Toast.LENGTH_SHORT, msgs);
    }

    private static void show(final Context context, final int duration, String... msgs) {
        if (context == null || msgs == null) {
            return;
        }
        // Example: messages "a", "", null, "b" become "a\nb"; if every entry is empty nothing is
        // shown.
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            if (TextUtils.isEmpty(msg)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(msg);
        }
        if (sb.length() == 0) {
            return;
        }
        final String text = sb.toString();
        // The application context is used when present, so a posted toast does not depend on the
        // given activity still being alive; otherwise the given context is used.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast is shown directly; from any other thread it is posted,
        // since toasts need a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }
}
