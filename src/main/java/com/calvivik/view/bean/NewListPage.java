package com.calvivik.view.bean;

import java.util.List;

/**
 * One page of the old module list: the paging values as the server sends them (strings) and the
 * rows of the page.
 */
public class NewListPage {
	public String count;
	public String pagecount;
	public String pageindex;
	public String ishavenext;
	public String ishavepre;
	public String pagesize;
	public List<NewListItem> lists;
}
