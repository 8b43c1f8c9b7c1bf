package com.calvivik.view.rongmessage;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 命令通知消息 (FW:CMDMsg)
 * Body: {"content": ..., "extra": ...}; extra is a JSON string the app reads with ActivityUtil.
 */
@MessageTag(value = "FW:CMDMsg", flag = MessageTag.ISPERSISTED)
public class CommonNotifyMsg extends MessageContent {
	private String content;
	private String extra;

	public CommonNotifyMsg() {
	}

	public CommonNotifyMsg(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			content = json.has("content") ? json.optString("content") : null;
			extra = json.has("extra") ? json.optString("extra") : null;
		} catch (Exception e) {
			content = null;
		}
	}

	public CommonNotifyMsg(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	public static CommonNotifyMsg obtain(String content, String extra) {
		CommonNotifyMsg m = new CommonNotifyMsg();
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

	public static final Creator<CommonNotifyMsg> CREATOR = new Creator<CommonNotifyMsg>() {
		public CommonNotifyMsg createFromParcel(Parcel in) {
			return new CommonNotifyMsg(in);
		}

		public CommonNotifyMsg[] newArray(int size) {
			return new CommonNotifyMsg[size];
		}
	};
}
