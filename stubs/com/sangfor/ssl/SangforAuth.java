// Stand-in for the Sangfor SSL VPN client SDK (com.sangfor.ssl.SangforAuth), which no registry serves.
// The real SDK runs Sangfor's proprietary SSL VPN protocol in native code. This stand-in builds no tunnel:
// vpnInit checks that the gateway address from the app's settings accepts a TCP connection
// (RESULT_VPN_INIT_SUCCESS, else RESULT_VPN_INIT_FAIL with vpnGeterr() telling why); vpnLogin(1) posts
// NamePasswordAuth.name/password to the gateway's /login (the VPN gateway stand-in, emserver.VpnGateway):
// accepted -> online (5) and RESULT_VPN_AUTH_SUCCESS with no further step (17), refused ->
// RESULT_VPN_AUTH_FAIL with the gateway's reason.
package com.sangfor.ssl;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.common.VpnCommon;

import emserver.VpnGateway;

public class SangforAuth {

	public static final int AUTH_MODULE_EASYAPP = 0;
	public static final int AUTH_MODULE_L3VPN = 1;

	/** vpnQueryStatus values */
	public static final int VPN_STATUS_UNSTART = 0;
	public static final int VPN_STATUS_INITING = 1;
	public static final int VPN_STATUS_INIT_OK = 2;
	public static final int VPN_STATUS_AUTH_OK = 4;
	public static final int VPN_STATUS_ONLINE = 5;

	private static SangforAuth instance;

	private final Map<String, String> loginParams = new HashMap<String, String>();

	private IVpnDelegate delegate;

	private int module;

	private volatile int status = VPN_STATUS_UNSTART;

	private volatile String lastError = "";

	private final Handler main = new Handler(Looper.getMainLooper());

	/** the gateway vpnInit reached */
	private String host;

	private int port;

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	public void init(Application app, Activity activity, IVpnDelegate delegate, int module) throws SFException {
		if (delegate == null) {
			throw new SFException("delegate is null");
		}
		this.delegate = delegate;
		this.module = module;
	}

	public String vpnGetSdkVersion() {
		return "stand-in (no Sangfor SSL VPN SDK)";
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public int getModuleUsed() {
		return module;
	}

	public int vpnQueryStatus() {
		return status;
	}

	public String vpnGeterr() {
		return lastError;
	}

	/**
	 * Starts VPN initialisation against ip:port; the result comes to IVpnDelegate.vpnCallback.
	 */
	public boolean vpnInit(final long ip, final int port) {
		if (ip == 0 || port <= 0) {
			lastError = "invalid VPN server address";
			return false;
		}
		status = VPN_STATUS_INITING;
		final String host = VpnCommon.longToIp(ip);
		new Thread(new Runnable() {
			public void run() {
				int timeout = 25000;
				try {
					timeout = Integer.parseInt(loginParams.get("Auth.Connect.timeout")) * 1000;
				} catch (Exception e) {
					// default timeout
				}
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), timeout);
					SangforAuth.this.host = host;
					SangforAuth.this.port = port;
					status = VPN_STATUS_INIT_OK;
				} catch (Exception e) {
					lastError = "cannot reach VPN gateway " + host + ":" + port + " (" + e.getMessage() + ")";
					status = VPN_STATUS_UNSTART;
				} finally {
					try {
						s.close();
					} catch (Exception e) {
					}
				}
				callback(status == VPN_STATUS_INIT_OK ? IVpnDelegate.RESULT_VPN_INIT_SUCCESS
						: IVpnDelegate.RESULT_VPN_INIT_FAIL, 0);
			}
		}).start();
		return true;
	}

	private void callback(final int result, final int authType) {
		final IVpnDelegate d = delegate;
		if (d != null) {
			main.post(new Runnable() {
				public void run() {
					d.vpnCallback(result, authType);
				}
			});
		}
	}

	/** user name and password (authType 1) against the gateway vpnInit reached; the result comes to vpnCallback */
	public boolean vpnLogin(int authType) {
		if (status < VPN_STATUS_INIT_OK) {
			lastError = "VPN not initialised";
			return false;
		}
		if (authType != 1) {
			lastError = "authentication type " + authType + " is not offered by the gateway";
			return false;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String refused = VpnGateway.login(host, port, String.valueOf(loginParams.get("NamePasswordAuth.name")),
							String.valueOf(loginParams.get("NamePasswordAuth.password")), 0);
					if (refused == null) {
						status = VPN_STATUS_ONLINE;
						callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, 17); // 17: no further authentication step
						return;
					}
					lastError = refused;
				} catch (Exception e) {
					lastError = "VPN gateway " + host + ":" + port + " did not answer (" + e.getMessage() + ")";
				}
				callback(IVpnDelegate.RESULT_VPN_AUTH_FAIL, 0);
			}
		}).start();
		return true;
	}

	public boolean vpnLogout() {
		status = VPN_STATUS_UNSTART;
		return true;
	}

	public boolean vpnCancelLogin() {
		return true;
	}
}
