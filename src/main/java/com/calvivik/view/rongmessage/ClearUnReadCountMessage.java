package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 清除未读数同步消息 (FW:ClearUnreadCount)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:ClearUnreadCount", flag = MessageTag.NONE)
public class ClearUnReadCountMessage extends MessageContent {
	private String content;
	private String extra;

	public ClearUnReadCountMessage() {
	}

	public ClearUnReadCountMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public ClearUnReadCountMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static ClearUnReadCountMessage obtain(String content, String extra) {
		ClearUnReadCountMessage m = new ClearUnReadCountMessage();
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

	public static final Creator<ClearUnReadCountMessage> CREATOR = new Creator<ClearUnReadCountMessage>() {
		public ClearUnReadCountMessage createFromParcel(Parcel in) {
			return new ClearUnReadCountMessage(in);
		}

		public ClearUnReadCountMessage[] newArray(int size) {
			return new ClearUnReadCountMessage[size];
		}
	};
}
