package com.calvivik.view.xmpp;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已加入的群聊室（MultiUserChat），按群 id。
 */
public class XmppGroups {
	private static final XmppGroups GROUPS = new XmppGroups();
	private final Map<String, MultiUserChat> chats = new ConcurrentHashMap<String, MultiUserChat>();

	public static XmppGroups getGroups() {
		return GROUPS;
	}

	public MultiUserChat getMuChatByID(String groupId) {
		return groupId == null ? null : chats.get(groupId);
	}

	public void putMuChat(String groupId, MultiUserChat chat) {
		if (groupId != null && chat != null) {
			chats.put(groupId, chat);
		}
	}

	public void removeMuChat(String groupId) {
		if (groupId != null) {
			chats.remove(groupId);
		}
	}

	public void clear() {
		chats.clear();
	}
}
