/*
 * Describes one menu entry, with its urls, counts and unread value all held as strings.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class MenuItem implements Serializable {
	public String id;
	public String group;
	public String label;
	public String iconname;
	public String component;
	public String unread;
	public String url;
	public String count;
	public String counturl;
	public String module;
	public String scope;
	
	public String andr_url;
	
	public String andr;
	
	/**
	 * This field is separate from label above. Neither field is copied into the other here.
	 */
	public String lable;
	
	public boolean hasSelected ;
	
	public String isuseownweb;
	
}
