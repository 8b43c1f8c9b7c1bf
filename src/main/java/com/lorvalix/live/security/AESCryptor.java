package com.lorvalix.live.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptor {

    private static final Charset CHAR_SET = Charset.forName("utf-8");

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding"; // transformation of the algorithm

    private static final int KEY_BIT_SIZE = 128; // size of the key

    private Cipher cipher;

    private SecretKeySpec skeySpec;

    private String key = "YOUR_AES_KEY";

    public AESCryptor() {
        init();
    }

    public AESCryptor(String key) {
        this.key = key;
        init();
    }

    /**
     * init will try to initiate {@link AESCryptor#cipher} and {@link AESCryptor#skeySpec}
     * fields used to encrypt and decrypt data.
     */
    private void init() {

        // convert the key to bytes with UTF-8 charset
        final byte[] keyBytes = key.getBytes(CHAR_SET);

        try {
            // initialize the SecretKeySpec given the key, zero-padded or truncated to 16 bytes
            byte[] keyBytesResize = new byte[KEY_BIT_SIZE / 8];
            for (int i = 0; i < keyBytesResize.length; i++) {
                if (keyBytes.length > i) {
                    keyBytesResize[i] = keyBytes[i];
                } else {
                    keyBytesResize[i] = 0;
                }
            }
            skeySpec = new SecretKeySpec(keyBytesResize, "AES");

            // Instantiate the cipher
            cipher = Cipher.getInstance(ALGORITHM);

        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        } catch (NoSuchPaddingException nspe) {
            nspe.printStackTrace();
        }
    }

    /**
     * encrypt will encrypt with AES the input string.
     */
    public String encrypt(final String encData) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            String encryptedString = Base64.encodeToString(cipher.doFinal(encData.getBytes("UTF-8")), Base64.NO_WRAP);
            encryptedString = encryptedString.replace('+', '-').replace('/', '_');
            return encryptedString;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getCause());
        }
    }

    /**
     * decrypt will decrypt the input string with AES
     */
    public String decrypt(final String encData) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            final String encrypted = encData.replace('-', '+').replace('_', '/');
            final byte[] bytes = Base64.decode(encrypted, Base64.NO_WRAP);
            final byte[] res = cipher.doFinal(bytes);
            return new String(res, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getCause());
        }
    }
}
