/*
 * Reports storage and memory sizes in bytes, using -1 when a value cannot be read or storage is
 * not mounted. External and internal storage go through StatFs helpers on the storage root or the
 * data partition. Total RAM is parsed from /proc/meminfo and free RAM comes from ActivityManager.
 * formatFileSize turns a byte count into a short text with binary units.
 */
package com.lorsalin.track.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

/**
 * 存储/内存容量(字节)
 */
public class FileSizeUtil {

    /**
     * Binary units, so 1 KB is 1024 bytes and 1 GB is 1073741824 bytes.
     */
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            // -1 when external storage is not mounted, the same value the StatFs helpers return on
            // failure.
            return -1;
        }
        return totalSize(Environment.getExternalStorageDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return -1;
        }
        return availableSize(Environment.getExternalStorageDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return totalSize(Environment.getDataDirectory());
    }

    public static long getAvailableInternalMemorySize() {
        return availableSize(Environment.getDataDirectory());
    }

    /**
     * @return sdcard可用空间(字节), 不可用时为-1
     */
    public static long getSDCardSpace() {
        return getAvailableExternalMemorySize();
    }

    /**
     * @return 运行内存总数(字节), 读取/proc/meminfo的MemTotal; 读不到时为-1
     */
    public static long getTotalMemorySize() {
        BufferedReader reader = null;
        try {
            // 8192 is the reader's buffer size in characters.
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // A line like "MemTotal:  3801452 kB" splits into ["MemTotal:", "3801452",
                    // "kB"]. parts[1] is in kB, so the result is 3801452 * 1024 = 3892686848
                    // bytes.
                    String[] parts = line.split("\\s+");
                    return Long.parseLong(parts[1]) * KB;
                }
            }
        } catch (Exception e) {
            // 读不到时返回-1
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when no MemTotal line exists or reading or parsing throws.
        return -1;
    }

    /**
     * @return 可用运行内存(字节)
     */
    public static long getAvailableMemory(Context context) {
        if (context == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills info in place, and availMem is in bytes.
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * @param size      字节数
     * @param isInteger true时不保留小数
     * @return 如"1.5GB", "512MB", "20KB", "100B"
     */
    public static String formatFileSize(long size, boolean isInteger) {
        // "#0.##" keeps up to two decimals and drops trailing zeros. 1600 bytes give "1.56KB", or
        // "2KB" when isInteger is true.
        DecimalFormat df = isInteger ? new DecimalFormat("#0") : new DecimalFormat("#0.##");
        // Negative input such as -1 falls in this branch and gives "-1B".
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        } else {
            return df.format((double) size / GB) + "GB";
        }
    }

    private static long totalSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Total bytes are the block count times the block size in long arithmetic. StatFs
            // failing on a bad path gives -1.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return -1;
        }
    }

    private static long availableSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // getAvailableBlocksLong counts only the blocks available to apps, so this can be less
            // than the raw free space.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return -1;
        }
    }
}
