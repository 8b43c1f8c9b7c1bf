/*
 * Command notice with only content and extra; it is stored but not counted as unread, and adds
 * nothing to ContentExtraMessage's JSON and Parcel handling.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 命令通知消息 (FW:CMDMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CMDMsg", flag = MessageTag.ISPERSISTED)
public class CommonNotifyMsg extends ContentExtraMessage {

	public CommonNotifyMsg() {
	}

	public CommonNotifyMsg(byte[] data) {
		// Used when decoding a received body; malformed data leaves both fields null.
		super(data);
	}

	public CommonNotifyMsg(Parcel in) {
		super(in);
	}

	public static CommonNotifyMsg obtain(String content, String extra) {
		CommonNotifyMsg m = new CommonNotifyMsg();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public static final Creator<CommonNotifyMsg> CREATOR = new Creator<CommonNotifyMsg>() {
		public CommonNotifyMsg createFromParcel(Parcel in) {
			return new CommonNotifyMsg(in);
		}

		public CommonNotifyMsg[] newArray(int size) {
			return new CommonNotifyMsg[size];
		}
	};
}
