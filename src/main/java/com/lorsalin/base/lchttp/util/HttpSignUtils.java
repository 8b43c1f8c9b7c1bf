/*
 * Builds the request signature: the non-empty cid, uid and q values are sorted by key, joined as
 * key=value pairs and handed to HttpAesCrypto's cryptoHelper.apiSign with the given sign type.
 */
package com.lorsalin.base.lchttp.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HttpSignUtils {

    private static String getSignStr(Map<String, Object> map) {
        SortedMap<String, String> treeMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue().toString());
        }
        return getSignString(treeMap);
    }

    /**
     * 签名
     */
    public static String getSign(@Nullable String cid, @Nullable String uid, @Nullable String q, @NonNull int signType) {
        Map<String, Object> keyValue = new HashMap<>(8);
        if (!TextUtils.isEmpty(cid)) keyValue.put("cid", cid);
        if (!TextUtils.isEmpty(uid)) keyValue.put("uid", uid);
        if (!TextUtils.isEmpty(q)) keyValue.put("q", q);
        //转化为字符串
        String signStr = getSignStr(keyValue);
        return HttpAesCrypto.cryptoHelper.apiSign(signStr, signType);
    }

    /**
     * Keys come out in alphabetical order, empty values and the keys sign and aid are skipped, and
     * the trailing separator is cut off. Example: cid=7, uid=9 and q=x give cid=7;q=x;uid=9.
     */
    private static String getSignString(SortedMap<String, String> treeMap) {
        StringBuilder sb = new StringBuilder();
        for (String k : treeMap.keySet()) {
            if (!TextUtils.isEmpty(treeMap.get(k)) && !"sign".equals(k) && !"aid".equals(k)) {
                String v = treeMap.get(k);
                sb.append(k).append("=").append(v).append(";");
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

}
