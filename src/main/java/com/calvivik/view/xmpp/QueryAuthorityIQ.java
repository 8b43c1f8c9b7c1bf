package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：查询发广播的权限（回 AuthorityIQ）。
 * &lt;authority xmlns="http://zalmevel.com.cn/wechat/authority" .../&gt;
 */
public class QueryAuthorityIQ extends IQ {
	public static final String ELEMENT = "authority";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/authority";

	public QueryAuthorityIQ() {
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
