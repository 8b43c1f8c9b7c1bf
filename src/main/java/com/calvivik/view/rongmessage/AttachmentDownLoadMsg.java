package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 附件消息 (FW:attachmentMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:attachmentMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class AttachmentDownLoadMsg extends MessageContent {
	private String content;
	private String extra;
	private String videopath;

	public AttachmentDownLoadMsg() {
	}

	public AttachmentDownLoadMsg(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
			videopath = json.has("videopath") ? json.optString("videopath") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public AttachmentDownLoadMsg(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
		videopath = ParcelUtils.readFromParcel(in);
	}

	public static AttachmentDownLoadMsg obtain(String content, String extra) {
		AttachmentDownLoadMsg m = new AttachmentDownLoadMsg();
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

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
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
			if (videopath != null) {
				json.put("videopath", videopath);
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
