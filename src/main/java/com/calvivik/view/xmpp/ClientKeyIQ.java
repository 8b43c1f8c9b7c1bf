package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 客户端密钥：&lt;clientkey xmlns="http://zalmevel.com.cn/wechat/clientkey" key=".."/&gt;
 */
public class ClientKeyIQ extends IQ {
	private String clientKey;

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
