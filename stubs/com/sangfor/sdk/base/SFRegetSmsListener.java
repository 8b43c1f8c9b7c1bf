// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

public interface SFRegetSmsListener {

	void onRegetSmsCode(boolean result, SFSmsMessage msg);
}
