/*
 * Logging facade whose single-argument methods forward to the tag-taking overloads with a default
 * tag; those overloads have empty bodies, so calls through this class produce no log output.
 */
package com.calvivik.view.util;

/**
 * Log封装工具类
 */
public class LogUtil {

    private static String DEFAULT_TAG = "LogUtil";

    public static void i(String info){
        i(DEFAULT_TAG, info);
    }

    public static void w(String info){
        w(DEFAULT_TAG, info);
    }

    public static void e(String info){
        e(DEFAULT_TAG, info);
    }

    public static void d(String info){
        d(DEFAULT_TAG, info);
    }

    public static void i(String tag, String info){
    }

    public static void w(String tag, String info){
    }

    public static void e(String tag, String info){
    }

    public static void d(String tag, String info){
    }
}
