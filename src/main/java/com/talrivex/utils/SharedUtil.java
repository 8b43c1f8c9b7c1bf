/*
 * Stores simple values in one private preferences file through a static instance created lazily:
 * sp() calls init with the application object when nothing is set yet and throws
 * IllegalStateException if that still yields none. Every save uses commit, so it writes
 * synchronously on the calling thread.
 */
package com.talrivex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvivik.view.EMobileApplication;

/**
 * 环境切换等设置的存取(文件talrivex_shared); 未调用init时使用应用的Context
 */
public class SharedUtil {

    private static final String SP_NAME = "talrivex_shared";

    private static SharedPreferences sPreferences;

    public static synchronized void init(Context context) {
        // A null context is ignored and leaves any earlier instance in place.
        if (context != null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized with init so concurrent first calls see one consistent instance.
     */
    private static synchronized SharedPreferences sp() {
        if (sPreferences == null) {
            init(EMobileApplication.mApplication);
        }
        if (sPreferences == null) {
            throw new IllegalStateException("SharedUtil is not initialized");
        }
        return sPreferences;
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
