package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

import java.util.Map;

/**
 * 旧版微信：设定群成员（members 的键为成员登录名）。
 * &lt;members xmlns="http://zalmevel.com.cn/wechat/members" groupId=".."&gt;&lt;item loginId=".."/&gt;...&lt;/members&gt;
 */
public class SendGroupMembersIQ extends IQ {
	public static final String ELEMENT = "members";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/members";
	private final String groupId;
	private final Map<String, String> members;

	public SendGroupMembersIQ(String groupId, Map<String, String> members) {
		this.groupId = groupId;
		this.members = members;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\" groupId=\"")
				.append(QueryGroupIQ.esc(groupId)).append("\">");
		if (members != null) {
			for (String loginId : members.keySet()) {
				sb.append("<item loginId=\"").append(QueryGroupIQ.esc(loginId)).append("\"/>");
			}
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}
}
