package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信：删除一个群共享文件。
 * &lt;deletefile xmlns="http://zalmevel.com.cn/wechat/deletefile" .../&gt;
 */
public class DeleteSharedFileIQ extends IQ {
	public static final String ELEMENT = "deletefile";
	public static final String NAMESPACE = "http://zalmevel.com.cn/wechat/deletefile";
	private final String fileId;

	public DeleteSharedFileIQ(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
		sb.append(" fileId=\"").append(esc(fileId)).append("\"");
		sb.append("/>");
		return sb.toString();
	}

	static String esc(String s) {
		return s == null ? "" : org.jivesoftware.smack.util.StringUtils.escapeForXML(s).toString();
	}
}
