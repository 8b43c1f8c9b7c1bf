// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

/** Gateway authentication settings (whether a captcha is required). */
public class ServiceAuthCfg {

	public enum eCaptchaType {
		GID_TYPE_OFF, GID_TYPE_ON, GID_TYPE_AUTO
	}

	public eCaptchaType m_ectCaptchaType = eCaptchaType.GID_TYPE_OFF;
}
