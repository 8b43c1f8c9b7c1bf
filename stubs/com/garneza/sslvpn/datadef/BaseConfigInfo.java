// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Gateway configuration: address, port, timeouts, enabled module. */
public class BaseConfigInfo {
	public int m_iLogLevel;
	public boolean m_blAutoReConnect;
	public int m_iRetryCount;
	public int m_iTimeOut;
	public int m_iEnableModule;
	public String m_strVPNIP;
	public int m_iServerPort;
	public int m_iWorkMode;
}
