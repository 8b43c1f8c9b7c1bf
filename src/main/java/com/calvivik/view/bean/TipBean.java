/*
 * Holds three string values through plain getters and setters: a label, a modile value and an
 * unread count kept as text.
 */
package com.calvivik.view.bean;

public class TipBean {
	private String lable;
	private String modile;
	private String unread; 
	
	public String getModile() {
		return modile;
	}
	public void setModile(String modile) {
		this.modile = modile;
	}
	public String getLable() {
		return lable;
	}
	public void setLable(String lable) {
		this.lable = lable;
	}
	public String getUnread() {
		return unread;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}

}
