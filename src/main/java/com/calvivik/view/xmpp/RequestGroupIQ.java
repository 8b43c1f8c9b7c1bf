package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：取某个群在 date 之后的信息（回 GroupInfoIQ）。
 * &lt;groupinfo xmlns="http://zalmevel.com.cn/wechat/groupinfo" .../&gt;
 */
public class RequestGroupIQ extends IQ {
	public static final String ELEMENT = "groupinfo";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/groupinfo";
	private final String date;
	private final String groupId;

	public RequestGroupIQ(String date, String groupId) {
		this.date = date;
		this.groupId = groupId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" date=\"").append(esc(date)).append("\"");
		sb.append(" groupId=\"").append(esc(groupId)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
