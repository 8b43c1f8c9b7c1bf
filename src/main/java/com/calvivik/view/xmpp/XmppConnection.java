package com.calvivik.view.xmpp;

import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 旧版微信（模块 12）的 XMPP 连接。与 Openfire 聊天用同一个连接（push.xmpp.XmppConnection，服务器设置里的
 * openfireHost / openfireDomain）。SERVER_HOST 为空表示没有设置聊天服务器。
 */
public class XmppConnection {

	public static String SERVER_HOST = configuredHost();
	public static String SERVER_DOMAIN = configuredDomain();

	private static String configuredHost() {
		return Constants.config != null && StringUtil.isNotEmpty(Constants.config.openfireHost) ? Constants.config.openfireHost : null;
	}

	private static String configuredDomain() {
		if (Constants.config != null && StringUtil.isNotEmpty(Constants.config.openfireDomain)) {
			return Constants.config.openfireDomain;
		}
		return configuredHost();
	}

	private static void refresh() {
		SERVER_HOST = configuredHost();
		SERVER_DOMAIN = configuredDomain();
	}

	public static XMPPTCPConnection getConnection() {
		refresh();
		LegacyIQProvider.register();
		return com.calvivik.view.push.xmpp.XmppConnection.getConnection();
	}

	public static boolean isConnected() {
		refresh();
		return com.calvivik.view.push.xmpp.XmppConnection.isConnected();
	}

	public static boolean isLogin(String username) {
		return com.calvivik.view.push.xmpp.XmppConnection.isLogin(username);
	}

	/** The network is back: connects again on a thread of its own (login is kept by Smack on reconnect). */
	public static void reconnect() {
		final XMPPTCPConnection conn = getConnection();
		if (conn == null || conn.isConnected()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "xmpp-reconnect").start();
	}

	public static void closeConnection() {
		com.calvivik.view.push.xmpp.XmppConnection.closeConnection();
	}

	public static void closeConnectionWithThread() {
		com.calvivik.view.push.xmpp.XmppConnection.closeConnectionWithThread();
	}
}
