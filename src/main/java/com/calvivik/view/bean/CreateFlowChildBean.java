package com.calvivik.view.bean;

/**
 * A workflow that may be started (createwfdata.jsp): its id, name and the relative url of its
 * new-request page.
 */
public class CreateFlowChildBean {
	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
