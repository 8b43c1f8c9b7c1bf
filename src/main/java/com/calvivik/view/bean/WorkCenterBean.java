package com.calvivik.view.bean;

/**
 * One entry of a work-centre condition popup (e.g. my / subordinate / all schedules) or of a
 * group list: its shown name, its index (a constant of the screen or a group id) and whether it is
 * the selected entry.
 */
public class WorkCenterBean {
	private String name;
	private boolean selected;
	private int index;

	public WorkCenterBean(String name, int index) {
		this(name, false, index);
	}

	public WorkCenterBean(String name, boolean selected, int index) {
		this.name = name;
		this.selected = selected;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
