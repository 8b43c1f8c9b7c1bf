/*
 * A serializable pair of a resource ID and a title, filled through setters. They start as 0 and
 * null.
 */
package com.calvivik.view.adapter;

import java.io.Serializable;

/**
 * One icon-and-title entry shown by ShowAdapter.
 */
public class ShowData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resId;
	private String title;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
