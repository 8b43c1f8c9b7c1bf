/*
 * Application entry parsed from each app element of a gateway authentication reply. AuthService
 * uses url and port as the target of its local proxy, and port 0 means none was given.
 */
package cn.com.talvevo.pnxclient.pojo;

/**
 * 网关认证通过后可访问的应用: 应用编号、名称、地址(url)与端口.
 */
public class AppInfo {

	private String appId;

	private String appName;

	private String url;

	private int port;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
