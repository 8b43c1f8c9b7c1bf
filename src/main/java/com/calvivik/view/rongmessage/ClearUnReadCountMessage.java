/*
 * Carries only the content and extra of ContentExtraMessage. MessageTag.NONE means a received one
 * is neither saved locally nor counted as unread.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 清除未读数同步消息 (FW:ClearUnreadCount)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:ClearUnreadCount", flag = MessageTag.NONE)
public class ClearUnReadCountMessage extends ContentExtraMessage {

	public ClearUnReadCountMessage() {
	}

	public ClearUnReadCountMessage(byte[] data) {
		super(data);
	}

	public ClearUnReadCountMessage(Parcel in) {
		super(in);
	}

	/**
	 * Fills just the two shared fields; encode then writes only those that are non-null.
	 */
	public static ClearUnReadCountMessage obtain(String content, String extra) {
		ClearUnReadCountMessage m = new ClearUnReadCountMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<ClearUnReadCountMessage> CREATOR = new Creator<ClearUnReadCountMessage>() {
		public ClearUnReadCountMessage createFromParcel(Parcel in) {
			return new ClearUnReadCountMessage(in);
		}

		public ClearUnReadCountMessage[] newArray(int size) {
			return new ClearUnReadCountMessage[size];
		}
	};
}
