package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：查询客户端密钥（回 ClientKeyIQ）。
 * &lt;clientkey xmlns="http://zalmevel.com.cn/wechat/clientkey" .../&gt;
 */
public class QueryClientKeyIQ extends IQ {
	public static final String ELEMENT = "clientkey";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/clientkey";

	public QueryClientKeyIQ() {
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
