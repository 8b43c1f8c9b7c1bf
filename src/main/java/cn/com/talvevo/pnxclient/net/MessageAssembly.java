/*
 * Builds the form-encoded bodies sent to the gateway and the RA, plus the authentication
 * credential string. Values are URL-encoded as UTF-8 through enc, which turns null into an empty
 * value.
 */
package cn.com.talvevo.pnxclient.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.com.talvevo.pnxclient.pojo.AuthRequest;

/**
 * 网关/RA 请求报文的组装.
 */
public class MessageAssembly {

	/** 认证凭据的特征码与结束标识 */
	public static final String FEATURE_CODE = "#PNXAUTH#";

	public static final String END_FLAG = "#END#";

	private static String enc(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 证书签发请求体: username, p10 (Base64), 可选的附加参数 extra (已是 k=v&k=v 形式)
	 */
	public static StringBuilder appendCABodyRequest(String username, String p10, String extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("username=").append(enc(username));
		sb.append("&p10=").append(enc(p10));
		if (extra != null && extra.length() > 0) {
			// extra is appended verbatim, so its values must already be encoded.
			sb.append('&').append(extra);
		}
		return sb;
	}

	/** 网关认证请求体 */
	public static String appendAuthBodyRequest(AuthRequest r) {
		StringBuilder sb = new StringBuilder();
		// The field order is fixed and every key is always present; for example, a null authmode
		// yields "authmode=&cert=...".
		sb.append("authmode=").append(enc(r.getAuthmode()));
		sb.append("&cert=").append(enc(r.getCERTB64()));
		sb.append("&signdata=").append(enc(r.getSINGDATA()));
		sb.append("&signalg=").append(enc(r.getSIGNALGID()));
		sb.append("&algid=").append(enc(r.getALGID()));
		sb.append("&original=").append(enc(r.getORIGINAL()));
		sb.append("&validtime=").append(enc(r.getValid_Time()));
		sb.append("&clientip=").append(enc(r.getClientip()));
		return sb.toString();
	}

	/**
	 * 身份认证凭据: 产品编码 + 特征码 + Base64(P7签名: 原文+证书+签名) + 结束标识
	 */
	public static String createAttachRequest(String p7SignB64, String reqInfo) {
		// For example, reqInfo "P01" and signature "QUJD" give "P01#PNXAUTH#QUJD#END#"; a null
		// reqInfo leaves the prefix empty.
		return (reqInfo == null ? "" : reqInfo) + FEATURE_CODE + p7SignB64 + END_FLAG;
	}
}
