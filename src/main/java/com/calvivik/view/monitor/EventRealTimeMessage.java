/*
 * A real-time tracking message that keeps recycled instances in a free list, so callers can reuse
 * objects instead of allocating new ones. obtain() pops the head of a singly linked list guarded
 * by S_POOL_SYNC, or creates an instance when the list is empty. recycleUnchecked() clears the
 * in-use flag, resets the fields and pushes the instance back, unless 50 are already pooled.
 */
package com.calvivik.view.monitor;

import com.lorsalin.track.base.impl.AbsEventMessage;

public class EventRealTimeMessage extends AbsEventMessage {

    /**
     * Lock guarding sPool and sPoolSize, which every obtain and recycle shares.
     */
    private static final Object S_POOL_SYNC = new Object();
    /**
     * Example: with 50 instances pooled, a 51st recycled instance is not linked and is left for
     * garbage collection.
     */
    private static final int MAX_POOL_SIZE = 50;
    private static int sPoolSize = 0;
    private static EventRealTimeMessage sPool;
    /**
     * Link to the next free instance, used only while this instance sits in the pool.
     */
    private EventRealTimeMessage next;
    private boolean use;

    @Override
    public void recycleUnchecked() {
        use = false;
        recycle();
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public static EventRealTimeMessage obtain() {
        synchronized (S_POOL_SYNC) {
            if (sPool != null) {
                EventRealTimeMessage m = sPool;
                sPool = m.next;
                // Unlinks the handed-out instance so it no longer references the rest of the pool.
                m.next = null;
                sPoolSize--;

                return m;
            }
        }
        // Allocation happens outside the lock, only when the pool was empty.
        return new EventRealTimeMessage();
    }

    @Override
    public boolean isRealTime() {
        return true;
    }

    /**
     * recycleUnchecked clears use first, so a call from there always reaches the reset and push.
     */
    private void recycle() {
        //断言保证不会进入快速回收
        if (use) {
            return;
        }
        // Cleared before pooling, so a thread that obtains it at once keeps the fields it sets.
        resetFiled();
        synchronized (S_POOL_SYNC) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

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
