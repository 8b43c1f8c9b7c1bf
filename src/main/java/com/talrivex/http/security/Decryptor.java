/*
 * Static pass-through that forwards content and flag unchanged to HttpAesCrypto.decrypt.
 */
package com.talrivex.http.security;

public class Decryptor {

    public static String decrypt(String content, boolean isNeedParseParam) throws Exception {
        return HttpAesCrypto.decrypt(content, isNeedParseParam);
    }
}
