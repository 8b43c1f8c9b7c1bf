/*
 * Text helpers for logging: one indents JSON text with tabs according to bracket depth and breaks
 * lines after commas and brackets, and the other renders a throwable's stack trace into a string.
 */
package com.lorsalin.track.lib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    /**
     * 返回数据格式化
     */
    public static String responseFormat(String json) {
        StringBuffer formatJson = new StringBuffer();
        int level = 0;
        // Works character by character and does not track quotes, so brackets and commas inside
        // string values also start new lines.
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (level > 0) {
                // After a newline, the current depth in tabs is added before the next character.
                // For example {"a":1} becomes "{", a newline, a tab and "a":1, then a newline and
                // "}".
                if ('\n' == formatJson.charAt(formatJson.length() - 1)) {
                    formatJson.append(getLevelStr(level));
                }
            }
            switch (c) {
                case '{':
                case '[':
                    formatJson.append(c + "\n");
                    level++;
                    break;
                case ',':
                    formatJson.append(c + "\n");
                    break;
                case '}':
                case ']':
                    // A closing bracket goes on its own line, indented one level less than its
                    // contents.
                    formatJson.append("\n");
                    level--;
                    formatJson.append(getLevelStr(level));
                    formatJson.append(c);
                    break;
                default:
                    formatJson.append(c);
                    break;
            }
        }

        return formatJson.toString();
    }

    /**
     * 获取错误stack信息
     */
    public static String getStackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // Writes the trace into an in-memory buffer; the writer is closed in finally before
            // the buffer is read.
            tr.printStackTrace(pw);
        } catch (Exception e) {

        } finally {
            pw.close();
        }
        return sw.toString();
    }

    /**
     * Builds one tab per level; level 0 or below gives "".
     */
    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int i = 0; i < level; i++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }
}
