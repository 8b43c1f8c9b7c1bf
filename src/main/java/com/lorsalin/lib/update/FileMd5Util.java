/*
 * Computes a file's MD5 digest as an uppercase hexadecimal string. It memory-maps the file in
 * chunks of at most 500 MiB and feeds each chunk to a MessageDigest, then byteToChars and
 * intToChart turn each digest byte into two hex characters. Errors during hashing are logged and
 * an empty string is returned; a missing file instead surfaces as FileNotFoundException from the
 * stream constructor.
 */
package com.lorsalin.lib.update;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileMd5Util {

    public static String getMd5ByFile(File file) throws FileNotFoundException {
        FileInputStream fileInputStream = new FileInputStream(file);

        StringBuffer sBuilder = new StringBuffer();
        try {
            FileChannel ch = fileInputStream.getChannel();
            long start = 0;
            long totalLon = file.length();
            long once = 500 * 1024 * 1024;
            long yu = totalLon % once;
            MappedByteBuffer byteBuffer = null;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // An empty file skips the loop and yields the digest of no input.
            while (start < totalLon) {
                // Only the final chunk can be shorter than once, and then its length equals the
                // remainder yu: 1,100,000,000 bytes map as 524,288,000 twice, then 51,424,000.
                if (once > (totalLon - start)) {
                    byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, start, yu);
                    start += yu;
                } else {
                    byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, start, once);
                    start += once;
                }
                md5.update(byteBuffer);

            }
            byte[] bytes = md5.digest();

            for (int i = 0; i < bytes.length; i++) {
                char[] chars = byteToChars(bytes[i]);
                sBuilder.append(chars);
            }

        } catch (Exception e) {
            Log.e("lkwebkit","",e);
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Log.e("lkwebkit","",e);
            }
        }

        return sBuilder.toString();
    }

    private static char[] byteToChars(byte b) {
        char[] chars = new char[2];
        // Masking before shifting keeps the sign-extended byte in 0..15: (byte)0xC3 gives 12 and
        // then 3, i.e. "C3".
        int i = (b & 0xf0) >> 4;

        chars[0] = intToChart(i);
        i = b & 0xf;

        chars[1] = intToChart(i);
        return chars;
    }

    private static char intToChart(int i) {
        char res;
        if (i < 0 || i > 15) {
            res = ' ';
        } else {
            if (i < 10)
                res = (char) ('0' + i);
            else
                res = (char) ('A' + i - 10);
        }
        return res;
    }
}
