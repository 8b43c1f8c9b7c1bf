/*
 * Turns a throwable's printed stack trace into one string in which every line ends with "\r\n",
 * for storing or showing crash details.
 */
package com.lorsalin.module.crash_module.data.utils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class ThrowableInfoUtils {
    private ThrowableInfoUtils() {
    }

    /**
     * 获取异常信息
     */
    public static String getThrowableStr(Throwable throwable) {
        // A null throwable gives an empty string instead of an exception.
        if (throwable == null) {
            return "";
        }

        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.flush();

        String error = mStringWriter.toString();

        // The trace is read back line by line so that each line break printStackTrace wrote
        // becomes "\r\n". For example, "A\nB\n" becomes "A\r\nB\r\n".
        LineNumberReader reader = new LineNumberReader(new StringReader(error));
        String line;
        StringBuffer buffer = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
