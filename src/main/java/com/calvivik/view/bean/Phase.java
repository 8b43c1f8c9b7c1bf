package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * A common phrase (sign-off wording) of the user: server id, display name and the text it inserts.
 */
public class Phase implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	private String name;
	private String value;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
