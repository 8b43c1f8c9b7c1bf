package com.almetix.commonrequestauthority;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the licence code and registration text (v1 client): AES with the MD5 of
 * the password as key, cipher text as upper-case hex.
 */
public class Crypto {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static SecretKeySpec keyOf(String password) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(password.getBytes(UTF8)), "AES");
	}

	/** @return hex cipher text, or null on failure */
	public static String Encrypt(String content, String password) {
		if (content == null || password == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(password));
			byte[] enc = cipher.doFinal(content.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(enc.length * 2);
			for (byte b : enc) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** @return plain text, or null when the text is not a cipher text of this password */
	public static String Decrypt(String content, String password) {
		if (content == null || password == null || content.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] enc = new byte[content.length() / 2];
			for (int i = 0; i < enc.length; i++) {
				enc[i] = (byte) Integer.parseInt(content.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyOf(password));
			return new String(cipher.doFinal(enc), UTF8);
		} catch (Exception e) {
			return null;
		}
	}
}
