/*
 * Vote share message under the tag FW:CustomShareMsgVote: the parent's content/extra body plus
 * shareId and shareType. Bytes are parsed once and handed to the private JSONObject constructor.
 * toJson and writeToParcel add the two fields after the parent's, and the Parcel constructor reads
 * them back in that same order, shareId first.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

/**
 * 投票消息 (FW:CustomShareMsgVote)
 * Body: {"content": ..., "extra": ..., "shareId": ..., "shareType": ...}; extra is a JSON string the app reads
 * with ActivityUtil.
 */
@MessageTag(value = "FW:CustomShareMsgVote", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoteMessage extends ContentExtraMessage {
	private String shareId;
	private String shareType;

	public VoteMessage() {
	}

	public VoteMessage(byte[] data) {
		this(parse(data));
	}

	private VoteMessage(JSONObject json) {
		super(json);
		shareId = opt(json, "shareId");
		shareType = opt(json, "shareType");
	}

	/**
	 * The order must match writeToParcel: parent fields, then shareId, then shareType. Swapping
	 * the two reads would swap the values.
	 */
	public VoteMessage(Parcel in) {
		super(in);
		shareId = ParcelUtils.readFromParcel(in);
		shareType = ParcelUtils.readFromParcel(in);
	}

	/**
	 * Builds an outgoing vote message; shareId and shareType stay null until their setters are
	 * called.
	 */
	public static VoteMessage obtain(String content, String extra) {
		VoteMessage m = new VoteMessage();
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
		JSONObject json = super.toJson();
		// Null fields are left out of the JSON, so the body carries only keys that were set.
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
		super.writeToParcel(dest, flags);
		ParcelUtils.writeToParcel(dest, shareId);
		ParcelUtils.writeToParcel(dest, shareType);
	}

	public static final Creator<VoteMessage> CREATOR = new Creator<VoteMessage>() {
		public VoteMessage createFromParcel(Parcel in) {
			return new VoteMessage(in);
		}

		public VoteMessage[] newArray(int size) {
			return new VoteMessage[size];
		}
	};
}
