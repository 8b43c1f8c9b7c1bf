/*
 * Converts strings to and from a compressed, text-safe form: UTF-8 bytes, then gzip, then Base64.
 * uncompress runs these steps in reverse. Null and empty strings pass through both methods
 * unchanged.
 */
package com.zuche.framework.netty.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串压缩: gzip后Base64(NO_WRAP), 与uncompress互逆
 */
public class ZipUtil {

    private static final Charset UTF8 = Charset.forName("utf-8");

    public static String compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(str.getBytes(UTF8));
        } finally {
            // Closing finishes the gzip stream and writes its trailer, so out is read only after
            // this.
            gzip.close();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        // Input that is not valid Base64 throws IllegalArgumentException here. Bytes that are not
        // gzip data make the GZIPInputStream constructor throw IOException.
        byte[] data = Base64.decode(str, Base64.NO_WRAP);
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            // Copies in 1 KB chunks until read returns -1 at the end of the gzip data.
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            gzip.close();
        }
        // Decoded as UTF-8, the same charset compress encodes with.
        return new String(out.toByteArray(), UTF8);
    }
}
