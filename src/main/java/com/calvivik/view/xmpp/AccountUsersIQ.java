package com.calvivik.view.xmpp;

import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;
import java.util.List;

/**
 * 同账号的人员 id：&lt;account xmlns="http://zalmevel.com.cn/wechat/account"&gt;&lt;item id=".."/&gt;...&lt;/account&gt;
 */
public class AccountUsersIQ extends IQ {
	private final List<String> onlineUserIDs = new ArrayList<String>();

	public List<String> getOnlineUserIDs() {
		return onlineUserIDs;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
