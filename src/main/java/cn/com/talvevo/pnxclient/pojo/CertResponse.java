/*
 * Result of an RA issuance request, filled by GwReponseParse.parserCertResponse. That parser
 * guarantees only a non-null errorcode, and p7b is null when the reply has none.
 */
package cn.com.talvevo.pnxclient.pojo;

/**
 * RA(证书签发)应答: 错误码("0" 成功)、错误信息、Base64的P7B证书链.
 */
public class CertResponse {

	private String errorcode;

	private String errormsg;

	private String p7b;

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public String getP7b() {
		return p7b;
	}

	public void setP7b(String p7b) {
		this.p7b = p7b;
	}
}
