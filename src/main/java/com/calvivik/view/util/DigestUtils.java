/*
 * Both methods hash the UTF-8 bytes of the text, with null treated as "". Each digest byte becomes
 * two lowercase hex digits: 40 characters for SHA-1 and 32 for MD5.
 */
package com.calvivik.view.util;

import java.security.MessageDigest;

/**
 * 摘要工具：SHA-1 / MD5 的十六进制小写字符串。
 */
public class DigestUtils {

	public static String shaHex(String data) {
		return hex("SHA-1", data);
	}

	public static String md5Hex(String data) {
		return hex("MD5", data);
	}

	private static String hex(String algorithm, String data) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest((data == null ? "" : data).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
