/*
 * Holds one list filter entry with its parent link, name, flow id and selection state. isParent
 * starts true.
 */
package com.calvivik.view.bean;

public class ListCondition {

	public boolean isParent = true;

	public String parentId;

	public String name;

	public String flowId;

	public boolean isSelected;
}
