/*
 * Serializable menu entry with a title, local icon ids, module and scope ids, link fields, unread
 * text and display flags. The constructors chain: every richer one first calls the four-argument
 * form, which in turn calls the title-and-icon form. Title and icon are therefore always set, and
 * any extra arguments are layered on top.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

//工作中心左侧菜单bean

public class WorkCenterMenuBean  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts true and no constructor changes it, so entries are shown unless setShow(false) is
	 * called.
	 */
	private boolean isShow = true ; //是否显示
	
	/**
	 * Separate from isChecked: no constructor sets it, so it starts false on every entry.
	 */
	private boolean isSelected;
	
	private String title; 
	
	private String moduleid;
	
	private String  scopeid;
	
	private String url;
	
	private String target;
	
	private int icon;  //本地图标
	
	/**
	 * The unread value is kept as text, not as a number.
	 */
	private String unread;
	
	private String imageUrl;
	
	private boolean isChecked;
	
	/**
	 * Stays 0 unless set by the six- or seven-argument constructor or by setCheckedICon.
	 */
	private int checkedICon; //点击图标
	
	/**
	 * Stays 0 unless the entry is built with the five- or seven-argument constructor or given a
	 * value through setId.
	 */
	private int id;

	
	public WorkCenterMenuBean(){
		
	}
	
	public WorkCenterMenuBean(String title ,int icon){
		this.title = title ;
		this.icon = icon ;	
	}
	
	public WorkCenterMenuBean(String moduleid ,String scopeid , String title , int icon){
		this(title,icon);
		this.moduleid = moduleid ;
		this.scopeid = scopeid ;
	}
	
	public WorkCenterMenuBean(String moduleid ,String scopeid ,String title , int icon,int id){
		this(moduleid,scopeid,title,icon);
		this.id = id;
	}
	/**
	 * Same as the six-argument form plus id; the six-argument form leaves id at 0.
	 */
	public WorkCenterMenuBean(String moduleid ,String scopeid ,String title , int icon, boolean checked,int checkedicon,int id){
		this(moduleid, scopeid,title, icon);
		
		this.isChecked = checked;
		this.checkedICon = checkedicon;
		this.id = id;
		
	}
	public WorkCenterMenuBean(String moduleid, String scopeid, String title,
			int icon, boolean isChecked, int checkedICon) {
		this(moduleid,scopeid,title,icon);
		this.isChecked = isChecked;
		this.checkedICon = checkedICon;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getModuleid() {
		return moduleid;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getScopeid() {
		return scopeid;
	}

	public void setScopeid(String scopeid) {
		this.scopeid = scopeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getCheckedICon() {
		return checkedICon;
	}
	public void setCheckedICon(int checkedICon) {
		this.checkedICon = checkedICon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	
	
	
	
	

	
}
