// Stand-in for the Sangfor mobile security SDK (com.sangfor.sdk.SFMobileSecuritySDK), which no registry
// serves. Without an authentication session there is no graphic or SMS code to fetch, so both calls
// report failure to their listener.
package com.sangfor.sdk;

import com.sangfor.sdk.base.SFRegetRandCodeListener;
import com.sangfor.sdk.base.SFRegetSmsListener;
import com.sangfor.sdk.base.SFSmsMessage;

public class SFMobileSecuritySDK {

	private static SFMobileSecuritySDK instance;

	public static synchronized SFMobileSecuritySDK getInstance() {
		if (instance == null) {
			instance = new SFMobileSecuritySDK();
		}
		return instance;
	}

	public void regetRandCode(SFRegetRandCodeListener l) {
		if (l != null) {
			l.onRegetRandCode(false, null, 0);
		}
	}

	public void regetSmsCode(SFRegetSmsListener l) {
		if (l != null) {
			l.onRegetSmsCode(false, new SFSmsMessage(SFUemSDK.ERR_NOT_SUPPORTED,
					"no authentication session (no Sangfor UEM client in this build)", "", 0, false));
		}
	}
}
