/*
 * Contract for storing report messages, reading them back for upload keyed by row id, and deleting
 * uploaded ones.
 */
package com.lorsalin.upload.storage;

import java.util.List;
import java.util.Map;

/**
 * 基于前置缓存和后置本地数据库存储两者实现的对外工厂缓存控制类
 */
public interface IMessageStorager {

    void start();

    void stop();

    /**
     *
     * @param msgBody 存储的json body数据格式
     * @param directly 是否直接存储到本地数据库
     */
    void storeMessage(String msgBody, boolean directly);

    /**
     * 从本地磁盘获取指定数量的, 待上传的报文
     */
    Map<Integer, Map<String, String>> getStoredMessages(int limit);

    /**
     * 删除成功上传的报文
     */
    void deleteUploadSuccessMsg(String msgBody);


    /**
     * The ids are the keys of the map returned by getStoredMessages.
     */
    void deleteUploadSuccessMsg(List<Integer> successIds);

}
