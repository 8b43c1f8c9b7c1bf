// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn.lib.VPNService), which no registry serves.
// The real engine speaks TopSec's VPN protocol in native code and builds a tunnel. This stand-in builds none:
// setConfigInfo checks that the gateway from the app's settings accepts a TCP connection (its config: no
// captcha); loginVOne posts the account and password to the gateway's /login (the VPN gateway stand-in,
// emserver.VpnGateway) and is logged in when it accepts them; the resource list is empty and startService
// marks the service running without a tunnel. A failed operation is reported with result -1, its reason
// in data1 and getErrorInfoByCode(-1).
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
import com.garneza.sslvpn.datadef.BaseResourceInfo;
import com.garneza.sslvpn.datadef.ServiceAuthCfg;
import com.garneza.sslvpn.datadef.VPNStaus;
import com.garneza.sslvpn.datadef.eOperateType;
import com.garneza.sslvpn.datadef.pf.ResourceInfoForConnect;

import emserver.VpnGateway;

public class VPNService implements IVPNHelper {

	public static final int ERR_FAILED = -1;

	private static VPNService instance;

	private final Handler main = new Handler(Looper.getMainLooper());

	private OnAcceptResultListener listener;

	private BaseConfigInfo config;

	private volatile String lastError = "VPN not configured";

	/** the gateway accepted the account / the service was started */
	private volatile boolean loggedIn, running;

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
		report(op, ERR_FAILED, null, reason);
	}

	private void report(final eOperateType op, final int result, final Object data, final Object data1) {
		final OnAcceptResultListener l = listener;
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					l.onAcceptExecResultListener(op.value(), result, data, data1);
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
				if (host == null || host.length() == 0 || port <= 0) {
					report(eOperateType.OPERATION_GET_SERVERCFG, "invalid VPN gateway address");
					return;
				}
				Socket s = new Socket();
				try {
					int timeout = config.m_iTimeOut > 0 ? config.m_iTimeOut * 1000 : 5000;
					s.connect(new InetSocketAddress(host, port), timeout);
					report(eOperateType.OPERATION_GET_SERVERCFG, 0, new ServiceAuthCfg(), null);
				} catch (Exception e) {
					report(eOperateType.OPERATION_GET_SERVERCFG, "cannot reach VPN gateway " + host + ":" + port + " (" + e.getMessage() + ")");
				} finally {
					try {
						s.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	public void loginVOne(final BaseAccountInfo account) {
		if (config == null) {
			report(eOperateType.OPERATION_LOGIN_SYSTEM, lastError);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String refused = VpnGateway.login(config.m_strVPNIP, config.m_iServerPort, String.valueOf(account.m_strAccount),
							String.valueOf(account.m_strLoginPasswd), 0);
					loggedIn = refused == null;
					if (loggedIn) {
						report(eOperateType.OPERATION_LOGIN_SYSTEM, 0, null, null);
					} else {
						report(eOperateType.OPERATION_LOGIN_SYSTEM, refused);
					}
				} catch (Exception e) {
					report(eOperateType.OPERATION_LOGIN_SYSTEM, "VPN gateway did not answer (" + e.getMessage() + ")");
				}
			}
		}).start();
	}

	public void kickTheCurrentUserOffImmediately(String extraCode) {
		report(eOperateType.OPERATION_LOGIN_SYSTEM, lastError);
	}

	public void logoutVOne() {
		if (loggedIn) {
			loggedIn = false;
			report(eOperateType.OPERATION_LOGOUT_SYSTEM, 0, null, null);
		} else {
			report(eOperateType.OPERATION_LOGOUT_SYSTEM, "not logged in");
		}
	}

	/** the gateway publishes no resources: two empty lists */
	public void requestVPNResInfo() {
		if (loggedIn) {
			report(eOperateType.OPERATION_GET_RESOURCE, 0, new BaseResourceInfo[0], new ResourceInfoForConnect[0]);
		} else {
			report(eOperateType.OPERATION_GET_RESOURCE, "not logged in");
		}
	}

	public void requestCaptcha() {
		report(eOperateType.OPERATION_GET_CAPTCHA, "the gateway asks no captcha");
	}

	public void startService() {
		if (loggedIn) {
			running = true;
			report(eOperateType.OPERATION_START_SERVICE, 0, null, null);
		} else {
			report(eOperateType.OPERATION_START_SERVICE, "not logged in");
		}
	}

	public void startService(Context context, Object param) {
		startService();
	}

	public void closeService() {
		if (running) {
			running = false;
			report(eOperateType.OPERATION_CLOSE_SERVICE, 0, null, null);
		} else {
			report(eOperateType.OPERATION_CLOSE_SERVICE, "service not running");
		}
	}

	public void toGrantStartVpnService(int resultCode) {
	}

	public int getVPNRunningStateInSyncMode() {
		return (loggedIn ? VPNStaus.STATUS_USER_LOGGEDIN : 0) | (running ? VPNStaus.STATUS_SERVICE_RUNNING : 0);
	}

	public String getErrorInfoByCode(int code) {
		return code == ERR_FAILED ? lastError : "error " + code;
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
