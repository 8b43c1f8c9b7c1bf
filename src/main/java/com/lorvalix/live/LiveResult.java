/*
 * Holds the outcome of a liveness check: a status code, a message, a delta string and the captured
 * images keyed by name. The getters look up fixed keys, and byte2Bitmap decodes one image.
 */
package com.lorvalix.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.Map;

/**
 * 返回结果
 */

public class LiveResult implements Serializable {

    public int code;

    public String msg;

    /**
     * 活体检测的图片，key 如 image_best、image_env、image_action1 等
     */
    public Map<String, byte[]> images;

    public String delta;

    public static final String TAG = "LiveResult";

    public static final int RESULT_CODE_OK = R.string.lc_live_verify_success;

    public byte[] getBestImage() {
        return getImage("image_best");
    }

    public byte[] getEnvImage() {
        return getImage("image_env");
    }

    public byte[] getAction1Image() {
        return getImage("image_action1");
    }

    public byte[] getAction2Image() {
        return getImage("image_action2");
    }

    public byte[] getAction3Image() {
        return getImage("image_action3");
    }

    /**
     * 按key获取活体检测的图片，没有时返回null
     */
    public byte[] getImage(String key) {
        // Returns null both when no images map is set and when the key is absent.
        if (images != null && images.containsKey(key)) {
            return images.get(key);
        }
        return null;
    }

    public static Bitmap byte2Bitmap(byte[] image) {
        // The array must be non-null because its length is read, and bytes that do not decode as
        // an image give null.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
