package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 投票提示消息 (RC:InfoNtfVote)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "RC:InfoNtfVote", flag = MessageTag.ISPERSISTED)
public class VoteInfomationNotifyMessage extends MessageContent {
	private String content;
	private String extra;
	private String message;

	public VoteInfomationNotifyMessage() {
	}

	public VoteInfomationNotifyMessage(String message) {
		this.message = message;
	}

	public static VoteInfomationNotifyMessage obtain(String message) {
		return new VoteInfomationNotifyMessage(message);
	}

	public VoteInfomationNotifyMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
			message = json.has("message") ? json.optString("message") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public VoteInfomationNotifyMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		message = ParcelUtils.readFromParcel(in);
	}

	public static VoteInfomationNotifyMessage obtain(String content, String extra) {
		VoteInfomationNotifyMessage m = new VoteInfomationNotifyMessage();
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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
			if (message != null) {
				json.put("message", message);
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
		ParcelUtils.writeToParcel(dest, message);
	}

	public static final Creator<VoteInfomationNotifyMessage> CREATOR = new Creator<VoteInfomationNotifyMessage>() {
		public VoteInfomationNotifyMessage createFromParcel(Parcel in) {
			return new VoteInfomationNotifyMessage(in);
		}

		public VoteInfomationNotifyMessage[] newArray(int size) {
			return new VoteInfomationNotifyMessage[size];
		}
	};
}
