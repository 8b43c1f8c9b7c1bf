package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：把一个人移出群。
 * &lt;removemember xmlns="http://zalmevel.com.cn/wechat/removemember" .../&gt;
 */
public class RemoveGroupMemberIQ extends IQ {
	public static final String ELEMENT = "removemember";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/removemember";
	private final String groupId;
	private final String loginId;

	public RemoveGroupMemberIQ(String groupId, String loginId) {
		this.groupId = groupId;
		this.loginId = loginId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" groupId=\"").append(esc(groupId)).append("\"");
		sb.append(" loginId=\"").append(esc(loginId)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
