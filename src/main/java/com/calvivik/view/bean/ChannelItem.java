/*
 * Channel with an id, a name and a flag saying how the name is used.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * 栏目(频道)信息：公文/新闻的栏目 id 和名称。custom 为 true(默认，服务器下发的栏目)时 name 即显示的名称；
 * 为 false 时 name 是字符串资源名(如 "doc_mine")
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * Defaults to true, so both constructors make server channels; resource-name items need
	 * setCustom(false).
	 */
	public boolean custom = true;

	public ChannelItem() {
	}

	public ChannelItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	@Override
	public String toString() {
		// Includes all three fields, for logging.
		return "ChannelItem [id=" + id + ", name=" + name + ", custom=" + custom + "]";
	}
}
