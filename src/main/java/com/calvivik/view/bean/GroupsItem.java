/*
 * Holds one group's id, name, description, icon name and display order, all as strings.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class GroupsItem  implements Serializable{

	public String id;
	public String name;
	public String description;
	public String iconname;
	public String showorder;
}
