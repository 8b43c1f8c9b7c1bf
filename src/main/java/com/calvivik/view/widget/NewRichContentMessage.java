/*
 * Holds a rich-text chat message with two optional strings, content and extra, for the RongCloud
 * IM library. encode writes them as a UTF-8 JSON object and the byte[] constructor reads that form
 * back. The Parcel constructor and writeToParcel carry them between processes in the same field
 * order.
 */
package com.calvivik.view.widget;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 图文消息 (FW:richTextMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:richTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class NewRichContentMessage extends MessageContent {
	private String content;
	private String extra;

	public NewRichContentMessage() {
	}

	public NewRichContentMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			// A missing key leaves the field null, not empty, which matches encode leaving null
			// fields out.
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public NewRichContentMessage(Parcel in) {
		// Must read in the order writeToParcel writes: content first, then extra.
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static NewRichContentMessage obtain(String content, String extra) {
		NewRichContentMessage m = new NewRichContentMessage();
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
			// Returns null rather than throwing when building the JSON or the UTF-8 bytes fails.
			return null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, extra);
	}

	public static final Creator<NewRichContentMessage> CREATOR = new Creator<NewRichContentMessage>() {
		public NewRichContentMessage createFromParcel(Parcel in) {
			return new NewRichContentMessage(in);
		}

		public NewRichContentMessage[] newArray(int size) {
			return new NewRichContentMessage[size];
		}
	};
}
