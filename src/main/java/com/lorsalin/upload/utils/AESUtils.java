/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, returning Base64 text
 * without line breaks. Keys must first go through encoderKey, which turns any passphrase into its
 * MD5 digest in Base64; keySpec decodes that back into raw key bytes for each cipher call, so
 * encrypt and decrypt need the encoded form, not the passphrase.
 */
package com.lorsalin.upload.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地缓存消息的AES加解密(AES/ECB/PKCS5Padding, 同一明文得到同一密文, 可用作查询条件).
 * 秘钥先经encoderKey转成16字节的AES秘钥(MD5), 以Base64保存.
 */
public class AESUtils {

    private static final Charset CHAR_SET = Charset.forName("utf-8");
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * @param key 原始秘钥
     * @return 供encrypt/decrypt使用的秘钥(MD5后的16字节, Base64)
     */
    public static String encoderKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 output is always 16 bytes, so a passphrase of any length gives an AES-128 key,
            // and the same passphrase always gives the same key.
            byte[] bytes = digest.digest(key.getBytes(CHAR_SET));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("encoderKey error", e);
        }
    }

    /**
     * Null content returns null, and any cipher or key failure is rethrown unchecked. With ECB and
     * no IV, equal plaintexts under one key give equal ciphertexts.
     */
    public static String encrypt(String encodedKey, String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(encodedKey));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(CHAR_SET)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("encrypt error", e);
        }
    }

    /**
     * @return 明文, 解密失败时返回null
     */
    public static String decrypt(String encodedKey, String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(encodedKey));
            // Text that is not valid Base64, or that was made with another key, fails in decode or
            // doFinal and ends in the catch, so the caller gets null instead of an exception,
            // unlike encrypt.
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), CHAR_SET);
        } catch (Exception e) {
            // 无效数据(非本秘钥加密)返回null
            LogUtil.e("AESUtils", "decrypt error: " + e.getMessage());
            return null;
        }
    }

    private static SecretKeySpec keySpec(String encodedKey) {
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }
}
