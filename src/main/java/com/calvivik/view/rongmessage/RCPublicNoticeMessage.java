/*
 * Carries content and extra only and is stored and counted as unread. Its tag uses the RC: prefix,
 * while the other message types shown in this package use FW:.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 群公告消息 (RC:PublicNoticeMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "RC:PublicNoticeMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RCPublicNoticeMessage extends ContentExtraMessage {

	public RCPublicNoticeMessage() {
	}

	public RCPublicNoticeMessage(byte[] data) {
		super(data);
	}

	public RCPublicNoticeMessage(Parcel in) {
		super(in);
	}

	/**
	 * Null arguments stay null and are dropped from the encoded JSON.
	 */
	public static RCPublicNoticeMessage obtain(String content, String extra) {
		RCPublicNoticeMessage m = new RCPublicNoticeMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<RCPublicNoticeMessage> CREATOR = new Creator<RCPublicNoticeMessage>() {
		public RCPublicNoticeMessage createFromParcel(Parcel in) {
			return new RCPublicNoticeMessage(in);
		}

		public RCPublicNoticeMessage[] newArray(int size) {
			return new RCPublicNoticeMessage[size];
		}
	};
}
