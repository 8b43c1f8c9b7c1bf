package com.calvivik.view.xmpp;

import java.util.ArrayList;

/**
 * 在线用户：&lt;online xmlns="http://zalmevel.com.cn/wechat/online"&gt;&lt;item id=".."/&gt;...&lt;/online&gt;
 */
public class UsersOnlineIQ extends BaseIq {
	private final ArrayList<String> onlineUserIDs = new ArrayList<String>();

	@Override
	public int getIqType() {
		return 0;
	}

	public ArrayList<String> getOnlineUserIDs() {
		return onlineUserIDs;
	}
}
