package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：查询同账号的其他人员（回 AccountUsersIQ）。
 * &lt;account xmlns="http://zalmevel.com.cn/wechat/account" .../&gt;
 */
public class QueryAccountIQ extends IQ {
	public static final String ELEMENT = "account";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/account";

	public QueryAccountIQ() {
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
