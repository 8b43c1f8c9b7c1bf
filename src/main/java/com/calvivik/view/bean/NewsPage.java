/*
 * Public fields only; the paging values stay strings, so callers must parse them before comparing
 * numbers.
 */
package com.calvivik.view.bean;

import java.util.List;

/**
 * 一页新闻列表(getNews)：分页信息与本页的新闻。分页值均为字符串。
 */
public class NewsPage {
	public String count;
	public String pagecount;
	public String pageindex;
	public String ishavenext;
	public String ishavepre;
	public String pagesize;
	public List<NewsItem> news;
}
