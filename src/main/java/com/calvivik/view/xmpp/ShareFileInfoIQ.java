package com.calvivik.view.xmpp;

import com.calvivik.view.bean.ShareFile;

import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;

/**
 * 群共享文件：&lt;sharefile xmlns="http://zalmevel.com.cn/wechat/sharefile" groupId=".."&gt;
 * &lt;file id name size uploader loginId createTime/&gt;...&lt;/sharefile&gt;
 */
public class ShareFileInfoIQ extends IQ {
	private String groupID;
	private final ArrayList<ShareFile> shareArrayList = new ArrayList<ShareFile>();

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public ArrayList<ShareFile> getShareArrayList() {
		return shareArrayList;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
