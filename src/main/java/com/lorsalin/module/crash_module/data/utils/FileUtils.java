/*
 * Reads a whole text file as UTF-8, line by line. It returns "" for a null, missing, directory or
 * unreadable file.
 */
package com.lorsalin.module.crash_module.data.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 文件读取
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * @return 文件的全部文字(UTF-8), 读取失败时为""
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings and '\n' is added back after each line. So "a\r\nb"
                // reads as "a\nb\n", and a file without a final newline gains one.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // The finally block below still closes the reader before this empty result is
            // returned.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }
}
