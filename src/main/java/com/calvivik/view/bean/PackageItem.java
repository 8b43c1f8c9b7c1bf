/*
 * Serializable pair of an installed application's display label and its package name. Both fields
 * start null and change only through the setters.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * An installed application: label and package name.
 */
public class PackageItem implements Serializable {

	/**
	 * Fixed serialization version. Change it only when the stored field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String packageName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
