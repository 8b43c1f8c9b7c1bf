package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 退出讨论组同步消息 (FW:SyncQuitGroup)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:SyncQuitGroup", flag = MessageTag.NONE)
public class QuiteDiscussionMsg extends MessageContent {
	private String content;
	private String extra;

	public QuiteDiscussionMsg() {
	}

	public QuiteDiscussionMsg(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public QuiteDiscussionMsg(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static QuiteDiscussionMsg obtain(String content, String extra) {
		QuiteDiscussionMsg m = new QuiteDiscussionMsg();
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

	public static final Creator<QuiteDiscussionMsg> CREATOR = new Creator<QuiteDiscussionMsg>() {
		public QuiteDiscussionMsg createFromParcel(Parcel in) {
			return new QuiteDiscussionMsg(in);
		}

		public QuiteDiscussionMsg[] newArray(int size) {
			return new QuiteDiscussionMsg[size];
		}
	};
}
