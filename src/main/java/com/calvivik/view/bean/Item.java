/*
 * Public-field holder for an entry with a name, link, icon, id and order, plus a list of nested
 * SubItem entries.
 */
package com.calvivik.view.bean;

import java.util.List;

public class Item {
	
	public String name;
	public String url;
	public String icon;
	public String id;
	public String orderid;
	
	public List<SubItem> mSubItems;
	
	public static class SubItem {
		public String name;
		public String url;
		public String icon;
		public String detailid;
		public String ownID;
		public String ownName;
		public String order;
		
		/**
		 * The last parameter, id, is stored in detailid.
		 */
		public SubItem(String name, String url, String icon, String ownID, String ownName, String order, String id) {
			this.name = name;
			this.url = url;
			this.icon = icon;
			this.ownID = ownID;
			this.ownName = ownName;
			this.order = order;
			this.detailid = id;
		}
	}

}
