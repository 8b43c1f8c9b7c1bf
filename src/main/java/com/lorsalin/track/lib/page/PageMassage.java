/*
 * Page-view event message carrying the page id, title, start and end times and stay duration,
 * written to JSON by fastjson under snake_case keys, with the three Long fields passed through the
 * SerializeUsingString serializer.
 */
package com.lorsalin.track.lib.page;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorsalin.track.base.impl.AbsEventMessage;
import com.lorsalin.track.base.model.SerializeUsingString;

public class PageMassage extends AbsEventMessage {

    /**
     * 页面ID
     **/
    @JSONField(name = "page_id")
    public String pageId;

    /**
     * 页面标题
     **/
    @JSONField(name = "page_title")
    public String pageTitle;

    /**
     * 页面开始时间
     **/
    @JSONField(name = "page_start_time", serializeUsing = SerializeUsingString.class)
    public Long pageStartTime;

    /**
     * 页面结束时间
     **/
    @JSONField(name = "page_end_time", serializeUsing = SerializeUsingString.class)
    public Long pageEndTime;

    /**
     * 页面停留时间ms
     **/
    @JSONField(name = "duration", serializeUsing = SerializeUsingString.class)
    public Long duration;

    @Override
    public boolean isRealTime() {
        // Every page message answers false here.
        return false;
    }

    /**
     * Recycling leaves all five page fields exactly as they were, since the body is empty.
     */
    @Override
    public void recycleUnchecked() {
        // nothing
    }
}
