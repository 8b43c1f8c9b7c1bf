package com.almetix.commonrequestauthority;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5/7 padding, as on iOS) for the licence file and the registration messages.
 * The key is the MD5 of the key text (16 bytes). Cipher text travels as Base64 text.
 */
public class IOSAES {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static SecretKeySpec keyOf(String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		return new SecretKeySpec(k, "AES");
	}

	/**
	 * @param flags android.util.Base64 flags for the output text (0: default)
	 * @return the cipher text as Base64 bytes (UTF-8), or null on failure
	 */
	public static byte[] encrypt(String content, String key, int flags) {
		if (content == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
			byte[] enc = cipher.doFinal(content.getBytes(UTF8));
			return android.util.Base64.encode(enc, flags);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param flags android.util.Base64 flags of the input text (0: default)
	 * @return the plain text, or null when the text is not a cipher text of this key
	 */
	public static String decrypt(String content, String key, int flags) {
		if (content == null || key == null) {
			return null;
		}
		try {
			byte[] enc = android.util.Base64.decode(content.trim(), flags);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
			return new String(cipher.doFinal(enc), UTF8);
		} catch (Exception e) {
			return null;
		}
	}
}
