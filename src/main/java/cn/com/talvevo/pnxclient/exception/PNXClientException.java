/*
 * A checked exception that carries an error code and a description, with the message always built
 * as "[code] description". Constructors given only a code look the description up through
 * MessageCodeDec.getDec. The copying constructor keeps the other exception's code and description
 * and chains it as the cause.
 */
package cn.com.talvevo.pnxclient.exception;

import cn.com.talvevo.pnxclient.constant.MessageCodeDec;
import cn.com.talvevo.pnxclient.util.CommonUtil;

public class PNXClientException extends Exception {

	private static final long serialVersionUID = -2297398861298075800L;

	private String errorCode;

	private String errorDesc;

	public PNXClientException(String errCode) {
		super("[" + errCode + "] " + MessageCodeDec.getDec(errCode));
		this.errorCode = errCode;
		this.errorDesc = MessageCodeDec.getDec(errCode);
	}

	/**
	 * Rewraps another instance: the code and description stay the same, and the original becomes
	 * the cause.
	 */
	public PNXClientException(PNXClientException authEx) {
		super("[" + authEx.getErrorCode() + "] " + authEx.getErrorDesc(),
				authEx);
		this.errorCode = authEx.getErrorCode();
		this.errorDesc = authEx.getErrorDesc();
	}

	public PNXClientException(String errCode, Throwable cause1) {
		super("[" + errCode + "] " + MessageCodeDec.getDec(errCode), cause1);
		this.errorCode = errCode;
		this.errorDesc = MessageCodeDec.getDec(errCode);
	}

	public PNXClientException(String errCode, String errDesc1) {
		super("[" + errCode + "] " + errDesc1);
		this.errorCode = errCode;
		this.errorDesc = errDesc1;
	}

	public PNXClientException(String errCode, String errDesc1, Throwable cause1) {
		super("[" + errCode + "] " + errDesc1, cause1);
		this.errorCode = errCode;
		this.errorDesc = errDesc1;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errCode) {
		this.errorCode = errCode;
	}

	public String getErrorDesc() {
		// Falls back to a fresh lookup when no description is stored but a code is. If both are
		// empty, the stored value is returned unchanged.
		if (CommonUtil.isEmpty(errorDesc) && !CommonUtil.isEmpty(errorCode)) {
			return MessageCodeDec.getDec(errorCode);
		} else {
			return errorDesc;
		}
	}

	public void setErrorDesc(String errDesc) {
		this.errorDesc = errDesc;
	}

}
