package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：查询自己所在的群（回 GroupInfoIQ）。
 * &lt;groups xmlns="http://zalmevel.com.cn/wechat/groups" .../&gt;
 */
public class QueryGroupIQ extends IQ {
	public static final String ELEMENT = "groups";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/groups";

	public QueryGroupIQ() {
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
