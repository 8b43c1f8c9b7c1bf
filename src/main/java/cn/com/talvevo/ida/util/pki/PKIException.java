/*
 * Exception that keeps an error code and a description apart from the message. The message is
 * formatted as the code in brackets followed by the description.
 */
package cn.com.talvevo.ida.util.pki;

/**
 * PKI工具包异常: 错误码 + 描述, 可带原始异常.
 */
public class PKIException extends Exception {

	private static final long serialVersionUID = 6120451231879465121L;

	private String errCode = "";

	private String errDesc = "";

	/**
	 * With this constructor the code stays empty and the message is the description alone.
	 */
	public PKIException(String errDesc) {
		super(errDesc);
		this.errDesc = errDesc;
	}

	public PKIException(String errCode, String errDesc) {
		super("[" + errCode + "] " + errDesc);
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	public PKIException(String errCode, String errDesc, Throwable cause) {
		super("[" + errCode + "] " + errDesc, cause);
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}

	/**
	 * Returns the same values as getErrCode and getErrDesc under a second pair of names.
	 */
	public String getErrorCode() {
		return errCode;
	}

	public String getErrorDesc() {
		return errDesc;
	}
}
