package com.calvivik.view.xmpp;

import java.util.HashMap;

/**
 * 单个用户的信息：&lt;userinfo xmlns="http://zalmevel.com.cn/wechat/userinfo"&gt;&lt;property name="id" value=".."/&gt;...
 * （id、loginid、name ...）
 */
public class UserInfoIQ extends BaseIq {
	private final HashMap<String, String> userProperties = new HashMap<String, String>();

	@Override
	public int getIqType() {
		return 1;
	}

	public HashMap<String, String> getUserProperties() {
		return userProperties;
	}
}
