/*
 * Encrypts, decrypts and signs request data with the key set through setSignKey. It delegates to
 * CryptoHelper and, when the native library can't be linked, does the same work in Java. The key
 * is held statically and read through the config on every fallback call. On that path, setSignKey
 * must run before any encrypt, decrypt or sign call or those calls return "", and a later
 * setSignKey changes the key from then on. Every fallback failure is reported through the config
 * callback and yields an empty string rather than an exception.
 */
package com.lorsalin.base.lchttp.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dortarix.safeboxlib.CryptoHelper;
import com.dortarix.safeboxlib.ICryptoConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加解密与签名.
 * 秘钥由setSignKey设置(网关秘钥, URL安全的Base64); 加密结果同样为URL安全的Base64.
 * 加解密和签名交给safeboxlib的CryptoHelper(native库cryptoDD); 没有该native库时, 用同一把秘钥在Java中
 * 做AES(AES/ECB/PKCS5Padding)和签名(HmacMD5, 十六进制小写).
 */
public class HttpAesCrypto {

    /**
     * Process-wide key in URL-safe Base64 text, read lazily through getEncodeKey.
     */
    private static String sSignKey;

    /**
     * A single shared helper; its overridden methods are synchronized, so concurrent callers take
     * turns.
     */
    public static final CryptoHelper cryptoHelper = new JavaFallbackCryptoHelper(new ICryptoConfig() {
        @Override
        public String getEncodeKey() {
            return sSignKey;
        }

        @Override
        public void onShitHappened(Exception ex, String msg) {
            HttpLog.d(msg + " " + ex);
        }
    });

    public static void setSignKey(String signKey) {
        sSignKey = signKey;
    }

    public static String getSignKey() {
        return sSignKey;
    }

    /**
     * @return 加密后的字符串, 无秘钥或加密失败时返回""
     */
    public static String encrypt(String content) {
        // Null input gives "" without reaching the helper; the same holds for decrypt below.
        if (content == null) {
            return "";
        }
        return cryptoHelper.encrypt(content);
    }

    /**
     * @return 解密后的字符串, 无秘钥或解密失败时返回""
     */
    public static String decrypt(String content) {
        if (content == null) {
            return "";
        }
        return cryptoHelper.decrypt(content);
    }

    /**
     * native库不可用时在Java中完成同样的工作
     */
    public static class JavaFallbackCryptoHelper extends CryptoHelper {
        private final ICryptoConfig config;

        public JavaFallbackCryptoHelper(ICryptoConfig config) {
            super(config);
            this.config = config;
        }

        @Override
        public synchronized String apiSign(String url, int httpType) {
            // The native call is tried on every invocation, and UnsatisfiedLinkError is the signal
            // to take the Java path.
            try {
                return super.apiSign(url, httpType);
            } catch (UnsatisfiedLinkError error) {
                // HMAC accepts any non-empty key length, so keyBytes is enough here, unlike the
                // 16/24/32-byte check used for AES.
                byte[] key = keyBytes(config.getEncodeKey());
                if (key == null) {
                    return "";
                }
                try {
                    Mac mac = Mac.getInstance("HmacMD5");
                    mac.init(new SecretKeySpec(key, "HmacMD5"));
                    // The MAC covers httpType's decimal digits followed by the URL bytes. For
                    // example, httpType 1 and url "/a" sign the bytes of "1/a".
                    mac.update(String.valueOf(httpType).getBytes(StandardCharsets.UTF_8));
                    byte[] sign = mac.doFinal(url.getBytes(StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    for (byte b : sign) {
                        // Masking with 0xff stops negative bytes from sign-extending. Each byte
                        // becomes two lowercase hex digits, so the 16-byte MD5 MAC gives 32
                        // characters.
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                } catch (Exception e) {
                    config.onShitHappened(e, "apiSign");
                    return "";
                }
            }
        }

        @Override
        public synchronized String encrypt(String target) {
            try {
                return super.encrypt(target);
            } catch (UnsatisfiedLinkError error) {
                byte[] key = aesKey(config.getEncodeKey());
                if (key == null) {
                    return "";
                }
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                    byte[] ret = cipher.doFinal(target.getBytes(StandardCharsets.UTF_8));
                    String result = new String(Base64.encode(ret, Base64.NO_WRAP));
                    // Converts standard Base64 into the URL-safe alphabet; the '=' padding is
                    // kept.
                    return result.replace('+', '-').replace('/', '_');
                } catch (Exception e) {
                    config.onShitHappened(e, "encrypt");
                    return "";
                }
            }
        }

        @Override
        public synchronized String decrypt(String target) {
            try {
                return super.decrypt(target);
            } catch (UnsatisfiedLinkError error) {
                byte[] key = aesKey(config.getEncodeKey());
                if (key == null) {
                    return "";
                }
                try {
                    // Reverses encrypt's alphabet change, and trimming drops stray whitespace
                    // around the text.
                    String data = target.trim().replace('-', '+').replace('_', '/');
                    // getBytes() without a charset is fine here because Base64 text is plain
                    // ASCII.
                    byte[] bytes = Base64.decode(data.getBytes(), Base64.NO_WRAP);
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                    // A wrong key or damaged text makes doFinal throw, which lands in the catch
                    // and gives an empty result.
                    return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    config.onShitHappened(e, "decrypt");
                    return "";
                }
            }
        }

        private static byte[] keyBytes(String encodeKey) {
            if (TextUtils.isEmpty(encodeKey)) {
                return null;
            }
            try {
                // The key text uses the URL-safe alphabet, so it is mapped back before decoding.
                String newKey = encodeKey.replace('-', '+').replace('_', '/');
                byte[] key = Base64.decode(newKey.getBytes(), Base64.NO_WRAP);
                // An empty decode counts as no key, the same as bad Base64 caught below.
                return key.length == 0 ? null : key;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * AES秘钥须为16/24/32字节, 其它长度不能加解密
         */
        private static byte[] aesKey(String encodeKey) {
            byte[] key = keyBytes(encodeKey);
            // For example, a 24-character key ending in "==" decodes to 16 bytes and gives
            // AES-128, while a 20-byte key is refused.
            if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
                return null;
            }
            return key;
        }
    }
}
