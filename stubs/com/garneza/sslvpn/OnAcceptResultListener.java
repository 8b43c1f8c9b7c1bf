// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn;

/** Results of the VPN engine's asynchronous operations (eventCode is an eOperateType value, result 0 = success). */
public interface OnAcceptResultListener {

	void onAcceptExecResultListener(int eventCode, int result, Object data, Object data1);
}
