/*
 * Shared public static strings: a folder path built at class load from the external storage root,
 * and three cache key names.
 */
package com.lorvalix.live.util;

import android.os.Environment;

public class Constant {
    public static String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/faceapp";
    public static String cacheImage = "livenessDemo_image"; //图片缓存
    public static String cacheText = "livenessDemo_text"; //文本缓存
    public static String cacheCampareImage = "livenessDemo_campareimage";//第二张比对图片缓存
}
