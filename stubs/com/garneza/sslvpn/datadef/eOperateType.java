// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Asynchronous operations of the VPN engine; value() is the eventCode given to OnAcceptResultListener. */
public enum eOperateType {
	OPERATION_UNKNOWN, OPERATION_GET_SERVERCFG, OPERATION_AUTH_LOGININFO, OPERATION_LOGIN_SYSTEM, OPERATION_GET_RESOURCE,
	OPERATION_START_SERVICE, OPERATION_CLOSE_SERVICE, OPERATION_LOGOUT_SYSTEM, OPERATION_GET_CAPTCHA,
	OPERATION_UPLOAD_FEATURECODE, OPERATION_MODIFY_PASSWORD, OPERATION_GET_KEEPSTATUS, OPERATION_CHECK_NETSTATUS,
	OPERATION_TRYFIX_VPNTUNNEL, OPERATION_NETCONFIG_NETACCESS, OPERATION_MODIFY_TELPHONE, OPERATION_MODIFY_EMAIL,
	OPERATION_FORGET_PASSWD;

	public int value() {
		return ordinal();
	}

	public static eOperateType valueOf(int value) {
		eOperateType[] all = values();
		return value >= 0 && value < all.length ? all[value] : OPERATION_UNKNOWN;
	}
}
