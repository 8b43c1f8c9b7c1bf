/*
 * Computes an MD5 digest of salt followed by value, returned as 32 lowercase hex chars, with the
 * one-argument form using the class's fixed salt.
 */
package com.talrivex.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    private static final String salt = "YOUR_AUTH_SALT";

    /***
     * 添加salt的md5
     *
     * @param salt
     * @param value
     * @return
     */
    public static String md5(String salt, String value) {
        String ret = "";
        // Null or empty values return "" without hashing; the salt is not checked, and a null salt
        // is concatenated as the text "null".
        if (TextUtils.isEmpty(value)) {
            return ret;
        }

        try {
            String input = salt + value;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md.digest(input.getBytes());
            for (byte aByte : bytes) {
                // Masking with 0xFF makes the byte unsigned, and single digits are padded; for
                // example, byte 10 gives "a" then "0a", and byte -1 gives "ff".
                String str = Integer.toHexString(aByte & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }

                ret += str;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String md5(String value) {
        return md5(salt, value);
    }
}
