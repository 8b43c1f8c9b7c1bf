/*
 * Sync notice with nothing beyond content and extra. The NONE flag keeps it out of local storage
 * and out of unread counts.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 退出讨论组同步消息 (FW:SyncQuitGroup)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:SyncQuitGroup", flag = MessageTag.NONE)
public class QuiteDiscussionMsg extends ContentExtraMessage {

	public QuiteDiscussionMsg() {
	}

	/**
	 * A body that is not valid UTF-8 JSON, or that lacks a key, leaves that field null instead of
	 * throwing.
	 */
	public QuiteDiscussionMsg(byte[] data) {
		super(data);
	}

	public QuiteDiscussionMsg(Parcel in) {
		super(in);
	}

	public static QuiteDiscussionMsg obtain(String content, String extra) {
		QuiteDiscussionMsg m = new QuiteDiscussionMsg();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<QuiteDiscussionMsg> CREATOR = new Creator<QuiteDiscussionMsg>() {
		public QuiteDiscussionMsg createFromParcel(Parcel in) {
			return new QuiteDiscussionMsg(in);
		}

		public QuiteDiscussionMsg[] newArray(int size) {
			return new QuiteDiscussionMsg[size];
		}
	};
}
