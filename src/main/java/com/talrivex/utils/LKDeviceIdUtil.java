/*
 * Produces a device identifier, taking ANDROID_ID when it is valid and otherwise a generated
 * 16-digit number. The generated value is looked up first in the "uuid_data" preferences, then in
 * uuid.txt under the app's external files directory (copied back into preferences when found), and
 * is created and written to both only when neither has it. Failures are logged, and getDeviceId
 * then returns an empty string.
 */
package com.talrivex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class LKDeviceIdUtil {
    public static final String TAG = "DeviceUtil";
    /**
     * ANDROID_ID values beginning with this prefix are rejected, and the generated id is used
     * instead.
     */
    private static final String ERROR_KEY = "000000";

    /**
     * 获取设备唯一标识
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // getAndroidId returns null when the value is empty or rejected; TextUtils.isEmpty
            // treats null as empty, so the code falls through to the generated id.
            deviceId = getAndroidId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }

            deviceId = getRandomUUIDHashCode(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceId error: " + e.getMessage());
        }
        return "";
    }

    /**
     * 获取Android id
     */
    public static String getAndroidId(Context context) {
        String ANDROID_ID = "";
        ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(ANDROID_ID) && !ANDROID_ID.startsWith(ERROR_KEY)) {
            return ANDROID_ID;
        }
        return null;
    }


    /**
     * 获取生成的UUID
     */
    private static String getRandomUUIDHashCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("uuid_data", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);

        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        // If external storage is unavailable, getExternalFilesDir returns null, and the resulting
        // exception is caught in getDeviceId, which returns an empty string.
        String appDir = context.getExternalFilesDir(".uuid").getAbsolutePath();
        Log.d(TAG, "getExternalFilesDir path: " + appDir);
        File externalDir = new File(appDir, "uuid.txt");
        String uuidData = readFileData(externalDir);
        if (!TextUtils.isEmpty(uuidData)) {
            // commit writes synchronously, so the next call finds the value in preferences and
            // skips the file.
            sp.edit().putString("uuid", uuidData).commit();
            return uuidData;
        }

        // 本地没有的话，生成新的uuid
        String uuidCode = generateUUIDHashCode();
        try {
            // Preferences are written before the file, so if the file write fails, later calls
            // still get the same id from preferences.
            sp.edit().putString("uuid", uuidCode).commit();
            FileWriter fileWriter = new FileWriter(externalDir);
            fileWriter.write(uuidCode);
            fileWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "getRandomUUIDHashCode error: " + e.getMessage());
        }

        return uuidCode;
    }

    /**
     * 读取文件中的数据
     */
    private static String readFileData(File externalDir) {
        String uuidData = "";
        if (externalDir.exists()) {
            try {
                FileReader fileReader = new FileReader(externalDir);
                char[] buffer = new char[1024];
                // Makes one read of up to 1024 chars, which is enough for the 16-char id; for an
                // empty file, read returns -1, new String throws, and the catch leaves an empty
                // result.
                int len = fileReader.read(buffer);
                uuidData = new String(buffer, 0, len);
                Log.d(TAG, "FileReader: " + uuidData);
            } catch (Exception e) {
                Log.e(TAG, "readFileData error: " + e.getMessage());
            }
        }

        return uuidData;
    }

    /**
     * 生成UUID
     */
    private static String generateUUIDHashCode() {
        // 首位1-9，后接补零到15位的UUID哈希值
        String first = String.valueOf((int) (Math.random() * 9 + 1));// 第一位有效数字，不从0开始(1-9)
        String uuidStr = UUID.randomUUID().toString();
        Log.d(TAG, "uuidStr: " + uuidStr);
        int hashCode = uuidStr.hashCode();
        // The absolute hash is zero-padded to 15 digits; for example, hash -12345 with first digit
        // 7 gives "7000000000012345". An int has at most 10 digits, so the result is 16 chars.
        String result = first + String.format("%015d", hashCode < 0 ? -hashCode : hashCode);
        Log.d(TAG, "generateUUIDHashCode : " + result);
        return result;
    }
}
