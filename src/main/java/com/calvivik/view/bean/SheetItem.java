package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * One row of an IosDialog action sheet: its text, an optional text colour ("#rrggbb", null for
 * the default) and the index handed to OnSheetMyItemClickListner when it is tapped.
 */
public class SheetItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String color;
	private int index;

	public SheetItem(String name, String color, int index) {
		this.name = name;
		this.color = color;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
