/*
 * Holds one recent-contact row as a string map keyed by field name, plus a separate list of avatar
 * URLs to show. Both start empty, and the setters replace them outright rather than merging.
 */
package com.calvivik.view.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 最近联系（旧版微信）：一行的字段（contact_type "0" 人员 / "1" 多人组、Name、HeaderURL、create_time ...）
 * 和要显示的头像地址。
 */
public class RecentBean {
	private Map<String, String> items = new HashMap<String, String>();
	private ArrayList<String> headUrls = new ArrayList<String>();

	public Map<String, String> getItems() {
		return items;
	}

	public void setItems(Map<String, String> items) {
		this.items = items;
	}

	public ArrayList<String> getHeadUrls() {
		return headUrls;
	}

	public void setHeadUrls(ArrayList<String> headUrls) {
		this.headUrls = headUrls;
	}
}
