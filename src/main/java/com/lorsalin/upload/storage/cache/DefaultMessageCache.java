/*
 * Buffers report messages in a bounded queue and moves them in batches to an
 * IMessageLocalStorager. cache hands each message to a pool thread, which puts it on the queue
 * only while the cache is started. start launches two worker runnables that take from the queue;
 * once ten messages have gathered in a worker's own list, that worker writes them to the store.
 * trigerCache and stop flush whatever each worker holds. configLocalStorager must be called before
 * start, because the workers read the store on every pass.
 */
package com.lorsalin.upload.storage.cache;

import com.lorsalin.upload.storage.local.IMessageLocalStorager;
import com.lorsalin.upload.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * 上报数据缓存类，累积到一定数量后写入本地数据库
 */
public class DefaultMessageCache implements IMessageCache {

    private static final String TAG = "DefaultMessageCache";

    /**
     * Capacity of the message queue; when 128 messages are waiting, put in cache blocks its pool
     * thread until a worker takes one.
     */
    private int queueCount = 128;
    /**
     * 默认触发数据库读写的报文存储数量10
     */
    private int msgCount = 10;
    /**
     * volatile确保多线程间可见
     */
    private volatile boolean cacheStarted;

    private LinkedBlockingQueue<String> cacheMsgQueue;

    private IMessageLocalStorager localStorager;

    /**
     * Five core threads: after start, two are occupied by the looping workers and the rest run the
     * enqueue tasks submitted by cache.
     */
    private ScheduledThreadPoolExecutor mPoolExecutor;

    /**
     * 启动两个线程运行消息存储逻辑
      */
    private MessageStorageRunnable cacheRunnable1;

    private MessageStorageRunnable cacheRunnable2;

    public DefaultMessageCache(){
        cacheMsgQueue = new LinkedBlockingQueue<>(queueCount);
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "lucky_hmonitor_cache");
            }
        };
        mPoolExecutor = new ScheduledThreadPoolExecutor(5, threadFactory);
        cacheRunnable1 = new MessageStorageRunnable(this);
        cacheRunnable2 = new MessageStorageRunnable(this);
    }

    @Override
    public IMessageCache configLocalStorager(IMessageLocalStorager storager){
        this.localStorager = storager;
        return this;
    }

    @Override
    public void cache(final String message) {
        mPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the task runs, not when cache is called, so a message
                // submitted just before stop can be dropped.
                if(cacheStarted){
                    try {
                        LogUtil.i(TAG, "cache msg length: " + message.length());
                        cacheMsgQueue.put(message);
                    } catch (InterruptedException e) {
                        recordException(e);
                    }
                }
            }
        });
    }

    @Override
    public void trigerCache() {
        // Runs on the caller's thread, not a pool thread, and flushes the two workers' pending
        // lists one after the other.
        cacheRunnable1.flush();
        cacheRunnable2.flush();
    }

    @Override
    public void start(){
        cacheStarted = true;
        mPoolExecutor.execute(cacheRunnable1);
        mPoolExecutor.execute(cacheRunnable2);
    }

    @Override
    public void stop(){
        /**
         * 停止时先将缓存区中的数据写进本地存储
         */
        trigerCache();
        cacheStarted = false;
    }

    /**
     * 异常捕获记录
     */
    private void recordException(Exception e){
        LogUtil.exception(e);
    }

    /**
     * Worker that drains the shared queue: mMsgList collects messages until the batch size is
     * reached, and mCacheList is the copy handed to the store. It holds its owner through a
     * WeakReference, so its loop ends if the owner is collected.
     */
    private static class MessageStorageRunnable implements Runnable{

        private List<String> mMsgList;

        private List<String> mCacheList;

        private WeakReference<DefaultMessageCache> mReference;

        private MessageStorageRunnable(DefaultMessageCache defaultMessageCache){
            this.mMsgList = new CopyOnWriteArrayList<>();
            this.mCacheList = new CopyOnWriteArrayList<>();
            this.mReference = new WeakReference<>(defaultMessageCache);
        }

        @Override
        public void run() {
            DefaultMessageCache cache = mReference.get();
            if (cache == null) {
                return;
            }
            // cacheStarted is volatile, so a stop from another thread is seen on the next pass; a
            // worker blocked in take notices it only after another message arrives.
            while(cache.cacheStarted){
                cache = mReference.get();
                if (cache == null) {
                    break;
                }
                try {
                    /**
                     * 重点: 数据库ready状态为true后才开启消息存储写入
                     */
                    if (cache.localStorager.isInitialize() && cache.localStorager.isIoState()) {
                        String msgBody = cache.cacheMsgQueue.take();
                        mMsgList.add(msgBody);
                        LogUtil.i(TAG, "current cache msgList size: " + mMsgList.size());
                        // With msgCount 10, the tenth message taken by this worker triggers a
                        // write of all ten. The two workers batch independently, so up to 18
                        // messages can sit unwritten in their lists.
                        if(mMsgList.size() >= cache.msgCount){
                            date2Cache();
                        }
                    }
                } catch (InterruptedException e) {
                    recordException(e);
                }
            }
        }

        private void recordException(Exception e){
            LogUtil.exception(e);
        }

        private void date2Cache(){
            // The batch is copied to mCacheList and mMsgList is emptied before the store call, so
            // messages taken afterwards start a new batch.
            mCacheList.clear();
            mCacheList.addAll(mMsgList);
            mMsgList.clear();
            DefaultMessageCache cache = mReference.get();
            if (cache != null) {
                cache.localStorager.storeMsgList(mCacheList);
            }
        }

        /**
         * 将存储的数据缓存区全部写入本地
         */
        private void flush(){
            if(!mMsgList.isEmpty()){
                date2Cache();
            }
        }

    }

}
