/*
 * Sends messages to android Log with the prefix "UPLOAD_" added to the tag. Each method writes
 * only when LOG_LEVEL is at least the level of its method.
 */
package com.lorsalin.upload.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    public static final String UPLOAD_TAG="UPLOAD_";
    /**
     * Any code can change this public static threshold. Setting it to 0 turns off all output, and
     * 3 drops info messages but keeps debug messages, because INFO has the highest value.
     */
    public static int LOG_LEVEL = 4;

    public static final int LOG_LEVEL_NONE = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARN = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_INFO = 4;

    public static void i(String tag,String log){
        if(LOG_LEVEL>=LOG_LEVEL_INFO){
            Log.i(UPLOAD_TAG+tag,log);
        }
    }

    public static void d(String tag,String log){
        if(LOG_LEVEL>=LOG_LEVEL_DEBUG){
            Log.d(UPLOAD_TAG+tag,log);
        }
    }

    public static void w(String tag,String log){
        if(LOG_LEVEL>=LOG_LEVEL_WARN){
            Log.w(UPLOAD_TAG+tag,log);
        }
    }

    public static void e(String tag,String log){
        if(LOG_LEVEL>=LOG_LEVEL_ERROR){
            Log.e(UPLOAD_TAG+tag,log);
        }
    }

    /**
     * 捕捉异常
     * @param e
     */
    public static void exception(Exception e) {
        String tr = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            if (e != null) {
                e.printStackTrace(pw);
                tr = sw.toString();
            } else {
                tr = "";
            }
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        e("", tr);
    }
}
