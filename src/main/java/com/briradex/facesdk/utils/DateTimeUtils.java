/*
 * Formats and parses date-time text with the three fixed patterns held by DateTimeType; each call
 * builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.briradex.facesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化：DateTimeUtils.Now.toString(DateTimeType.ALL) 得到当前时间字符串，
 * getDate 把这种字符串（或只有日期、只有时间的）解析回 Date。
 */
public class DateTimeUtils {

    public enum DateTimeType {
        /** yyyy-MM-dd HH:mm:ss */
        ALL("yyyy-MM-dd HH:mm:ss"),
        /** yyyy-MM-dd */
        DATE("yyyy-MM-dd"),
        /** HH:mm:ss */
        TIME("HH:mm:ss");

        final String pattern;

        DateTimeType(String pattern) {
            this.pattern = pattern;
        }
    }

    /** 当前时间 */
    public static class Now {
        private Now() {
        }

        public static String toString(DateTimeType type) {
            return format(new Date(), type);
        }
    }

    public static String format(Date date, DateTimeType type) {
        return new SimpleDateFormat(type.pattern, Locale.CHINA).format(date);
    }

    /**
     * 按 ALL、DATE、TIME 的顺序尝试解析，都不成功时返回 null。
     */
    public static Date getDate(String text) {
        if (text == null) {
            return null;
        }
        // Order matters: ALL is tried first because DATE would accept the date part of a full
        // timestamp and drop its time; since parse(String) may stop before the end of the text,
        // trailing characters after a matching prefix are ignored.
        for (DateTimeType type : DateTimeType.values()) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(type.pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
