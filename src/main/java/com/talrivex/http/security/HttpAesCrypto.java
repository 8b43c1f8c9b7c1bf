/*
 * One shared CryptoHelper serves every call, and its config hands back the current sSignKey
 * whenever the helper asks, so setSignKey has to run before encryption can succeed and a later
 * call switches the key for all callers. encrypt turns any empty result into an exception, while
 * decrypt returns whatever it could recover.
 */
package com.talrivex.http.security;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortarix.safeboxlib.CryptoHelper;
import com.dortarix.safeboxlib.ICryptoConfig;

/**
 * 网关请求的加解密与签名: 请求参数加密为q, 返回中的content(或整个返回)为加密串.
 * 秘钥由setSignKey设置(EnvConfig.apiGateway的密钥); 加解密/签名由CryptoHelper完成,
 * 没有native库时用同一秘钥在Java中完成(见lchttp的HttpAesCrypto).
 */
public class HttpAesCrypto {

    private static final String TAG = "HttpAesCrypto";

    private static String sSignKey;

    public static final CryptoHelper cryptoHelper =
            new com.lorsalin.base.lchttp.util.HttpAesCrypto.JavaFallbackCryptoHelper(new ICryptoConfig() {
                @Override
                public String getEncodeKey() {
                    return sSignKey;
                }

                @Override
                public void onShitHappened(Exception ex, String msg) {
                    Log.w(TAG, msg, ex);
                }
            });

    public static void setSignKey(String signKey) {
        sSignKey = signKey;
    }

    /**
     * @throws EncryptionAndSignException 无秘钥或加密失败
     */
    public static String encrypt(String content) {
        // Null input becomes an empty result and so throws like a failed encryption.
        String result = content == null ? "" : cryptoHelper.encrypt(content);
        if (TextUtils.isEmpty(result)) {
            throw new EncryptionAndSignException(EncryptionAndSignException.ENCRYPT_EXCEPTION_CODE,
                    EncryptionAndSignException.ENCRYPT_EXCEPTION_MSG, new IllegalStateException("no key or encrypt failed"));
        }
        return result;
    }

    /**
     * 解密网关返回: 整个返回为加密串时整体解密; 为json时解密其中的content.
     * 无秘钥或解密失败时不抛异常: 整体解密失败返回"", content解密失败时原样保留
     */
    public static String decrypt(String content) {
        return decrypt(content, true);
    }

    /**
     * @param isNeedParseParam true: content为网关返回的json, 解密其中加密的content字段后返回整个json;
     *                         false: content整个为加密串
     */
    public static String decrypt(String content, boolean isNeedParseParam) {
        if (content == null) {
            return null;
        }
        String text = content.trim();
        // Text not starting with { or [ is treated as ciphertext; with parsing on, its plaintext
        // then runs through the JSON steps below, so an encrypted body whose inner content is also
        // encrypted gets both layers decrypted.
        if (!isNeedParseParam || (!text.startsWith("{") && !text.startsWith("["))) {
            String plain = cryptoHelper.decrypt(text);
            if (!isNeedParseParam || TextUtils.isEmpty(plain)) {
                return plain;
            }
            text = plain.trim();
        }
        // Arrays and other non-object text come back trimmed but otherwise unchanged.
        if (!text.startsWith("{")) {
            return text;
        }
        JSONObject object = JSON.parseObject(text);
        Object data = object.get("content");
        if (data instanceof String) {
            String str = ((String) data).trim();
            // Content already looking like JSON or a quoted string is taken as plain and kept.
            if (!str.isEmpty() && !str.startsWith("{") && !str.startsWith("[") && !str.startsWith("\"")) {
                String plain = cryptoHelper.decrypt(str);
                if (!TextUtils.isEmpty(plain)) {
                    // The plaintext is parsed, so content ends up nested as JSON in the output,
                    // not as a string.
                    object.put("content", JSON.parse(plain));
                }
            }
        }
        return object.toJSONString();
    }
}
