// Stand-in for the Sangfor SSL VPN client SDK (com.sangfor.ssl.SangforAuth), which no registry serves.
// The real SDK runs Sangfor's proprietary SSL VPN protocol in native code. This stand-in cannot build a
// tunnel: vpnInit checks whether the gateway address from the app's settings accepts a TCP connection and
// then always reports RESULT_VPN_INIT_FAIL to the delegate, with vpnGeterr() telling why; vpnLogin
// fails the same way. The status never becomes online (5).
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
					lastError = "VPN gateway " + host + ":" + port
							+ " reached, but this build has no Sangfor SSL VPN client";
				} catch (Exception e) {
					lastError = "cannot reach VPN gateway " + host + ":" + port + " (" + e.getMessage() + ")";
				} finally {
					try {
						s.close();
					} catch (Exception e) {
					}
				}
				status = VPN_STATUS_UNSTART;
				final IVpnDelegate d = delegate;
				if (d != null) {
					main.post(new Runnable() {
						public void run() {
							d.vpnCallback(IVpnDelegate.RESULT_VPN_INIT_FAIL, 0);
						}
					});
				}
			}
		}).start();
		return true;
	}

	public boolean vpnLogin(int authType) {
		lastError = "VPN not initialised (no Sangfor SSL VPN client in this build)";
		return false;
	}

	public boolean vpnLogout() {
		status = VPN_STATUS_UNSTART;
		return true;
	}

	public boolean vpnCancelLogin() {
		return true;
	}
}
