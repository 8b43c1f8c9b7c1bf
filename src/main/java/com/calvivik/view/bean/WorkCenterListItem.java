/*
 * Serializable list row made of a title and a checked flag. checked starts false until setChecked
 * is called.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * A selectable row of a work-center list.
 */
public class WorkCenterListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
