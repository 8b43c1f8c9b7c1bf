package com.calvivik.view.xmpp;

import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.bean.ShareFile;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * 把旧版微信服务器回的查询结果解析成对应的 IQ（元素名见各 IQ 类）。
 */
public class LegacyIQProvider implements IQProvider {
	static final String NS = "http://zalmevel.com.cn/wechat/";
	private static final String[] ELEMENTS = {"online", "userinfo", "groups", "groupinfo", "authority", "clientkey", "account", "sharefile"};
	private static boolean registered;

	/** Registers the parser for every result element (once). */
	public static synchronized void register() {
		if (registered) {
			return;
		}
		LegacyIQProvider provider = new LegacyIQProvider();
		for (String e : ELEMENTS) {
			ProviderManager.addIQProvider(e, NS + e, provider);
		}
		registered = true;
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String root = parser.getName();
		IQ result;
		if ("online".equals(root)) {
			result = new UsersOnlineIQ();
		} else if ("userinfo".equals(root)) {
			result = new UserInfoIQ();
		} else if ("groups".equals(root) || "groupinfo".equals(root)) {
			result = new GroupInfoIQ();
		} else if ("authority".equals(root)) {
			AuthorityIQ a = new AuthorityIQ();
			a.setAuthoritiy("true".equals(parser.getAttributeValue(null, "value")));
			result = a;
		} else if ("clientkey".equals(root)) {
			ClientKeyIQ k = new ClientKeyIQ();
			k.setClientKey(parser.getAttributeValue(null, "key"));
			result = k;
		} else if ("account".equals(root)) {
			result = new AccountUsersIQ();
		} else {
			ShareFileInfoIQ s = new ShareFileInfoIQ();
			s.setGroupID(parser.getAttributeValue(null, "groupId"));
			result = s;
		}
		ChatGroupBean group = null;
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("item".equals(name)) {
				String id = parser.getAttributeValue(null, "id");
				if (result instanceof UsersOnlineIQ) {
					((UsersOnlineIQ) result).getOnlineUserIDs().add(id);
				} else if (result instanceof AccountUsersIQ) {
					((AccountUsersIQ) result).getOnlineUserIDs().add(id);
				}
			} else if ("property".equals(name) && result instanceof UserInfoIQ) {
				((UserInfoIQ) result).getUserProperties().put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
			} else if ("group".equals(name) && result instanceof GroupInfoIQ) {
				group = new ChatGroupBean();
				group.setGroupId(parser.getAttributeValue(null, "id"));
				group.setGroupName(parser.getAttributeValue(null, "name"));
				group.setSubject(parser.getAttributeValue(null, "subject"));
				group.setType(parser.getAttributeValue(null, "type"));
				group.setJointime(parser.getAttributeValue(null, "jointime"));
				((GroupInfoIQ) result).getGroupList().add(group);
			} else if ("member".equals(name) && group != null) {
				group.getUsers().add(parser.getAttributeValue(null, "loginId"));
			} else if ("file".equals(name) && result instanceof ShareFileInfoIQ) {
				ShareFile f = new ShareFile();
				f.setFileID(parser.getAttributeValue(null, "id"));
				f.setFileName(parser.getAttributeValue(null, "name"));
				f.setFileSize(parser.getAttributeValue(null, "size"));
				f.setFileUpLoaderName(parser.getAttributeValue(null, "uploader"));
				f.setLoginID(parser.getAttributeValue(null, "loginId"));
				f.setCreateTime(parser.getAttributeValue(null, "createTime"));
				((ShareFileInfoIQ) result).getShareArrayList().add(f);
			}
		}
		return result;
	}
}
