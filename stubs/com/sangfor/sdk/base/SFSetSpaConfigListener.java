// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

public interface SFSetSpaConfigListener {

	void onSetSpaConfig(String spaResult, SFBaseMessage errorMsg);
}
