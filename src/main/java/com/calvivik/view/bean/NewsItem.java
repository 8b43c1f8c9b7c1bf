/*
 * Plain holder of public string fields that are filled directly, with no getters or checks.
 */
package com.calvivik.view.bean;

/**
 * 新闻列表中的一条：文档 id、标题、图片、作者、创建时间、是否未读("1"为新)
 */
public class NewsItem {
	public String docid;
	public String docsubject;
	public String docimg;
	public String owner;
	public String createtime;
	public String isnew;
}
