/*
 * Holds two global on/off switches, both true by default, and a debug-log helper with a fixed tag.
 */
package com.talrivex;

import android.util.Log;

public class AppInitManage {

    /**
     * 滴滴开关
     */
    public static boolean DIDI = true;

    /**
     * 融云开关
     */
    public static boolean RONGYUN = true;

    public static void log(String text){
        Log.d("CRYCC",text);
    }
}
