// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Message of the "renew password" step, with the gateway's password policy text. */
public class SFChangePswMessage extends SFBaseMessage {

	public String policyMsg;

	public SFChangePswMessage(long errCode, String errStr, String policyMsg) {
		super(errCode, errStr);
		this.policyMsg = policyMsg;
	}
}
