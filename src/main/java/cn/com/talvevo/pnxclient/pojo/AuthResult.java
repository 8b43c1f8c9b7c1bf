/*
 * Filled by GwReponseParse.parseAuthXml, which does not check errorcode, so callers compare it
 * with "0" themselves. AuthService keeps the latest result, sends session as its Session header
 * and selects the first app.
 */
package cn.com.talvevo.pnxclient.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关认证应答: 错误码("0" 通过)、错误信息、会话标识与可访问的应用.
 */
public class AuthResult {

	private String errorcode;

	private String errormsg;

	private String session;

	/**
	 * Never null after construction unless setAppInfos is given null.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();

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

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public List<AppInfo> getAppInfos() {
		return appInfos;
	}

	public void setAppInfos(List<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}
}
