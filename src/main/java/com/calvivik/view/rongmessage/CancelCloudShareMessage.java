/*
 * Carries no fields beyond content and extra; all JSON and Parcel handling comes from
 * ContentExtraMessage. Its flag stores the message but does not add it to unread counts.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 取消云盘分享消息 (FW:CancelCloudMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CancelCloudMsg", flag = MessageTag.ISPERSISTED)
public class CancelCloudShareMessage extends ContentExtraMessage {

	public CancelCloudShareMessage() {
	}

	public CancelCloudShareMessage(byte[] data) {
		super(data);
	}

	public CancelCloudShareMessage(Parcel in) {
		super(in);
	}

	/**
	 * Builds an outgoing message. Either argument may be null, and a null field is left out of the
	 * encoded JSON body.
	 */
	public static CancelCloudShareMessage obtain(String content, String extra) {
		CancelCloudShareMessage m = new CancelCloudShareMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<CancelCloudShareMessage> CREATOR = new Creator<CancelCloudShareMessage>() {
		public CancelCloudShareMessage createFromParcel(Parcel in) {
			return new CancelCloudShareMessage(in);
		}

		public CancelCloudShareMessage[] newArray(int size) {
			return new CancelCloudShareMessage[size];
		}
	};
}
