/*
 * Info notice with only content and extra; it is stored but not counted as unread, and all
 * encoding and decoding is inherited.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 通用提示消息 (FW:InfoNtf)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:InfoNtf", flag = MessageTag.ISPERSISTED)
public class CommonTypeMessage extends ContentExtraMessage {

	public CommonTypeMessage() {
	}

	public CommonTypeMessage(byte[] data) {
		super(data);
	}

	/**
	 * Reads content then extra, matching the order the parent's writeToParcel writes them.
	 */
	public CommonTypeMessage(Parcel in) {
		super(in);
	}

	public static CommonTypeMessage obtain(String content, String extra) {
		CommonTypeMessage m = new CommonTypeMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<CommonTypeMessage> CREATOR = new Creator<CommonTypeMessage>() {
		public CommonTypeMessage createFromParcel(Parcel in) {
			return new CommonTypeMessage(in);
		}

		public CommonTypeMessage[] newArray(int size) {
			return new CommonTypeMessage[size];
		}
	};
}
