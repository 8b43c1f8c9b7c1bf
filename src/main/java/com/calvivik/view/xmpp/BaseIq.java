package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 旧版微信服务器回的查询结果：getIqType 为 0 在线用户、1 单个用户信息、4 群信息。
 */
public abstract class BaseIq extends IQ {

	public abstract int getIqType();

	@Override
	public String getChildElementXML() {
		return null;
	}
}
