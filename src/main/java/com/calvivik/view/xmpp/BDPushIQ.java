package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：登记百度推送的 userId、channelId。
 * &lt;bdpush xmlns="http://zalmevel.com.cn/wechat/bdpush" .../&gt;
 */
public class BDPushIQ extends IQ {
	public static final String ELEMENT = "bdpush";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/bdpush";
	private final String userId;
	private final String channelId;

	public BDPushIQ(String userId, String channelId) {
		this.userId = userId;
		this.channelId = channelId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" userId=\"").append(esc(userId)).append("\"");
		sb.append(" channelId=\"").append(esc(channelId)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
