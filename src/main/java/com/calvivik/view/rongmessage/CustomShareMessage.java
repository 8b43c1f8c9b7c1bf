/*
 * Adds shareId and shareType to the content/extra body; the message is stored and counted as
 * unread. The byte constructor parses once and passes the same JSONObject to the parent and to its
 * own fields, so a malformed body leaves all four fields null.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

/**
 * 分享消息 (FW:CustomShareMsg)
 * Body: {"content": ..., "extra": ..., "shareId": ..., "shareType": ...}; extra is a JSON string the app reads
 * with ActivityUtil.
 */
@MessageTag(value = "FW:CustomShareMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomShareMessage extends ContentExtraMessage {
	private String shareId;
	private String shareType;

	public CustomShareMessage() {
	}

	public CustomShareMessage(byte[] data) {
		this(parse(data));
	}

	private CustomShareMessage(JSONObject json) {
		super(json);
		shareId = opt(json, "shareId");
		shareType = opt(json, "shareType");
	}

	public CustomShareMessage(Parcel in) {
		super(in);
		// Reads the share fields after content and extra, the same order writeToParcel uses below.
		shareId = ParcelUtils.readFromParcel(in);
		shareType = ParcelUtils.readFromParcel(in);
	}

	/**
	 * Sets only content and extra. shareId and shareType stay null until their setters are called,
	 * and toJson leaves them out while they are null.
	 */
	public static CustomShareMessage obtain(String content, String extra) {
		CustomShareMessage m = new CustomShareMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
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
	protected JSONObject toJson() throws JSONException {
		// super.toJson supplies content and extra, so the two share keys land in the same object
		// next to them.
		JSONObject json = super.toJson();
		if (shareId != null) {
			json.put("shareId", shareId);
		}
		if (shareType != null) {
			json.put("shareType", shareType);
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must stay content, extra, shareId, shareType, because the Parcel constructor
		// reads the fields back in exactly this order.
		super.writeToParcel(dest, flags);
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
