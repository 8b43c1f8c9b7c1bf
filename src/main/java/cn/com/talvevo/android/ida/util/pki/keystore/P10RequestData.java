/*
 * Holds the two results of a certificate request: the Base64 P10 request text and the identifier
 * of the key pair that made it.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

/**
 * 证书请求结果: Base64的P10请求与产生密钥对的CKID(硬件卡上用来关联以后导入的证书).
 */
public class P10RequestData {

	private String p10Request;

	private String CKID;

	public String getP10Request() {
		return p10Request;
	}

	public void setP10Request(String p10Request) {
		this.p10Request = p10Request;
	}

	public String getCKID() {
		return CKID;
	}

	public void setCKID(String cKID) {
		CKID = cKID;
	}
}
