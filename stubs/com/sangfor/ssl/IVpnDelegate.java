// Stand-in for the Sangfor SSL VPN client SDK (com.sangfor.ssl), which no registry serves.
// Callback interface the app implements to hear about VPN init/login results.
package com.sangfor.ssl;

public interface IVpnDelegate {

	int RESULT_VPN_INIT_FAIL = -2;
	int RESULT_VPN_AUTH_FAIL = -1;
	int RESULT_VPN_L3VPN_FAIL = -3;
	int RESULT_VPN_INIT_SUCCESS = 1;
	int RESULT_VPN_AUTH_SUCCESS = 2;
	int RESULT_VPN_AUTH_LOGOUT = 3;
	int RESULT_VPN_AUTH_CANCEL = 4;
	int RESULT_VPN_L3VPN_SUCCESS = 5;

	void vpnCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] data);

	void reloginCallback(int status, int result);
}
