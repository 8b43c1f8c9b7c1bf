/*
 * Static access to one private SharedPreferences file shared across the SDK. instance(context)
 * must run before any getter or setter; until then every access goes through sp() and throws
 * IllegalStateException. Writes use apply, so memory updates at once and the disk write happens
 * asynchronously.
 */
package com.lorsalin.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK内部的SharedPreferences存取, 使用前先调用instance(context)
 */
public class SharedUtil {

    private static final String SP_NAME = "lorsalin_shared";

    /**
     * Set only once; later instance calls, even with another context, leave it unchanged for the
     * life of the process.
     */
    private static SharedPreferences sPreferences;

    public static synchronized void instance(Context context) {
        // A null context is ignored here, so the first later call to a getter or setter still
        // throws.
        if (sPreferences == null && context != null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences sp() {
        if (sPreferences == null) {
            throw new IllegalStateException("please invoke SharedUtil.instance(context) first");
        }
        return sPreferences;
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, so callers cannot tell an absent key from a
        // stored empty value.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
