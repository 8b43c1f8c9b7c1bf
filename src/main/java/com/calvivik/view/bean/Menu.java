/*
 * Describes one menu entry by id, label and icon urls, plus local image resource ids that stay 0
 * until set.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class Menu implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;
	public String displayname;
	public String url;
	public String logo_url;
	public String defaultItem;
	
	/**
	 * 灰色状态的图标地址
	 */
	public String ulogo_url;
	
	
	
	public int imageResId;
	public int selectedImageResId;
}
