/*
 * Signs up to three optional request values. Non-empty ones go into a map, are sorted by name and
 * joined as name=value pairs separated by semicolons. HttpAesCrypto.cryptoHelper.apiSign then
 * signs the string with the given signer selector.
 */
package com.talrivex.http.security;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HttpSignUtils {

    /**
     * At least one of cid, uid or q must be non-empty, or getSignString receives an empty map and
     * its final substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getSign(@Nullable String cid, @Nullable String uid, @Nullable String q, @NonNull int signer) {
        Map<String, Object> argsInfo = new HashMap<>(8);
        if (!TextUtils.isEmpty(cid)) {
            argsInfo.put("cid", cid);
        }
        if (!TextUtils.isEmpty(uid)) {
            argsInfo.put("uid", uid);
        }
        if (!TextUtils.isEmpty(q)) {
            argsInfo.put("q", q);
        }
        String decodeStr = getSignStr(argsInfo);
        return HttpAesCrypto.cryptoHelper.apiSign(decodeStr, signer);
    }

    private static String getSignStr(Map<String, Object> args) {
        //先将参数以其参数名的字典序升序进行排序
        SortedMap<String, String> sortedParams = new TreeMap<>();
        for (Map.Entry<String, Object> p : args.entrySet()) {
            sortedParams.put(p.getKey(), p.getValue().toString());
        }
        return getSignString(sortedParams);
    }

    private static String getSignString(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();

        for (String s : params.keySet()) {
            // Empty values and the keys "sign" and "aid" are left out of the signed string.
            if (TextUtils.isEmpty(params.get(s)) || "sign".equals(s) || "aid".equals(s)) {
                continue;
            } else {
                String v = params.get(s);
                sb.append(s).append("=").append(v).append(";");
            }
        }
        // Drops the trailing semicolon. For example, cid="c1" and q="x" give "cid=c1;q=x;", which
        // becomes "cid=c1;q=x".
        return sb.substring(0, sb.length() - 1);
    }


}
