/*
 * Shows a short toast from any thread: directly on the main thread, otherwise by posting to a
 * Handler on the main looper.
 */
package com.lorvalix.live.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 界面工具
 */
public class ViewUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 显示Toast，可在任意线程调用
     */
    public static void showToast(final Context context, final String msg) {
        // The given context is used as is, so a post from a background thread keeps it referenced
        // until the runnable runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
