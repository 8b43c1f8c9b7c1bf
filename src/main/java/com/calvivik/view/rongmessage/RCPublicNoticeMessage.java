package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群公告消息 (RC:PublicNoticeMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "RC:PublicNoticeMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RCPublicNoticeMessage extends MessageContent {
	private String content;
	private String extra;

	public RCPublicNoticeMessage() {
	}

	public RCPublicNoticeMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public RCPublicNoticeMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static RCPublicNoticeMessage obtain(String content, String extra) {
		RCPublicNoticeMessage m = new RCPublicNoticeMessage();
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

	public static final Creator<RCPublicNoticeMessage> CREATOR = new Creator<RCPublicNoticeMessage>() {
		public RCPublicNoticeMessage createFromParcel(Parcel in) {
			return new RCPublicNoticeMessage(in);
		}

		public RCPublicNoticeMessage[] newArray(int size) {
			return new RCPublicNoticeMessage[size];
		}
	};
}
