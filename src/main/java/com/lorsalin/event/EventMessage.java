/*
 * Holds a tracked UI event and reuses instances through a static pool of at most 50, chained
 * through their next field. obtain pops the pool head under S_POOL_SYNC, or makes a new instance
 * when the pool is empty. recycle clears the fields and pushes the instance back unless the use
 * flag is set. recycleUnchecked clears the flag first, so it pools even a message that was marked
 * in use, while setUse(true) keeps recycle from reclaiming a message that has been handed on.
 */
package com.lorsalin.event;

import com.lorsalin.track.base.impl.AbsEventMessage;

/**
 * Description:事件收集
 */
public class EventMessage extends AbsEventMessage {

    @Override
    public boolean isRealTime() {
        return false;
    }

    /**
     * 标志变量, 为true时表示正在使用, 不回收到缓存池中
     */
    private boolean use;

    /**
     * 重置使用状态并回收
     */
    @Override
    public void recycleUnchecked() {
        use = false;
        recycle();
    }

    /**
     * 设置EventMessage状态
     * 以控制EventMessage是否需要被回收
     */
    public void setUse(boolean use) {
        this.use = use;
    }

    /**
     * 存储EventMessage的缓存池
     */
    private static EventMessage sPool;
    /**
     * 同步锁
     */
    private static final Object S_POOL_SYNC = new Object();
    /**
     * 缓存池大小
     */
    private static int sPoolSize = 0;

    /**
     * 缓存上限
     */
    private static final int MAX_POOL_SIZE = 50;

    /**
     * 指向下一个EventMessage
     */
    private EventMessage next;

    public static EventMessage obtain() {
        synchronized (S_POOL_SYNC) {
            if (sPool != null) {
                EventMessage m = sPool;
                sPool = m.next;
                m.next = null;
                // The count tracks the list length so that recycle can stop at MAX_POOL_SIZE.
                sPoolSize--;

                return m;
            }
        }
        return new EventMessage();
    }

    /**
     * 回收EventMessage，存储于缓存池中
     */
    private void recycle() {
        if (this.use) {
            return;
        }
        // Fields are cleared whether or not the instance is pooled, and before it is, so a thread
        // that obtains it at once keeps the fields it sets.
        resetFiled();
        synchronized (S_POOL_SYNC) {
            // Once 50 instances are pooled, further recycled messages are left for garbage
            // collection.
            if (sPoolSize < MAX_POOL_SIZE) {
                this.next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * 重置各个字段
     */
    private void resetFiled() {
        eventType = 0;
        trackType = 0;
        eventCode = null;
        properties = null;
    }


    @Override
    public String toString() {
        return "EventMessage{" +
                "eventCode='" + eventCode + '\'' +
                ", eventType=" + eventType +
                ", trackType=" + trackType +
                ", properties='" + properties + '\'' +
                '}';
    }

}
