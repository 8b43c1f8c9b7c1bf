/*
 * Retrofit converters for a gateway that may encrypt its replies. Each response body is read as
 * text, decrypted where needed by decode, and parsed with fastjson into the declared return type;
 * each @Body value is serialised to JSON. Both converters are returned for every type, so when
 * this factory is registered ahead of others it handles all types.
 */
package com.lorsalin.base.lchttp.converter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.lorsalin.base.lchttp.util.HttpLog;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 网关返回{code, msg, busiCode, content}, content为加密串时先解密再转为接口声明的类型.
 * 请求体只用于@Body参数, 以json发送.
 */
public class DecodeConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    public static DecodeConverterFactory create() {
        return new DecodeConverterFactory();
    }

    private DecodeConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new DecodeResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(MEDIA_TYPE, JSON.toJSONString(value));
            }
        };
    }

    static class DecodeResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Type type;

        DecodeResponseBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                // string() reads the whole body into memory, and the finally block closes it even
                // if decoding or parsing throws.
                String body = value.string();
                HttpLog.d("response: " + body);
                return JSON.parseObject(decode(body), type);
            } finally {
                value.close();
            }
        }
    }

    /**
     * 解开返回中的加密部分: 整个返回是加密串时先整体解密; content为加密串时解密后放回
     */
    public static String decode(String body) {
        if (TextUtils.isEmpty(body)) {
            return body;
        }
        String text = body.trim();
        // A body that does not start as JSON text is treated as an entirely encrypted reply and
        // decrypted first.
        if (!text.startsWith("{") && !text.startsWith("[")) {
            text = HttpAesCrypto.decrypt(text);
        }
        // Anything that is not a JSON object at this point is returned unchanged, such as an array
        // or the empty string from a failed decrypt.
        if (!text.startsWith("{")) {
            return text;
        }
        JSONObject object = JSON.parseObject(text);
        Object content = object.get("content");
        if (content instanceof String) {
            String str = ((String) content).trim();
            // Only a non-empty string that doesn't look like JSON or a quoted value is treated as
            // ciphertext. For example, content "{...}" is left alone, while an opaque token is
            // decrypted and its JSON put back as a real object or array.
            if (!str.isEmpty() && !str.startsWith("{") && !str.startsWith("[") && !str.startsWith("\"")) {
                String plain = HttpAesCrypto.decrypt(str);
                // An empty result means decryption failed, and the original content string is
                // kept.
                if (!TextUtils.isEmpty(plain)) {
                    HttpLog.d("content: " + plain);
                    object.put("content", JSON.parse(plain));
                }
            }
        }
        return object.toJSONString();
    }
}
