package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：查询群共享文件（回 ShareFileInfoIQ）。
 * &lt;sharefile xmlns="http://zalmevel.com.cn/wechat/sharefile" .../&gt;
 */
public class QuerySharedFileIQ extends IQ {
	public static final String ELEMENT = "sharefile";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/sharefile";
	private final String groupId;

	public QuerySharedFileIQ(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" groupId=\"").append(esc(groupId)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
