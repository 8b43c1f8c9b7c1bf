// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

public enum eExtraCodeType {
	EXTRA_CODE_NONE(0), EXTRA_CODE_CAPTCHA(1), EXTRA_CODE_SMS(2);

	private final int value;

	eExtraCodeType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
