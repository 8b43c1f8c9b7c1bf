// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Login account: login type, user, password, optional captcha and the device feature code. */
public class BaseAccountInfo {
	public int m_iLoginType;
	public String m_strAccount;
	public String m_strLoginPasswd;
	public String m_strExtraCode;
	public int m_iExtraCodeType;
	public String m_strPhoneFeatureCode;
}
