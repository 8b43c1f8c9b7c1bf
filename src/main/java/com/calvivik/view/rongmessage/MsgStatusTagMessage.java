/*
 * Carries only content and extra, all handled by ContentExtraMessage. With MessageTag.NONE it is
 * neither kept in local storage nor counted as unread.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 已读回执消息 (FW:CountMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CountMsg", flag = MessageTag.NONE)
public class MsgStatusTagMessage extends ContentExtraMessage {

	public MsgStatusTagMessage() {
	}

	public MsgStatusTagMessage(byte[] data) {
		super(data);
	}

	public MsgStatusTagMessage(Parcel in) {
		super(in);
	}

	/**
	 * Either value may be null; encode then writes just the non-null keys, so obtain(null, null)
	 * encodes as {}.
	 */
	public static MsgStatusTagMessage obtain(String content, String extra) {
		MsgStatusTagMessage m = new MsgStatusTagMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<MsgStatusTagMessage> CREATOR = new Creator<MsgStatusTagMessage>() {
		public MsgStatusTagMessage createFromParcel(Parcel in) {
			return new MsgStatusTagMessage(in);
		}

		public MsgStatusTagMessage[] newArray(int size) {
			return new MsgStatusTagMessage[size];
		}
	};
}
