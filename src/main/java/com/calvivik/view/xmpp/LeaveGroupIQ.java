package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：退出群（newOwner 为转交的群主，可为空）。
 * &lt;leavegroup xmlns="http://zalmevel.com.cn/wechat/leavegroup" .../&gt;
 */
public class LeaveGroupIQ extends IQ {
	public static final String ELEMENT = "leavegroup";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/leavegroup";
	private final String groupId;
	private final String newOwner;

	public LeaveGroupIQ(String groupId, String newOwner) {
		this.groupId = groupId;
		this.newOwner = newOwner;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" groupId=\"").append(esc(groupId)).append("\"");
		sb.append(" newOwner=\"").append(esc(newOwner)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
