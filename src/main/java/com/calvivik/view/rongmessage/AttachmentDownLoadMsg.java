/*
 * Adds videopath to the shared content/extra body. The bytes are parsed once, and the same
 * JSONObject feeds both the parent's fields and videopath. toJson and writeToParcel append
 * videopath after the parent's fields. Its MessageTag flags make the message stored and counted as
 * unread.
 */
package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

/**
 * 附件消息 (FW:attachmentMsg)
 * Body: {"content": ..., "extra": ..., "videopath": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:attachmentMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class AttachmentDownLoadMsg extends ContentExtraMessage {
	private String videopath;

	public AttachmentDownLoadMsg() {
	}

	public AttachmentDownLoadMsg(byte[] data) {
		// parse returns null for data that is not UTF-8 JSON, and opt then yields null for every
		// field, so a bad body gives an empty message instead of an exception.
		this(parse(data));
	}

	private AttachmentDownLoadMsg(JSONObject json) {
		super(json);
		videopath = opt(json, "videopath");
	}

	public AttachmentDownLoadMsg(Parcel in) {
		super(in);
		// Read after the parent's content and extra, in the same order writeToParcel writes them.
		// Changing one order without the other would mix up the fields.
		videopath = ParcelUtils.readFromParcel(in);
	}

	public static AttachmentDownLoadMsg obtain(String content, String extra) {
		AttachmentDownLoadMsg m = new AttachmentDownLoadMsg();
		m.setContent(content);
		m.setExtra(extra);
		return m;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// A null videopath is left out of the body, so a decoded message without the key reads it
		// back as null again.
		if (videopath != null) {
			json.put("videopath", videopath);
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeToParcel(dest, videopath);
	}

	public static final Creator<AttachmentDownLoadMsg> CREATOR = new Creator<AttachmentDownLoadMsg>() {
		public AttachmentDownLoadMsg createFromParcel(Parcel in) {
			return new AttachmentDownLoadMsg(in);
		}

		public AttachmentDownLoadMsg[] newArray(int size) {
			return new AttachmentDownLoadMsg[size];
		}
	};
}
