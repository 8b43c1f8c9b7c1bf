/*
 * Formats the current time to milliseconds, and gives an elapsed time in milliseconds as text.
 */
package com.lorsalin.track.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * @return 当前时间, 格式yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurrentDate() {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, between threads.
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * @return 两个时间点之间的毫秒数(字符串); 开始时间未设置(<=0)或晚于结束时间时返回"0"
     */
    public static String getRunningTimeMill(long startTime, long endTime) {
        if (startTime <= 0 || endTime < startTime) {
            return "0";
        }
        // For example, start 1000 and end 1500 give "500".
        return String.valueOf(endTime - startTime);
    }
}
