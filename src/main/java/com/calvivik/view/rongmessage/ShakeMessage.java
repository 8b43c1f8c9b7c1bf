/*
 * Shake message registered under the tag FW:CustomMsg; all body handling (content, extra, JSON and
 * Parcel) comes from ContentExtraMessage, and this class only adds the tag, the constructors, a
 * factory and the Parcelable creator.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 抖一抖消息 (FW:CustomMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CustomMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShakeMessage extends ContentExtraMessage {

	public ShakeMessage() {
	}

	public ShakeMessage(byte[] data) {
		super(data);
	}

	public ShakeMessage(Parcel in) {
		super(in);
	}

	/**
	 * Builds an outgoing message from its two body fields.
	 */
	public static ShakeMessage obtain(String content, String extra) {
		ShakeMessage m = new ShakeMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<ShakeMessage> CREATOR = new Creator<ShakeMessage>() {
		public ShakeMessage createFromParcel(Parcel in) {
			return new ShakeMessage(in);
		}

		public ShakeMessage[] newArray(int size) {
			return new ShakeMessage[size];
		}
	};
}
