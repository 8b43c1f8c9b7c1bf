/*
 * Splits a list of string maps into the key-value pairs that all maps share and the pairs that
 * differ, then serializes both parts as one JSON object. A pair counts as shared when its key and
 * value from the first map appear in every other map. Shared pairs are removed from each map in
 * the caller's list, so the caller's maps are changed, and the list that remains becomes
 * especialData.
 */
package com.lorsalin.upload.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据一体化封装
 */
public class IntegrationUtil {
    //通用的数据
    private static final String COMMON_DATA="commonData";
    //不通用的数据
    private static final String SPECIAL_DATA="especialData";

    /**
     * 数据聚合逻辑
     */
    public static String intergate(List<Map<String,String>> dataList){
        // An empty list returns "", while a null list throws NullPointerException here.
        if(dataList.size()<=0){
            return "";
        }else{
            Map<String,String> commonData=new HashMap<String, String>();
            // The entries come from a copy of the first map, because the loop below removes keys
            // from dataList.get(0) and must not change the map it is iterating over.
            Map<String,String> srcFirstItem=new HashMap<String, String>(dataList.get(0));
            //遍历第一条数据，找到和其他所有数据中相同的属性，从而把通用的数据和不通用的数据区分开
            Iterator<Map.Entry<String,String>> iter=srcFirstItem.entrySet().iterator();
            while (iter.hasNext()){
                boolean isAllDataHaveTheKeyValuePair=true;
                Map.Entry<String,String> srcEntry=iter.next();
                for(int i=1;i<dataList.size();i++){
                    String anotherItemValue=dataList.get(i).get(srcEntry.getKey());
                    // A missing key and a different value both count as a mismatch, and either one
                    // stops the scan for this key.
                    if(anotherItemValue==null||!anotherItemValue.equals(srcEntry.getValue())){
                        isAllDataHaveTheKeyValuePair=false;
                        break;
                    }
                }
                //只要所有对象都含有这个属性键值对，则把相同数据记下来，并且把它从源数据中抽出来
                if(isAllDataHaveTheKeyValuePair){
                    commonData.put(srcEntry.getKey(),srcEntry.getValue());
                    for(int i=0;i<dataList.size();i++){
                        dataList.get(i).remove(srcEntry.getKey());
                    }
                }
            }

            //封装相同的和不同的数据属性，创建为最终的发送数据格式
            Map<String,Object> data=new HashMap<String, Object>();
            data.put(COMMON_DATA,commonData);
            data.put(SPECIAL_DATA,dataList);
            return JSON.toJSONString(data);
        }

    }
}
