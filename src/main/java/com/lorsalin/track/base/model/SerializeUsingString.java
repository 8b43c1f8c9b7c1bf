/*
 * A fastjson field serializer that writes any non-null value as its String.valueOf text, so
 * numbers and booleans become JSON strings, and that writes nothing for null.
 */
package com.lorsalin.track.base.model;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class SerializeUsingString implements ObjectSerializer {
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int i) throws IOException {
        if (object == null) {
            return;
        }
        serializer.write(String.valueOf(object));
    }

}
