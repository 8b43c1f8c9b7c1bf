/*
 * Merges JSON text fragments into one ordered object with fastjson. Fragments that are not objects
 * are kept as plain values under indexed keys.
 */
package com.lorsalin.track.base.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * json工具
 */
public class JsonUtils {

    /**
     * 把多个json对象串合并为一个json对象串, 后面的同名字段覆盖前面的; 空串跳过.
     * 不是json对象的串以"property_序号"为key放入.
     *
     * @return 合并后的json串, 没有任何内容时返回"{}"
     */
    public static String merge(String... jsons) {
        // The true argument makes the object keep insertion order. A key overwritten by a later
        // fragment keeps its first position.
        JSONObject result = new JSONObject(true);
        if (jsons == null) {
            return result.toJSONString();
        }
        for (int i = 0; i < jsons.length; i++) {
            String json = jsons[i];
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            String text = json.trim();
            // Text starting with "{" that fails to parse, such as "{", falls through and is stored
            // as a plain string.
            if (text.startsWith("{")) {
                try {
                    JSONObject object = JSON.parseObject(text);
                    if (object != null) {
                        result.putAll(object);
                    }
                    continue;
                } catch (Exception ignored) {
                    // 不是合法json, 按普通字符串处理
                }
            }
            // The index is the argument position, counting skipped empties. merge("{\"a\":1}", "",
            // "x") gives {"a":1,"property_2":"x"}, with the untrimmed text stored.
            result.put("property_" + i, json);
        }
        return result.toJSONString();
    }
}
