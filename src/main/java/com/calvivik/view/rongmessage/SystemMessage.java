/*
 * System message under the tag FW:SysMsg. It carries only the content and extra fields of
 * ContentExtraMessage, so the byte and Parcel constructors just delegate to the parent.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 系统消息 (FW:SysMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:SysMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SystemMessage extends ContentExtraMessage {

	public SystemMessage() {
	}

	public SystemMessage(byte[] data) {
		super(data);
	}

	public SystemMessage(Parcel in) {
		super(in);
	}

	/**
	 * Factory for an outgoing system message; the no-argument constructor leaves both fields for
	 * the setters.
	 */
	public static SystemMessage obtain(String content, String extra) {
		SystemMessage m = new SystemMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {
		public SystemMessage createFromParcel(Parcel in) {
			return new SystemMessage(in);
		}

		public SystemMessage[] newArray(int size) {
			return new SystemMessage[size];
		}
	};
}
