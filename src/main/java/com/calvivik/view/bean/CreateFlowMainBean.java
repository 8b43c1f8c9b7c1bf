package com.calvivik.view.bean;

import java.util.ArrayList;

/**
 * A workflow type of the new-flow list: its id, its name and the workflows of that type.
 */
public class CreateFlowMainBean {
	private String id;
	private String typename;
	private ArrayList<CreateFlowChildBean> childBeans = new ArrayList<CreateFlowChildBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public ArrayList<CreateFlowChildBean> getChildBeans() {
		return childBeans;
	}

	public void setChildBeans(ArrayList<CreateFlowChildBean> childBeans) {
		this.childBeans = childBeans;
	}

	public void addCreateFlowChildBean(CreateFlowChildBean child) {
		childBeans.add(child);
	}
}
