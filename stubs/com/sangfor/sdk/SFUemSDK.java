// Stand-in for the Sangfor UEM SDK (com.sangfor.sdk.SFUemSDK), which no registry serves.
// The real SDK authenticates against a Sangfor gateway with its own protocol and native code and builds a
// tunnel. This stand-in builds none: startPasswordAuth posts the user and password to the gateway's /login
// (the VPN gateway stand-in, emserver.VpnGateway, plain HTTP at the address's host and port) and reports
// onAuthSuccess when it accepts them, else onAuthFailed with the gateway's reason (or why it was not reached).
// setSpaConfig checks the JSON it is given and keeps it; it reports success only for a well-formed config.
package com.sangfor.sdk;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFAuthType;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFSetSpaConfigListener;

import emserver.VpnGateway;

public class SFUemSDK {

	/** error codes of this stand-in */
	public static final long ERR_NOT_SUPPORTED = 10001;
	public static final long ERR_GATEWAY_UNREACHABLE = 10002;
	public static final long ERR_BAD_CONFIG = 10003;
	public static final long ERR_AUTH_FAILED = 10004;

	private static SFUemSDK instance;

	private static String spaConfig;

	private final Handler main = new Handler(Looper.getMainLooper());

	private SFAuthResultListener listener;

	public static synchronized SFUemSDK getInstance() {
		if (instance == null) {
			instance = new SFUemSDK();
		}
		return instance;
	}

	private android.content.Context context;

	/** keeps the application context; the stand-in has no engine to start */
	public void initSDK(android.content.Context context) {
		this.context = context;
	}

	public void setAuthResultListener(SFAuthResultListener listener) {
		this.listener = listener;
	}

	public String getSdkVersion() {
		return "stand-in (no Sangfor UEM SDK)";
	}

	public static void setSpaConfig(String config, final SFSetSpaConfigListener l) {
		SFBaseMessage msg;
		try {
			JSONObject o = new JSONObject(config);
			if (o.optString("loginAddress").length() == 0 || o.optString("spaSecret").length() == 0) {
				msg = new SFBaseMessage(ERR_BAD_CONFIG, "loginAddress and spaSecret are required");
			} else {
				spaConfig = config;
				msg = new SFBaseMessage(0, "");
			}
		} catch (Exception e) {
			msg = new SFBaseMessage(ERR_BAD_CONFIG, "bad SPA config: " + e.getMessage());
		}
		if (l != null) {
			l.onSetSpaConfig(spaConfig, msg);
		}
	}

	public void startPasswordAuth(final String address, String user, String password) {
		new Thread(new Runnable() {
			public void run() {
				String host = null;
				int port = 443;
				try {
					URI u = new URI(address.contains("://") ? address : "https://" + address);
					host = u.getHost();
					if (u.getPort() > 0) {
						port = u.getPort();
					}
				} catch (Exception e) {
					host = null;
				}
				if (host == null) {
					fail(new SFBaseMessage(ERR_NOT_SUPPORTED, "invalid VPN address " + address));
					return;
				}
				try {
					String refused = VpnGateway.login(host, port, user, password, 15000);
					if (refused != null) {
						fail(new SFBaseMessage(ERR_AUTH_FAILED, refused));
						return;
					}
				} catch (Exception e) {
					fail(new SFBaseMessage(ERR_GATEWAY_UNREACHABLE, "cannot reach VPN gateway " + host + ":" + port + " (" + e.getMessage() + ")"));
					return;
				}
				final SFAuthResultListener l = listener;
				if (l != null) {
					main.post(new Runnable() {
						public void run() {
							l.onAuthSuccess(new SFBaseMessage(0, ""));
						}
					});
				}
			}
		}).start();
	}

	public void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
		fail(new SFBaseMessage(ERR_NOT_SUPPORTED, "no authentication session (no Sangfor UEM client in this build)"));
	}

	private void fail(final SFBaseMessage msg) {
		final SFAuthResultListener l = listener;
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					l.onAuthFailed(msg);
				}
			});
		}
	}

	private final java.util.List<com.sangfor.sdk.base.SFLogoutListener> logoutListeners = new java.util.concurrent.CopyOnWriteArrayList<com.sangfor.sdk.base.SFLogoutListener>();

	/** listeners told on logout() */
	public void registerLogoutListener(com.sangfor.sdk.base.SFLogoutListener l) {
		if (l != null && !logoutListeners.contains(l)) {
			logoutListeners.add(l);
		}
	}

	public void unRegisterLogoutListener(com.sangfor.sdk.base.SFLogoutListener l) {
		logoutListeners.remove(l);
	}

	public void logout() {
		final com.sangfor.sdk.base.SFBaseMessage msg = new com.sangfor.sdk.base.SFBaseMessage(0, "logout");
		for (final com.sangfor.sdk.base.SFLogoutListener l : logoutListeners) {
			main.post(new Runnable() {
				public void run() {
					l.onLogout(com.sangfor.sdk.base.SFLogoutType.USER, msg);
				}
			});
		}
	}
}
