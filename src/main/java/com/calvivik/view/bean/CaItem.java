package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * One choice of the schedule pickers (urgency, reminder type, schedule type, device calendar
 * account): its shown name, its value, whether it is checked and, for urgency levels, the colour
 * of its left marker (0 for none).
 */
public class CaItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private boolean checked;
	public int leftColor;

	public CaItem() {
	}

	public CaItem(String name, String value, boolean checked) {
		this.name = name;
		this.value = value;
		this.checked = checked;
	}

	public CaItem(String name, String value, boolean checked, int leftColor) {
		this(name, value, checked);
		this.leftColor = leftColor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
