// Stand-in for the Sangfor SSL VPN client SDK (com.sangfor.ssl), which no registry serves.
package com.sangfor.ssl;

public class SFException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFException(String msg) {
		super(msg);
	}
}
