package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：按人员 id 查登录名等信息（回 UserInfoIQ）。
 * &lt;userinfo xmlns="http://zalmevel.com.cn/wechat/userinfo" .../&gt;
 */
public class QueryLoginIDByIDIQ extends IQ {
	public static final String ELEMENT = "userinfo";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/userinfo";
	private final String id;

	public QueryLoginIDByIDIQ(String id) {
		this.id = id;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" id=\"").append(esc(id)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
