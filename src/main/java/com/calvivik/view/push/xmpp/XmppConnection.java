package com.calvivik.view.push.xmpp;

import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Openfire 连接管理
 * The one XMPP connection of the Openfire mode, made from the server settings Constants.config.openfireHost
 * ("host" or "host:port", port 5222 when not given) and Constants.config.openfireDomain (the XMPP domain).
 */
public class XmppConnection {
	private static final int DEFAULT_PORT = 5222;

	/** XMPP domain of the current connection (user ids are "<id>@SERVER_DOMAIN"). */
	public static String SERVER_DOMAIN = Constants.config != null && StringUtil.isNotEmpty(Constants.config.openfireDomain)
			? Constants.config.openfireDomain : "";

	private static XMPPTCPConnection connection;

	/** The connection, created (not yet connected) on first use; null while no server is set. */
	public static synchronized XMPPTCPConnection getConnection() {
		if (connection == null) {
			if (Constants.config == null || StringUtil.isEmpty(Constants.config.openfireHost)) {
				return null;
			}
			String host = Constants.config.openfireHost.trim();
			int port = DEFAULT_PORT;
			int colon = host.lastIndexOf(':');
			if (colon > 0) {
				try {
					port = Integer.parseInt(host.substring(colon + 1));
					host = host.substring(0, colon);
				} catch (NumberFormatException e) {
					port = DEFAULT_PORT;
				}
			}
			String domain = StringUtil.isNotEmpty(Constants.config.openfireDomain) ? Constants.config.openfireDomain : host;
			SERVER_DOMAIN = domain;
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(true);
			config.setSendPresence(true);
			connection = new XMPPTCPConnection(config);
		}
		return connection;
	}

	public static synchronized boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/** Whether the connection is logged in as this user. */
	public static synchronized boolean isLogin(String username) {
		if (connection == null || !connection.isAuthenticated() || connection.getUser() == null || username == null) {
			return false;
		}
		return username.equalsIgnoreCase(StringUtils.parseName(connection.getUser()));
	}

	/** Disconnects and forgets the connection (the next getConnection makes a new one). */
	public static synchronized void closeConnection() {
		if (connection != null) {
			try {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection = null;
		}
	}

	/** closeConnection on a thread of its own (the caller may be the UI thread). */
	public static void closeConnectionWithThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				closeConnection();
			}
		}, "xmpp-close").start();
	}
}
