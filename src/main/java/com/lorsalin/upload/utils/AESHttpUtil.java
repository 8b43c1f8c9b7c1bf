/*
 * Encrypts and decrypts strings with AES under a 16-byte key derived from a settable key string,
 * and turns the ciphertext into Base64 text with '+' and '/' replaced by '-' and '_'. The shared
 * instance from getInstance holds the key, so setKey changes the key for every later encrypt and
 * decrypt call on that instance. Each call builds a fresh Cipher, and decrypt recovers the text
 * only when it uses the same key string as the encrypt call. Any failure in either direction is
 * rethrown as a RuntimeException.
 */
package com.lorsalin.upload.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESHttpUtil {


    private static final String ALGORITHM = "AES/ECB/PKCS7Padding";
    /**
     * The key size in bits; initKey divides it by 8, so the key buffer is 16 bytes.
     */
    private static final int KEY_BIT_SIZE = 128;
    private static final Charset CHAR_SET = Charset.forName("utf-8");

    private static AESHttpUtil instance = new AESHttpUtil();

    private String key = "YOUR_AES_KEY";

    /**
     * 加密
     *
     * @param sourceText 原文
     * @return 密文
     */
    public  String encrypt(String sourceText) {
        try {
            // A null input is encrypted as the empty string, which with padding still yields one
            // full cipher block.
            if (sourceText == null) {
                sourceText = "";
            }

            final Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, initKey(key));
            byte[] ciphertext = cipher.doFinal(sourceText.getBytes(CHAR_SET));

            // The false argument turns off chunking, so the Base64 output has no line breaks.
            byte[] encodeBase64UrlSafe = Base64.encodeBase64(ciphertext, false);
            String encodeStr = new String(encodeBase64UrlSafe, CHAR_SET);

            // Only '+' and '/' are replaced, so any trailing '=' padding stays in the result.
            encodeStr = encodeStr.replace('+', '-').replace('/', '_');

            return encodeStr;
        } catch (Exception ex) {
            throw new RuntimeException("敏感数据加密错误", ex);
        }
    }

    /**
     * 解密
     *
     * @param ciphertext 密文
     * @return 原文
     */
    public  String decrypt(String ciphertext) {
        try {
            if (ciphertext == null) {
                ciphertext = "";
            }

            final Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, initKey(key));
            // This reverses the substitution done in encrypt, so the text is standard Base64 again
            // before it is decoded.
            ciphertext = ciphertext.replace('-', '+').replace('_', '/');
            byte[] decodeBase64 = Base64.decodeBase64(ciphertext.getBytes(CHAR_SET));
            byte[] decodeBase64AnodeText = cipher.doFinal(decodeBase64);

            String decodeStr = new String(decodeBase64AnodeText, CHAR_SET);

            return decodeStr;
        } catch (Exception ex) {
            throw new RuntimeException("敏感数据解密错误", ex);
        }
    }

    /**
     * Copies the first 16 UTF-8 bytes of the key and fills any remaining positions with zeros, so
     * a 5-byte key gives 5 key bytes followed by 11 zeros, and bytes after the 16th are dropped.
     */
    private SecretKeySpec initKey(String key) {
        byte[] bytes = key.getBytes(CHAR_SET);
        byte[] buff = new byte[KEY_BIT_SIZE / 8];
        for (int i = 0; i < buff.length; i++) {
            if (bytes.length > i) {
                buff[i] = bytes[i];
            } else {
                buff[i] = 0;
            }
        }
        return new SecretKeySpec(buff, "AES");
    }

    /**
     * A null key makes initKey throw on the next call, and that error reaches the caller wrapped
     * in RuntimeException.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public static AESHttpUtil getInstance() {
        return instance;
    }
}
