/*
 * Contract for the message buffer: it is given a local store, accepts messages between start and
 * stop, and can be flushed on demand.
 */
package com.lorsalin.upload.storage.cache;

import com.lorsalin.upload.storage.local.IMessageLocalStorager;

public interface IMessageCache {

    /**
     * 由{@link com.lorsalin.upload.storage.DefaultMessagStorager} 去初始化DefaultMessageCache类时进行配置
     */
    IMessageCache configLocalStorager(IMessageLocalStorager localStorager);

    void cache(String message);

    void start();

    void stop();

    /**
     * 定制外部能够触发数据缓存的方法
     */
    void trigerCache();

}
