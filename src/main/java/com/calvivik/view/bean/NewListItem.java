package com.calvivik.view.bean;

/**
 * One row of the old module list (client.do?method=getjson&func=list): id, subject, description,
 * image address and whether it is new ("1").
 */
public class NewListItem {
	public String id;
	public String subject;
	public String description;
	public String image;
	public String isnew;
}
