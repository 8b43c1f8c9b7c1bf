// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Message of the SMS step: the phone number the code went to and the resend countdown. */
public class SFSmsMessage extends SFBaseMessage {

	private final String phoneNum;

	private final int countDown;

	private final boolean stillValid;

	public SFSmsMessage(long errCode, String errStr, String phoneNum, int countDown, boolean stillValid) {
		super(errCode, errStr);
		this.phoneNum = phoneNum;
		this.countDown = countDown;
		this.stillValid = stillValid;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public int getCountDown() {
		return countDown;
	}

	public boolean isStillValid() {
		return stillValid;
	}
}
