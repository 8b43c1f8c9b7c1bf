package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 已读回执消息 (FW:CountMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CountMsg", flag = MessageTag.NONE)
public class MsgStatusTagMessage extends MessageContent {
	private String content;
	private String extra;

	public MsgStatusTagMessage() {
	}

	public MsgStatusTagMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public MsgStatusTagMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static MsgStatusTagMessage obtain(String content, String extra) {
		MsgStatusTagMessage m = new MsgStatusTagMessage();
		m.content = content;
		m.extra = extra;
		return m;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			if (content != null) {
				json.put("content", content);
			}
			if (extra != null) {
				json.put("extra", extra);
			}
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, extra);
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
