// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Result / error message of an SDK call: 0 means success. */
public class SFBaseMessage {

	public long mErrCode;

	public String mErrStr;

	public SFBaseMessage() {
	}

	public SFBaseMessage(long errCode, String errStr) {
		this.mErrCode = errCode;
		this.mErrStr = errStr;
	}

	public String toString() {
		return "[" + mErrCode + "] " + mErrStr;
	}
}
