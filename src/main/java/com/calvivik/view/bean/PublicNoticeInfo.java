/*
 * Public string fields for one notice: its id, sender, target, content, send time and read status.
 */
package com.calvivik.view.bean;

public class PublicNoticeInfo {
    public String noticeId;
    public String sendId;
    public String content;
    public String sendTime;
    public String readStatus;
    public String targetId;
    public String extra1tag;
}
