/*
 * Describes one document directory: its id, its name, document counts kept as strings, and whether
 * the user may create documents in it.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class DocDirBean implements Serializable{

	/**
	 * Fixed serialization version. Changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = -6536404019044486992L;
	private String id;
	private String categoryname;
	private String docnew;
	private String docall;
	/**
	 * Stays false until setCancreate is called.
	 */
	private boolean cancreate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDocall(String docall) {
		this.docall = docall;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public String getDocnew() {
		return docnew;
	}
	public void setDocnew(String docnew) {
		this.docnew = docnew;
	}
	public boolean isCancreate() {
		return cancreate;
	}
	public void setCancreate(boolean cancreate) {
		this.cancreate = cancreate;
	}
	
}
