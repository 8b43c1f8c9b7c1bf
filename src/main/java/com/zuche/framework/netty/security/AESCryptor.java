/*
 * Process-wide AES cipher holding one current key in a lazily created single instance. setKey
 * replaces the key for all later encrypt and decrypt calls. Each call builds its own Cipher, so
 * calls share only the key. decrypt undoes encrypt under the same key, including the Base64
 * character swap.
 */
package com.zuche.framework.netty.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 监控通道消息的AES加解密(AES/ECB/PKCS5Padding, 秘钥按UTF-8补零或截断为16字节, 结果为URL安全的Base64).
 * 秘钥由setKey设置; 未设置时为占位值, 与监控SDK其它类相同.
 */
public class AESCryptor {

    private static final Charset CHAR_SET = Charset.forName("utf-8");
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final int KEY_BIT_SIZE = 128;

    /**
     * Must be volatile for the double-checked getInstance, so another thread cannot see the
     * reference before construction completes.
     */
    private static volatile AESCryptor instance;

    private volatile SecretKeySpec skeySpec;

    /**
     * A key is set in the constructor, so encrypt and decrypt work even before setKey is called.
     */
    private AESCryptor() {
        setKey("YOUR_AES_KEY");
    }

    public static AESCryptor getInstance() {
        if (instance == null) {
            synchronized (AESCryptor.class) {
                if (instance == null) {
                    instance = new AESCryptor();
                }
            }
        }
        return instance;
    }

    public void setKey(String key) {
        byte[] keyBytes = key.getBytes(CHAR_SET);
        // Example: a 10-byte key fills indexes 0 to 9 and leaves 10 to 15 at zero. A 20-byte key
        // loses its last 4 bytes. A null key throws at getBytes.
        byte[] keyBytesResize = new byte[KEY_BIT_SIZE / 8];
        for (int i = 0; i < keyBytesResize.length; i++) {
            keyBytesResize[i] = keyBytes.length > i ? keyBytes[i] : 0;
        }
        // The key is replaced in a single assignment to the volatile field, so each call uses
        // either the old key or the new one.
        skeySpec = new SecretKeySpec(keyBytesResize, "AES");
    }

    public String encrypt(String encData) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            String encrypted = Base64.encodeToString(cipher.doFinal(encData.getBytes(CHAR_SET)), Base64.NO_WRAP);
            // Padding '=' characters are left as they are. decrypt maps '-' and '_' back before
            // decoding.
            return encrypted.replace('+', '-').replace('/', '_');
        } catch (Exception ex) {
            // Any cipher or Base64 failure becomes unchecked, so callers such as MessageDecoder
            // receive a RuntimeException wrapping it.
            throw new RuntimeException(ex);
        }
    }

    public String decrypt(String decData) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] data = Base64.decode(decData.replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
            return new String(cipher.doFinal(data), CHAR_SET);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
