package com.calvivik.view.bean;

import java.util.List;

/**
 * One page of the old module contact list (client.do?method=getjson&module=...&func=list): the
 * paging values as the server sends them (strings) and the people of the page.
 */
public class ContactsPage {
	public String count;
	public String pagecount;
	public String pageindex;
	public String ishavenext;
	public String ishavepre;
	public String pagesize;
	public List<ContactItem> contactItems;
}
