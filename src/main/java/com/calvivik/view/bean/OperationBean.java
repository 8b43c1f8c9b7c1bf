package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * One operation button of a flow form: label, type, the callback of the form to run and the key of a forward operation.
 */
public class OperationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String callback;
	private String forwardoperationkey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getForwardoperationkey() {
		return forwardoperationkey;
	}

	public void setForwardoperationkey(String forwardoperationkey) {
		this.forwardoperationkey = forwardoperationkey;
	}

}
