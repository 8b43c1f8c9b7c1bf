// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Captcha image bytes. */
public class BaseCaptchaInfo {
	public byte[] m_btData;
	public int m_iLength;
}
