package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

/**
 * 发广播的权限：&lt;authority xmlns="http://zalmevel.com.cn/wechat/authority" value="true|false"/&gt;
 */
public class AuthorityIQ extends IQ {
	private boolean authoritiy;

	public boolean isAuthoritiy() {
		return authoritiy;
	}

	public void setAuthoritiy(boolean authoritiy) {
		this.authoritiy = authoritiy;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
