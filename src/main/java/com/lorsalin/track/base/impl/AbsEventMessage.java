/*
 * Base for event messages: its public type, code, properties and track-type fields are excluded
 * from fastjson output, and subclasses decide real-time delivery and recycling.
 */
package com.lorsalin.track.base.impl;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class AbsEventMessage {

    @JSONField(serialize = false)
    public int eventType;

    @JSONField(serialize = false)
    public String eventCode;

    @JSONField(serialize = false)
    public String properties;

    @JSONField(serialize = false)
    public int trackType;

    @JSONField(serialize = false)
    public abstract boolean isRealTime();

    public abstract void recycleUnchecked();

}
