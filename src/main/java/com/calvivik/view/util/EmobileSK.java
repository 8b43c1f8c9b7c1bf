/*
 * Encryption and decryption derive the same key and IV from the passphrase, so text decrypts only
 * with the passphrase that encrypted it; a null passphrase counts as "". Encryption returns null
 * on null input or a cipher error. Decryption returns null on null or empty input, bad Base64, or
 * any cipher failure.
 */
package com.calvivik.view.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据（cookie、账号列表、公司列表、密码）的加解密：AES/CBC，密钥由口令的 SHA-256 导出，
 * 结果为 Base64（不换行）。解密失败返回 null。
 */
public class EmobileSK {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * The 32-byte SHA-256 digest is split: bytes 0–15 become the AES-128 key and bytes 16–31 the
	 * IV, so one passphrase always yields the same pair.
	 */
	private static byte[][] keyAndIv(String pass) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest((pass == null ? "" : pass).getBytes("UTF-8"));
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(digest, 0, key, 0, 16);
		System.arraycopy(digest, 16, iv, 0, 16);
		return new byte[][] { key, iv };
	}

	public static String encryptEmobileSK(String pass, String content) {
		if (content == null) {
			return null;
		}
		try {
			byte[][] ki = keyAndIv(pass);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ki[0], "AES"), new IvParameterSpec(ki[1]));
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptEmobileSK(String pass, String content) {
		if (content == null || content.length() == 0) {
			return null;
		}
		try {
			byte[][] ki = keyAndIv(pass);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ki[0], "AES"), new IvParameterSpec(ki[1]));
			// Trimmed before Base64 decoding, so surrounding whitespace or a trailing newline is
			// accepted.
			return new String(cipher.doFinal(Base64.decode(content.trim(), Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
