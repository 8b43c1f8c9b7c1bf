// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.datadef;

public enum eLoginType {
	LOGIN_TYPE_CODEWORD(1), LOGIN_TYPE_CERTIFICATE(2);

	private final int value;

	eLoginType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
