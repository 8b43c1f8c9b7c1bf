/*
 * A plain holder that UpdataInfoParser fills with the new version string, the package download URL
 * and the change notes. Each field stays null until it is set.
 */
package com.calvivik.view.upgrade;

/**
 * 升级信息：新版本号、安装包地址和更新说明。
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
