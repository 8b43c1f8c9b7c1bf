// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn.lib.VPNService), which no registry serves.
// The real engine speaks TopSec's VPN protocol in native code. This stand-in cannot: setConfigInfo checks
// whether the gateway from the app's settings accepts a TCP connection and then reports
// OPERATION_GET_SERVERCFG as failed (result -1, data1 = the reason); every other operation is reported
// failed the same way. The user is never logged in and the service never runs.
package com.garneza.sslvpn.lib;

import java.net.InetSocketAddress;
import java.net.Socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garneza.sslvpn.IVPNHelper;
import com.garneza.sslvpn.OnAcceptResultListener;
import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;
import com.garneza.sslvpn.datadef.eOperateType;

public class VPNService implements IVPNHelper {

	public static final int ERR_NO_ENGINE = -1;

	private static VPNService instance;

	private final Handler main = new Handler(Looper.getMainLooper());

	private OnAcceptResultListener listener;

	private BaseConfigInfo config;

	private volatile String lastError = "VPN not configured";

	public static synchronized VPNService getVPNInstance(Context context) {
		if (instance == null) {
			instance = new VPNService();
		}
		return instance;
	}

	public void setOnAcceptResultListener(OnAcceptResultListener listener) {
		this.listener = listener;
	}

	private void report(final eOperateType op, final String reason) {
		lastError = reason;
		final OnAcceptResultListener l = listener;
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					l.onAcceptExecResultListener(op.value(), ERR_NO_ENGINE, null, reason);
				}
			});
		}
	}

	public void setConfigInfo(BaseConfigInfo info) {
		this.config = info;
		new Thread(new Runnable() {
			public void run() {
				String host = config == null ? null : config.m_strVPNIP;
				int port = config == null ? 0 : config.m_iServerPort;
				String why;
				if (host == null || host.length() == 0 || port <= 0) {
					why = "invalid VPN gateway address";
				} else {
					Socket s = new Socket();
					try {
						int timeout = config.m_iTimeOut > 0 ? config.m_iTimeOut * 1000 : 5000;
						s.connect(new InetSocketAddress(host, port), timeout);
						why = "VPN gateway " + host + ":" + port + " reached, but this build has no TopSec VPN engine";
					} catch (Exception e) {
						why = "cannot reach VPN gateway " + host + ":" + port + " (" + e.getMessage() + ")";
					} finally {
						try {
							s.close();
						} catch (Exception e) {
						}
					}
				}
				report(eOperateType.OPERATION_GET_SERVERCFG, why);
			}
		}).start();
	}

	public void loginVOne(BaseAccountInfo account) {
		report(eOperateType.OPERATION_LOGIN_SYSTEM, lastError);
	}

	public void kickTheCurrentUserOffImmediately(String extraCode) {
		report(eOperateType.OPERATION_LOGIN_SYSTEM, lastError);
	}

	public void logoutVOne() {
		report(eOperateType.OPERATION_LOGOUT_SYSTEM, "not logged in");
	}

	public void requestVPNResInfo() {
		report(eOperateType.OPERATION_GET_RESOURCE, lastError);
	}

	public void requestCaptcha() {
		report(eOperateType.OPERATION_GET_CAPTCHA, lastError);
	}

	public void startService() {
		report(eOperateType.OPERATION_START_SERVICE, lastError);
	}

	public void startService(Context context, Object param) {
		startService();
	}

	public void closeService() {
		report(eOperateType.OPERATION_CLOSE_SERVICE, "service not running");
	}

	public void toGrantStartVpnService(int resultCode) {
	}

	public int getVPNRunningStateInSyncMode() {
		return 0;
	}

	public String getErrorInfoByCode(int code) {
		return code == ERR_NO_ENGINE ? lastError : "error " + code;
	}

	public String getCertificateContentInSyncMode() {
		return "";
	}

	public String getExchangeDataFromMode(int mode) {
		return "";
	}

	public TrafficStatistic getTrafficStatisticInstance() {
		return new TrafficStatistic();
	}
}
