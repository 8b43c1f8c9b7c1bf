// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Bits of the running state returned by IVPNHelper.getVPNRunningStateInSyncMode. */
public class VPNStaus {

	public static final int STATUS_USER_LOGGEDIN = 0x01;
	public static final int STATUS_SERVICE_RUNNING = 0x02;

	public static boolean IsUserLoggedin(int status) {
		return (status & STATUS_USER_LOGGEDIN) != 0;
	}

	public static boolean IsVPNServiceRunning(int status) {
		return (status & STATUS_SERVICE_RUNNING) != 0;
	}
}
