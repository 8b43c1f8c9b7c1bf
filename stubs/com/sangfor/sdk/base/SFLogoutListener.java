// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Told when the VPN session ends (user logout, timeout, kicked off). */
public interface SFLogoutListener {
	void onLogout(SFLogoutType type, SFBaseMessage message);
}
