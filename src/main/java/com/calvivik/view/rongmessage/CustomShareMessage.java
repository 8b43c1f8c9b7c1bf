package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 分享消息 (FW:CustomShareMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CustomShareMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomShareMessage extends MessageContent {
	private String content;
	private String extra;
	private String shareId;
	private String shareType;

	public CustomShareMessage() {
	}

	public CustomShareMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
			shareId = json.has("shareId") ? json.optString("shareId") : null;
			shareType = json.has("shareType") ? json.optString("shareType") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public CustomShareMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		shareId = ParcelUtils.readFromParcel(in);
		shareType = ParcelUtils.readFromParcel(in);
	}

	public static CustomShareMessage obtain(String content, String extra) {
		CustomShareMessage m = new CustomShareMessage();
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

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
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
			if (shareId != null) {
				json.put("shareId", shareId);
			}
			if (shareType != null) {
				json.put("shareType", shareType);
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
		ParcelUtils.writeToParcel(dest, shareId);
		ParcelUtils.writeToParcel(dest, shareType);
	}

	public static final Creator<CustomShareMessage> CREATOR = new Creator<CustomShareMessage>() {
		public CustomShareMessage createFromParcel(Parcel in) {
			return new CustomShareMessage(in);
		}

		public CustomShareMessage[] newArray(int size) {
			return new CustomShareMessage[size];
		}
	};
}
