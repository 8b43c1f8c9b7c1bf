/*
 * Wraps four native routines from the library loaded in the static block, feeding them a key taken
 * from ICryptoConfig on every call. Each public method converts the URL-safe Base64 key ('-' and
 * '_') back to the standard alphabet, decodes it and passes the bytes to a native call. encrypt
 * Base64-encodes the native output and turns it URL-safe. decrypt undoes those steps, passing a
 * different mode value. The public methods are synchronized on the instance, which is either the
 * shared one from getInstance or one made with the public constructor.
 */
package com.dortarix.safeboxlib;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoHelper {

    /**
     * Read on every call, and a null config makes each public method throw a RuntimeException.
     */
    private ICryptoConfig mConfig;
    public static final String API = "NetApi";

    /**
     * Created eagerly with no config, so its methods throw until getInstance has supplied one.
     */
    private static CryptoHelper instance = new CryptoHelper();

    private static final String TEA = "tea";

    @Deprecated
    public static synchronized CryptoHelper getInstance(ICryptoConfig config) {
        // Each call overwrites the shared config, so the last caller's config applies to every
        // holder of the shared instance.
        instance.mConfig = config;
        return instance;
    }

    private CryptoHelper() {
    }

    public CryptoHelper(ICryptoConfig config) {
        this.mConfig = config;
    }

    private static final String COFFEE = "coffee";


    /**
     * Throws without a config, and returns "" for an empty key or when the native call throws. The
     * result bytes become a String in the platform default charset, and httpType is passed through
     * as the native mode.
     */
    public synchronized String apiSign(String url, int httpType) {
        if (mConfig == null) {
            throw new RuntimeException("无配置，不加密");
        }
        String encodeKey = mConfig.getEncodeKey();
        if (TextUtils.isEmpty(encodeKey)) {
            return "";
        }

        try {
            // The key is stored in the URL-safe alphabet, so "ab-_" becomes "ab+/" here before the
            // standard decode.
            String newKey = encodeKey.replace('-', '+');
            newKey = newKey.replace('_', '/');
            byte[] privateKey = Base64.decode(newKey.getBytes(), Base64.NO_WRAP);
            byte[] signBytes = md5_crypt(url.getBytes(), httpType, privateKey);
            return (new String(signBytes));
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return "";
    }

    // 加密
    public synchronized String encrypt(String target) {
        if (mConfig == null) {
            throw new RuntimeException("无配置，不加密");
        }
        // Starts empty so that a failure inside the try still returns "" after the replacements
        // below.
        String resultStr = "";
        String encodeKey = mConfig.getEncodeKey();
        if (TextUtils.isEmpty(encodeKey)) {
            return "";
        }
        try {
            String newKey = encodeKey.replace('-', '+');
            newKey = newKey.replace('_', '/');
            byte[] privateKey = Base64.decode(newKey.getBytes(), Base64.NO_WRAP);
            byte[] retBytes = localAESWork(target.getBytes(), 2, privateKey);
            resultStr = new String(Base64.encode(retBytes, Base64.NO_WRAP));

        } catch (Exception gse) {

            gse.printStackTrace();
        }

        // Makes the output URL-safe, which decrypt's leading replacements reverse.
        return resultStr.replace('+', '-').replace('/', '_');
    }

    //解密
    public synchronized String decrypt(String target) {
        // A null target throws even before the config check.
        if (target == null) {
            throw new RuntimeException("target -- null");
        }
        if (mConfig == null) {
            throw new RuntimeException("无配置，不解密");
        }
        target = target.replace('-', '+');
        target = target.replace('_', '/');
        byte[] dataBytes = null;
        try {
            // Malformed Base64 throws here, is swallowed and leaves dataBytes null, so the method
            // returns "".
            dataBytes = Base64.decode(target.getBytes(), Base64.NO_WRAP);
        } catch (Exception ex) {

        }

        if (dataBytes == null)
            return "";

        String encodeKey = mConfig.getEncodeKey();
        if (TextUtils.isEmpty(encodeKey)) {
            return "";
        }
        String newKey = encodeKey.replace('-', '+');
        newKey = newKey.replace('_', '/');
        // Unlike encrypt, this key decode is outside the try, so a malformed key throws to the
        // caller.
        byte[] privateKey = Base64.decode(newKey.getBytes(), Base64.NO_WRAP);
        String resultString = "";
        try {
            byte[] retBytes = localAESWork(dataBytes, 3, privateKey);
            // StandardCharsets needs API 19, and below it the result stays "" even when the native
            // call succeeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                resultString = new String(retBytes, StandardCharsets.UTF_8);
            }

        } catch (Exception ex) {
        }
        return resultString;
    }

    @Deprecated
    public static native byte[] localConnectWork(byte[] target, byte[] privateKey);

    public static native byte[] localAESWork(byte[] target, int mode, byte[] privateKey);

    public static native byte[] localAESWork4Api(byte[] target, int mode);

    public static native byte[] md5_crypt(byte[] target, int mode, byte[] privateKey);

    static {
        // A load failure is only printed, so the class still loads and each native method throws
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("cryptoDD");
        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
    }

}
