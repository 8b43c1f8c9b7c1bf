package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 抖一抖消息 (FW:CustomMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CustomMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShakeMessage extends MessageContent {
	private String content;
	private String extra;

	public ShakeMessage() {
	}

	public ShakeMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public ShakeMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static ShakeMessage obtain(String content, String extra) {
		ShakeMessage m = new ShakeMessage();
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

	public static final Creator<ShakeMessage> CREATOR = new Creator<ShakeMessage>() {
		public ShakeMessage createFromParcel(Parcel in) {
			return new ShakeMessage(in);
		}

		public ShakeMessage[] newArray(int size) {
			return new ShakeMessage[size];
		}
	};
}
