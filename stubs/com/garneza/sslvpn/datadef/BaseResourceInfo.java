// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** A resource published by the gateway. */
public class BaseResourceInfo {
	public String m_strName;
	public String m_strModule;
	public String m_strAddress;
}
