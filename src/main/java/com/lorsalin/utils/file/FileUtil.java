/*
 * Returns the app cache directory as a path that always ends with a separator, preferring the
 * external-storage cache when storage is mounted.
 */
package com.lorsalin.utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtil {

    /**
     * 应用的缓存目录(优先外部存储上的应用缓存目录), 以"/"结尾
     */
    public static String getCachePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can be null even when storage is mounted, so the internal cache is
        // the fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        // Example: "/data/cache" becomes "/data/cache/", so callers can append a file name
        // directly.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
