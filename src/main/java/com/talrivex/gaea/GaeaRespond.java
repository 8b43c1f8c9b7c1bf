/*
 * Serializable list of key and value pairs from the configuration query; values stay raw strings
 * for the caller to parse, and toString prints the list through each entry's own toString.
 */
package com.talrivex.gaea;

import java.io.Serializable;
import java.util.List;

/**
 * listGaea的返回: 按key给出的配置值(value为json串)
 */
public class GaeaRespond implements Serializable {

    public List<Data> dataList;

    public static class Data implements Serializable {
        public String key;
        public String value;

        @Override
        public String toString() {
            return "Data{key='" + key + "', value='" + value + "'}";
        }
    }

    @Override
    public String toString() {
        return "GaeaRespond{dataList=" + dataList + "}";
    }
}
