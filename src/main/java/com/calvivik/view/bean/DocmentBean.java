package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * A local document file offered for selection: its name and path.
 */
public class DocmentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
