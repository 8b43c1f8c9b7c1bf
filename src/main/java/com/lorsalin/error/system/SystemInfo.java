/*
 * Builds short text summaries of external storage, internal storage and runtime memory for device
 * reports, using byte counts from FileSizeUtil. Each of the three public getters follows the same
 * three cases: an empty string when the total is not positive, only the formatted total when the
 * available count is not positive, and otherwise the formatted available amount followed by its
 * share of the total from getPercent.
 */
package com.lorsalin.error.system;

import android.content.Context;

import com.lorsalin.track.base.utils.FileSizeUtil;

import java.text.NumberFormat;

/**
 * 采集设备信息
 */
public class SystemInfo {

    /**
     * 获取sdcard 存储状态
     */
    public static String getSdCardSize() {
        //sdcard容量大小
        String sdcard = "";

        //判断sdcard是否存在
        if (!FileSizeUtil.externalMemoryAvailable()) {
            // Without external storage no sizes are queried, and the result stays empty.
            return sdcard;
        }

        //获取sdcard的总容量大小
        long allCount = FileSizeUtil.getTotalExternalMemorySize();

        //获取可用sdcard容量
        long allavailCount = FileSizeUtil.getAvailableExternalMemorySize();

        //判断总容量大小是否为0
        if (allCount <= 0) {
            return sdcard;
        }

        //判断可用容量是否为0
        if (allavailCount <= 0) {
            // Only this fallback branch guards the formatting with a try; a failure here returns
            // the still-empty string.
            try {
                //这里我们只使用总的容量
                sdcard = FileSizeUtil.formatFileSize(allCount, false);
            } catch (Exception e) {
                e.printStackTrace();
                return sdcard;
            }
            return sdcard;
        }

        //获取可用容量
        String available = FileSizeUtil.formatFileSize(allavailCount, false);

        //获取可用容量所占的百分比
        String count = getPercent(allavailCount, allCount);

        // The percentage follows the size with no separator; with 50 of 200 units available, the
        // suffix is "(25%)".
        sdcard = available + count;

        return sdcard;
    }

    /**
     * 获取磁盘空间大小
     */
    public static String getStorageSpace() {
        String storage = "";

        //获取磁盘空间总数量
        long allCount = FileSizeUtil.getTotalInternalMemorySize();

        //获取可用磁盘空间数量
        long availableCount = FileSizeUtil.getAvailableInternalMemorySize();

        //判断总容量是否为0
        if (allCount <= 0) {
            return storage;
        }

        // Same fallback as the sdcard case: a non-positive available count reports just the total.
        if (availableCount <= 0) {
            try {
                //这里只是用总共的容量
                storage = FileSizeUtil.formatFileSize(allCount, false);
            } catch (Exception e) {
                e.printStackTrace();
                return storage;
            }
            return storage;
        }

        //获取可用容量
        String available = FileSizeUtil.formatFileSize(availableCount, false);

        //获取可用容量所占的百分比
        String count = getPercent(availableCount, allCount);

        storage = available + count;

        return storage;
    }

    /**
     * 获取运行时空间大小
     */
    public static String getMemorySpace(Context context) {
        String memory = "";

        //运行内存总数
        long allCount = FileSizeUtil.getTotalMemorySize();

        //运行内存可用数量
        long availableCount = FileSizeUtil.getAvailableMemory(context);

        //判断总容量是否为0
        if (allCount <= 0) {
            return memory;
        }

        if (availableCount <= 0) {
            try {
                //这里只使用运行内存的总数大小
                memory = FileSizeUtil.formatFileSize(allCount, false);
            } catch (Exception e) {
                e.printStackTrace();
                return memory;
            }
            return memory;
        }

        //可用的容量
        String available = FileSizeUtil.formatFileSize(availableCount, false);

        //获取可用容量所占的百分比
        String count = getPercent(availableCount, allCount);

        memory = available + count;

        return memory;
    }

    /**
     * 获取系统设置信息
     */
    public static void getSystemInfo(Context context) {
    }

    /**
     * 获取可用容量和总容量的百分比
     */
    private static String getPercent(Long available, Long allCounts) {
        // The long arguments reach these Long parameters by autoboxing. Null, zero or negative on
        // either side gives an empty string, which also keeps the division below from dividing by
        // zero.
        if (available == null || allCounts == null || available <= 0 || allCounts <= 0) {
            return "";
        }

        //创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance();

        //设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);

        //计算百分比
        String result = numberFormat.format((float) available / (float) allCounts * 100);

        // The ratio is computed in float and formatted with at most two fraction digits in the
        // default locale: 1 of 3 gives 33.333…, which becomes "(33.33%)" where the decimal mark is
        // a dot.
        return "(" + result + "%)";
    }

}
