package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

/**
 * The app's message types whose body is {"content": ..., "extra": ...}; extra is a JSON string the app reads
 * with ActivityUtil. Each type adds its MessageTag, its constructors, obtain and CREATOR; one with fields of its
 * own reads them in its JSONObject / Parcel constructor and writes them in toJson / writeToParcel, after these two.
 */
public abstract class ContentExtraMessage extends MessageContent {
	private String content;
	private String extra;

	protected ContentExtraMessage() {
	}

	protected ContentExtraMessage(byte[] data) {
		this(parse(data));
	}

	/** A type with fields of its own reads them from the same body (null when it was no JSON). */
	protected ContentExtraMessage(JSONObject json) {
		content = opt(json, "content");
		extra = opt(json, "extra");
	}

	protected static JSONObject parse(byte[] data) {
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	protected static String opt(JSONObject json, String key) {
		return json != null && json.has(key) ? json.optString(key) : null;
	}

	protected ContentExtraMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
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
		try {
			return toJson().toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The body; a type with fields of its own puts them after content and extra. */
	protected JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (content != null) {
			json.put("content", content);
		}
		if (extra != null) {
			json.put("extra", extra);
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, extra);
	}
}
