// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Why the VPN session ended. */
public enum SFLogoutType {
	USER, TIMEOUT, KICKED_OFF, ERROR
}
