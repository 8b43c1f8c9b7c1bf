package com.calvivik.view.xmpp;

import com.calvivik.view.bean.ChatGroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息：&lt;groups|groupinfo xmlns=".."&gt;&lt;group id name subject type jointime&gt;&lt;member loginId=".."/&gt;...
 * &lt;/group&gt;...
 */
public class GroupInfoIQ extends BaseIq {
	private final List<ChatGroupBean> groupList = new ArrayList<ChatGroupBean>();

	@Override
	public int getIqType() {
		return 4;
	}

	public List<ChatGroupBean> getGroupList() {
		return groupList;
	}
}
