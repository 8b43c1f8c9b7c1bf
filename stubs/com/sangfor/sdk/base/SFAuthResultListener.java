// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

public interface SFAuthResultListener {

	void onAuthSuccess(SFBaseMessage msg);

	void onAuthFailed(SFBaseMessage msg);

	/** the gateway asks for another authentication step */
	void onAuthProgress(SFAuthType authType, SFBaseMessage msg);
}
