/*
 * Values for a gateway authentication request. MessageAssembly.appendAuthBodyRequest sends them as
 * authmode, cert, signdata, signalg, algid, original, validtime and clientip, in that order, and
 * unset fields go out as empty values.
 */
package cn.com.talvevo.pnxclient.pojo;

/**
 * 网关认证请求: 认证方式、证书(Base64)、对原文的签名(Base64)、签名/摘要算法、原文、有效期(应用类型)、客户端IP.
 */
public class AuthRequest {

	private String authmode;

	/**
	 * Sent as cert.
	 */
	private String CERTB64;

	/**
	 * Sent as signdata.
	 */
	private String SINGDATA;

	/**
	 * Sent as signalg; ALGID below is sent as algid.
	 */
	private String SIGNALGID;

	private String ALGID;

	private String ORIGINAL;

	/**
	 * Sent as validtime.
	 */
	private String valid_Time;

	private String clientip;

	public String getAuthmode() {
		return authmode;
	}

	public void setAuthmode(String authmode) {
		this.authmode = authmode;
	}

	public String getCERTB64() {
		return CERTB64;
	}

	public void setCERTB64(String cERTB64) {
		CERTB64 = cERTB64;
	}

	public String getSINGDATA() {
		return SINGDATA;
	}

	public void setSINGDATA(String sINGDATA) {
		SINGDATA = sINGDATA;
	}

	public String getSIGNALGID() {
		return SIGNALGID;
	}

	public void setSIGNALGID(String sIGNALGID) {
		SIGNALGID = sIGNALGID;
	}

	public String getALGID() {
		return ALGID;
	}

	public void setALGID(String aLGID) {
		ALGID = aLGID;
	}

	public String getORIGINAL() {
		return ORIGINAL;
	}

	public void setORIGINAL(String oRIGINAL) {
		ORIGINAL = oRIGINAL;
	}

	public String getValid_Time() {
		return valid_Time;
	}

	public void setValid_Time(String valid_Time) {
		this.valid_Time = valid_Time;
	}

	public String getClientip() {
		return clientip;
	}

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}
}
