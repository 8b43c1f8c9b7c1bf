package com.lorsalin.track.base.constrant;

/**
 * Codes for AbsEventMessage.eventType. They must stay distinct because the number alone tells
 * events apart.
 */
public interface EventType {

    /**
     * 普通事件
     */
    int ACTION = 1;
    /**
     * 自动事件
     */
    int AUTO = 2;
    /**PV事件*/
    int PV = 3;
    /** SDK事件*/
    int SDK = 4;
    /**回调事件*/
    int CALLBACK = 5;

    /**
     * 调试事件
     */
    int DEBUG = 6;

}
