/*
 * Wraps a single SharedPreferences file opened in private mode by init. The file name is the
 * package name followed by "_monitor_talrivex". Before init runs, the put methods do nothing, the
 * getters catch the resulting NullPointerException and return their default, and removePreferences
 * throws. Every write uses commit, which writes synchronously on the caller's thread.
 */
package com.lorsalin.upload.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private static SharedPreferences sharedPreferences;

    /**
     * create sharedPreferences
     * @param ctx
     */
    public static void init(Context ctx) {
        // Only the first init opens the file, and later calls with other contexts have no effect.
        if (sharedPreferences == null) {
            sharedPreferences =
                    ctx.getSharedPreferences(ctx.getPackageName() +"_monitor_talrivex",  ctx.MODE_PRIVATE);
        }
    }


    /**
     * 根据Key移除key-value
     * @param keyStr
     */
    public static void removePreferences(String keyStr){
        if (keyStr == null)
            return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(keyStr);
        // The boolean returned by commit is ignored, so a failed write is not reported to the
        // caller.
        editor.commit();
    }

    /**
     * 设置字符串数据
     * @param keyStr
     * @param valueStr
     */
    public static synchronized void putPreferences(final String keyStr, final String valueStr){
        // A null value is skipped rather than stored, so removePreferences is the only way to
        // clear a key. Only this overload is synchronized.
        if (keyStr == null || valueStr == null)
            return;
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(keyStr, valueStr);
            editor.commit();

        }
    }

    /**
     * 设置Boolean数据
     * @param keyStr
     * @param boolStr
     */
    public static void putPreferences(String keyStr, boolean boolStr){
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyStr, boolStr);
            editor.commit();
        }
    }

    /**
     * 设置int类型数据
     * @param key
     * @param value
     */
    public static void putPreferences(String key, int value) {
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Each type uses its own SharedPreferences method, so a number saved with the int overload
     * cannot be read back with getPreferences(key, 0L) and that call returns the default.
     */
    public static void putPreferences(String key, long value) {
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }
    public static void putPreferences(String key, float value) {
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * 获取Boolean数据
     * @param keyStr
     * @param defbool
     */
    public static boolean getPreferences(String keyStr, boolean defbool){
        boolean result = defbool;
        try{
            // The catch also covers a ClassCastException when the key holds another type, so a key
            // saved as the String "x" and read as a boolean returns defbool.
            result = sharedPreferences.getBoolean(keyStr, defbool);
        }catch(Exception e){
            result = defbool;
        }
        return result;
    }

    /**
     * 获取int类型数据
     * @param keyStr
     * @param defInt
     */
    public static int getPreferences(String keyStr, int defInt){
        int result = defInt;
        try{
            result = sharedPreferences.getInt(keyStr, defInt);
        }catch(Exception e){
            result = defInt;
        }
        return result;
    }

    /**
     * 获取String数据
     * @param keyStr
     * @param defStr
     */
    public static String getPreferences(String keyStr, String defStr){
        String result = defStr;
        try{
            // For a missing key this returns defStr, which can be null if the caller passes null.
            result = sharedPreferences.getString(keyStr, defStr);
        }catch(Exception e){
            result = defStr;
        }
        return result;
    }

    /**
     * 获取Long数据
     * @param keyStr
     * @param defLong
     */
    public static long getPreferences(String keyStr, long defLong){
        long result = defLong;
        try{
            // UploadIncrementId reads its counter through this overload, so the counter must
            // always be written with the long overload.
            result = sharedPreferences.getLong(keyStr, defLong);
        }catch(Exception e){
            result = defLong;
        }
        return result;
    }

    public static float getPreferences(String keyStr, float df){
        float result = df;
        try{
            result = sharedPreferences.getFloat(keyStr,df);
        }catch(Exception e){
            result = df;
        }
        return result;
    }

}
