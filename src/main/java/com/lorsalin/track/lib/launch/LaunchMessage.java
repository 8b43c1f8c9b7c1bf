/*
 * Launch event sent by LuckyTrack for app start, app end and session refresh. It always uses the
 * normal, non-real-time channel, and its recycle step does nothing.
 */
package com.lorsalin.track.lib.launch;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorsalin.track.base.impl.AbsEventMessage;
import com.lorsalin.track.base.model.SerializeUsingString;

public class LaunchMessage extends AbsEventMessage {

    /**
     * Both fields are written as strings under snake_case JSON names.
     */
    @JSONField(name = "launch_type", serializeUsing = SerializeUsingString.class)
    public Integer launchType;
    @JSONField(name = "is_first_day", serializeUsing = SerializeUsingString.class)
    public Boolean isFirstDay;
    @Override
    public boolean isRealTime() {
        return false;
    }

    @Override
    public void recycleUnchecked() {

    }

}
