/*
 * Vote notice under the tag RC:InfoNtfVote that adds one more string, message, to the
 * content/extra body. Decoding goes from bytes through parse to the JSONObject constructor, so the
 * parent reads its fields before message is taken. Encoding mirrors this in toJson and
 * writeToParcel, each of which calls the parent first. Unlike the other tagged messages here, it
 * is flagged ISPERSISTED only, not ISCOUNTED.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

/**
 * 投票提示消息 (RC:InfoNtfVote)
 * Body: {"content": ..., "extra": ..., "message": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "RC:InfoNtfVote", flag = MessageTag.ISPERSISTED)
public class VoteInfomationNotifyMessage extends ContentExtraMessage {
	private String message;

	public VoteInfomationNotifyMessage() {
	}

	public VoteInfomationNotifyMessage(String message) {
		this.message = message;
	}

	public static VoteInfomationNotifyMessage obtain(String message) {
		return new VoteInfomationNotifyMessage(message);
	}

	/**
	 * Delegates to the private JSONObject constructor so the byte array is parsed once, and both
	 * the parent and this class read the same object.
	 */
	public VoteInfomationNotifyMessage(byte[] data) {
		this(parse(data));
	}

	private VoteInfomationNotifyMessage(JSONObject json) {
		super(json);
		message = opt(json, "message");
	}

	/**
	 * message must be read after the parent's fields because writeToParcel writes it after them;
	 * Parcel reads are positional.
	 */
	public VoteInfomationNotifyMessage(Parcel in) {
		super(in);
		message = ParcelUtils.readFromParcel(in);
	}

	public static VoteInfomationNotifyMessage obtain(String content, String extra) {
		VoteInfomationNotifyMessage m = new VoteInfomationNotifyMessage();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// A null message leaves the key out instead of writing it.
		if (message != null) {
			json.put("message", message);
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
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
