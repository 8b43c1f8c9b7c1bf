/*
 * Public-field page wrapper: count and paging values as strings, plus the page's WorkflowItem
 * list.
 */
package com.calvivik.view.bean;

import java.util.List;

/**
 * 流程分页的最外一层类
 */
public class WorkflowsPage {
	public String count;
	public String pagecount;
	public String pageindex;
	public String ishavenext;
	public String ishavepre;
	public String pagesize;
	public List<WorkflowItem> WorkflowItems;
}
