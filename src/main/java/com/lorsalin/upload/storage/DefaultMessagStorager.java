/*
 * Wires the in-memory cache, the SQLite-backed local store and the background trigger into one
 * controller behind IMessageStorager. The constructor builds all three and passes the same cache
 * to the trigger. start then links the cache and the store to each other before starting them, so
 * flushes reach the store. Messages go either through the cache or straight to the database, while
 * reads and deletes go straight to the local store.
 */
package com.lorsalin.upload.storage;

import android.content.Context;

import com.lorsalin.upload.storage.cache.DefaultMessageCache;
import com.lorsalin.upload.storage.cache.IMessageCache;
import com.lorsalin.upload.storage.local.DefaultMessageLocalStorager;
import com.lorsalin.upload.storage.local.IMessageLocalStorager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上报报文缓存的总控制器
 */
public class DefaultMessagStorager implements IMessageStorager {

    private IMessageCache messageCache;

    private IMessageLocalStorager messageLocalStorager;

    private DefaultCacheTriger cacheTriger;

    public DefaultMessagStorager(Context context){
        this.messageCache = new DefaultMessageCache();
        this.messageLocalStorager = new DefaultMessageLocalStorager(context);
        this.cacheTriger = new DefaultCacheTriger(context, messageCache);
    }

    @Override
    public void start(){
        // Both links are set before either start call, so the cache workers find the store already
        // configured when they begin looping.
        messageCache.configLocalStorager(messageLocalStorager);
        messageLocalStorager.configMessageCache(messageCache);
        messageCache.start();
        messageLocalStorager.start();
        cacheTriger.registTriger();
    }

    @Override
    public void stop(){
        messageCache.stop();
        messageLocalStorager.stop();
        cacheTriger.unregisterTriger();
    }

    @Override
    public void storeMessage(String msgBody, boolean directly){
        // A non-direct message waits in the cache until a batch fills or a flush happens; a direct
        // one is wrapped in a one-element list and inserted immediately.
        if(!directly){
            messageCache.cache(msgBody);
        }else {
            List<String> msgList = new ArrayList<>();
            msgList.add(msgBody);
            messageLocalStorager.storeMsgList(msgList);
        }
    }

    @Override
    public Map<Integer, Map<String, String>> getStoredMessages(int limit) {
        return messageLocalStorager.getStoredMsgList(limit);
    }

    @Override
    public void deleteUploadSuccessMsg(String msgBody){
        messageLocalStorager.deleteUploadSuccessMsg(msgBody);
    }

    @Override
    public void deleteUploadSuccessMsg(List<Integer> successIds){
        messageLocalStorager.deleteUploadSuccessMsg(successIds);
    }

}
