// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef.pf;

/** A port-forward resource: remote host/port mapped to a local port. */
public class ResourceInfoForConnect {
	public String m_strRemoteHost;
	public int m_iRemotePort;
	public int m_iLocalPort;
}
