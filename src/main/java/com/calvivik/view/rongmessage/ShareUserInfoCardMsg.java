/*
 * Person-card message under the tag FW:PersonCardMsg, flagged ISCOUNTED and ISPERSISTED. Its body
 * is exactly what ContentExtraMessage reads and writes, so this class adds no fields.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 名片消息 (FW:PersonCardMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:PersonCardMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareUserInfoCardMsg extends ContentExtraMessage {

	public ShareUserInfoCardMsg() {
	}

	public ShareUserInfoCardMsg(byte[] data) {
		super(data);
	}

	public ShareUserInfoCardMsg(Parcel in) {
		super(in);
	}

	public static ShareUserInfoCardMsg obtain(String content, String extra) {
		ShareUserInfoCardMsg m = new ShareUserInfoCardMsg();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	/**
	 * Android needs this public static CREATOR to rebuild the message from a Parcel; it goes
	 * through the Parcel constructor, so all reading stays in the parent.
	 */
	public static final Creator<ShareUserInfoCardMsg> CREATOR = new Creator<ShareUserInfoCardMsg>() {
		public ShareUserInfoCardMsg createFromParcel(Parcel in) {
			return new ShareUserInfoCardMsg(in);
		}

		public ShareUserInfoCardMsg[] newArray(int size) {
			return new ShareUserInfoCardMsg[size];
		}
	};
}
