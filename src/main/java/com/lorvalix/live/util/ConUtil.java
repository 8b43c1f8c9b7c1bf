/*
 * Static helpers for the liveness screens: a per-install random id kept in private preferences, a
 * compact timestamp format, and loading the detector model bytes from a raw resource found by
 * name.
 */
package com.lorvalix.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 活体检测公共工具：设备UUID、时间格式、读取检测模型
 */
public class ConUtil {

    private static final String PREF_NAME = "lc_live";
    private static final String KEY_UUID = "key_uuid";

    /**
     * 设备标识：第一次调用时随机生成并保存，之后不变（用于申请授权）
     */
    public static synchronized String getUUIDString(Context context) {
        // synchronized, so two first callers cannot generate and store different ids.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            // A random UUID without its dashes is 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 时间格式 yyyyMMddHHmmss，如 20190621103000，用作检测会话序号
     */
    public static String getFormatterTime(long time) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // time is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 读取检测模型（raw 资源 lc_live_model 或 meglive_model），没有时返回 null
     */
    public static byte[] readModel(Context context) {
        // getIdentifier returns 0 when no resource has that name, so the second name is tried only
        // when the first is missing.
        int id = context.getResources().getIdentifier("lc_live_model", "raw", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("meglive_model", "raw", context.getPackageName());
        }
        if (id == 0) {
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        try {
            inputStream = context.getResources().openRawResource(id);
            // Copies 1024-byte chunks until read returns -1. A read error returns null, and the
            // stream is closed in finally either way.
            while ((count = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArrayOutputStream.toByteArray();
    }
}
