/*
 * Describes one gateway request and derives its URL. Host, port, Service-Type and method are fixed
 * at construction. Path, headers, body and timeout are set afterwards, before ConnectFactory sends
 * the request. getUrl combines host, port and path, and picks the scheme from the port only when
 * the host carries no scheme of its own.
 */
package cn.com.talvevo.pnxclient.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关连接参数: 地址、端口、业务类型(Service-Type)、请求方式(0 GET, 1 POST)、路径、头参数与请求体.
 * 端口443走https, 其余走http.
 */
public class ConnectParam {

	public static final int METHOD_GET = 0;

	public static final int METHOD_POST = 1;

	private String host;

	private int port;

	private String serviceType;

	private int method;

	/**
	 * Empty by default, which getUrl turns into "/".
	 */
	private String path = "";

	/**
	 * Starts as an empty map; setHeaderParams replaces it, and HttpConnect skips a null map.
	 */
	private Map<String, String> headerParams = new HashMap<String, String>();

	private String bodyParams;

	/**
	 * Milliseconds; HttpConnect uses it for both the connect timeout and the read timeout.
	 */
	private int timeout = 30000;

	public ConnectParam(String host, int port, String serviceType, int method) {
		this.host = host;
		this.port = port;
		this.serviceType = serviceType;
		this.method = method;
	}

	/**
	 * 请求地址. host 为纯地址时: 端口443用https, 其余用http; host 自带协议(如 "http://127.0.0.1:8080")时
	 * 按其协议与地址访问, 其中没有端口才用 port.
	 */
	public String getUrl() {
		String p = path == null ? "" : path;
		// The path always gets a leading slash, so "auth" becomes "/auth".
		if (!p.startsWith("/")) {
			p = "/" + p;
		}
		if (host != null && host.contains("://")) {
			String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
			String authority = base.substring(base.indexOf("://") + 3);
			if (authority.indexOf('/') >= 0) {
				authority = authority.substring(0, authority.indexOf('/'));
			}
			if (authority.indexOf(':') < 0) {
				base = base.substring(0, base.indexOf("://") + 3) + authority + ":" + port
						+ base.substring(base.indexOf("://") + 3 + authority.length());
			}
			return base + p;
		}
		String scheme = port == 443 ? "https" : "http";
		return scheme + "://" + host + ":" + port + p;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceType() {
		return serviceType;
	}

	public int getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, String> getHeaderParams() {
		return headerParams;
	}

	public void setHeaderParams(Map<String, String> headerParams) {
		this.headerParams = headerParams;
	}

	public String getBodyParams() {
		return bodyParams;
	}

	public void setBodyParams(String bodyParams) {
		this.bodyParams = bodyParams;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
