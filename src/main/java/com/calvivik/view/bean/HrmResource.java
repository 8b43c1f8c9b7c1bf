/*
 * Maps one person record to and from JSON with fastjson. Each @JSONField gives the exact key, such
 * as ID, PYName or SubCompanyID, so parsing and writing use the table's column spelling instead of
 * the Java names. Every value, including the order and selection fields, is kept as a string with
 * no conversion or checks. toContactItem copies the subset the ContactItem type holds, so code
 * built on that type can show the same person.
 */
package com.calvivik.view.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A person of the local HrmResource table (and of the getUserSimple replies), under the table's
 * column names, plus workingDirection that only the person card shows.
 */
public class HrmResource {
	/**
	 * Each key is written on the field, its getter and its setter; when renaming a key, change all
	 * three together so reading and writing stay on the same JSON name.
	 */
	@JSONField(name = "ID")
	private String id;
	@JSONField(name = "Name")
	private String name;
	@JSONField(name = "PYName")
	private String pyName;
	@JSONField(name = "FullPYName")
	private String fullPYName;
	@JSONField(name = "zhName")
	private String zhName;
	@JSONField(name = "HeaderURL")
	private String headerURL;
	@JSONField(name = "SubCompanyID")
	private String subCompanyID;
	@JSONField(name = "SubCompanyName")
	private String subCompanyName;
	/**
	 * DepartmentID is copied as deptId and DepartmentName as dept, while SubCompanyID is dropped
	 * and only SubCompanyName reaches ContactItem, as subcom.
	 */
	@JSONField(name = "DepartmentID")
	private String departmentID;
	@JSONField(name = "DepartmentName")
	private String departmentName;
	@JSONField(name = "mobile")
	private String mobile;
	@JSONField(name = "tel")
	private String tel;
	@JSONField(name = "email")
	private String email;
	@JSONField(name = "title")
	private String title;
	@JSONField(name = "managerID")
	private String managerID;
	@JSONField(name = "managerName")
	private String managerName;
	@JSONField(name = "statusName")
	private String statusName;
	@JSONField(name = "loginid")
	private String loginid;
	/**
	 * selected, showorder and SelectedOrder are strings too; any numeric ordering or true/false
	 * test is left to the code that reads them.
	 */
	@JSONField(name = "selected")
	private String selected;
	@JSONField(name = "showorder")
	private String showorder;
	@JSONField(name = "SelectedOrder")
	private String selectedOrder;
	@JSONField(name = "locationName")
	private String locationName;
	@JSONField(name = "mobilecall")
	private String mobilecall;
	@JSONField(name = "belongto")
	private String belongto;
	/**
	 * toContactItem does not copy this field, so it reaches only code that reads this bean
	 * directly.
	 */
	@JSONField(name = "workingDirection")
	private String workingDirection;

	/**
	 * The getter's annotation repeats the field's key, so the JSON holds an uppercase ID while the
	 * Java property is id.
	 */
	@JSONField(name = "ID")
	public String getId() {
		return id;
	}

	@JSONField(name = "ID")
	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name = "Name")
	public String getName() {
		return name;
	}

	@JSONField(name = "Name")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * PYName maps to pyName and FullPYName to fullPYName; only pyName is handed on to ContactItem.
	 */
	@JSONField(name = "PYName")
	public String getPyName() {
		return pyName;
	}

	@JSONField(name = "PYName")
	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	@JSONField(name = "FullPYName")
	public String getFullPYName() {
		return fullPYName;
	}

	@JSONField(name = "FullPYName")
	public void setFullPYName(String fullPYName) {
		this.fullPYName = fullPYName;
	}

	@JSONField(name = "zhName")
	public String getZhName() {
		return zhName;
	}

	@JSONField(name = "zhName")
	public void setZhName(String zhName) {
		this.zhName = zhName;
	}

	@JSONField(name = "HeaderURL")
	public String getHeaderURL() {
		return headerURL;
	}

	@JSONField(name = "HeaderURL")
	public void setHeaderURL(String headerURL) {
		this.headerURL = headerURL;
	}

	@JSONField(name = "SubCompanyID")
	public String getSubCompanyID() {
		return subCompanyID;
	}

	@JSONField(name = "SubCompanyID")
	public void setSubCompanyID(String subCompanyID) {
		this.subCompanyID = subCompanyID;
	}

	@JSONField(name = "SubCompanyName")
	public String getSubCompanyName() {
		return subCompanyName;
	}

	@JSONField(name = "SubCompanyName")
	public void setSubCompanyName(String subCompanyName) {
		this.subCompanyName = subCompanyName;
	}

	@JSONField(name = "DepartmentID")
	public String getDepartmentID() {
		return departmentID;
	}

	@JSONField(name = "DepartmentID")
	public void setDepartmentID(String departmentID) {
		this.departmentID = departmentID;
	}

	@JSONField(name = "DepartmentName")
	public String getDepartmentName() {
		return departmentName;
	}

	@JSONField(name = "DepartmentName")
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	@JSONField(name = "mobile")
	public String getMobile() {
		return mobile;
	}

	@JSONField(name = "mobile")
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@JSONField(name = "tel")
	public String getTel() {
		return tel;
	}

	@JSONField(name = "tel")
	public void setTel(String tel) {
		this.tel = tel;
	}

	@JSONField(name = "email")
	public String getEmail() {
		return email;
	}

	@JSONField(name = "email")
	public void setEmail(String email) {
		this.email = email;
	}

	@JSONField(name = "title")
	public String getTitle() {
		return title;
	}

	@JSONField(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	@JSONField(name = "managerID")
	public String getManagerID() {
		return managerID;
	}

	@JSONField(name = "managerID")
	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}

	@JSONField(name = "managerName")
	public String getManagerName() {
		return managerName;
	}

	@JSONField(name = "managerName")
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	@JSONField(name = "statusName")
	public String getStatusName() {
		return statusName;
	}

	@JSONField(name = "statusName")
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	@JSONField(name = "loginid")
	public String getLoginid() {
		return loginid;
	}

	@JSONField(name = "loginid")
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	@JSONField(name = "selected")
	public String getSelected() {
		return selected;
	}

	@JSONField(name = "selected")
	public void setSelected(String selected) {
		this.selected = selected;
	}

	@JSONField(name = "showorder")
	public String getShoworder() {
		return showorder;
	}

	@JSONField(name = "showorder")
	public void setShoworder(String showorder) {
		this.showorder = showorder;
	}

	@JSONField(name = "SelectedOrder")
	public String getSelectedOrder() {
		return selectedOrder;
	}

	@JSONField(name = "SelectedOrder")
	public void setSelectedOrder(String selectedOrder) {
		this.selectedOrder = selectedOrder;
	}

	@JSONField(name = "locationName")
	public String getLocationName() {
		return locationName;
	}

	@JSONField(name = "locationName")
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	@JSONField(name = "mobilecall")
	public String getMobilecall() {
		return mobilecall;
	}

	@JSONField(name = "mobilecall")
	public void setMobilecall(String mobilecall) {
		this.mobilecall = mobilecall;
	}

	@JSONField(name = "belongto")
	public String getBelongto() {
		return belongto;
	}

	@JSONField(name = "belongto")
	public void setBelongto(String belongto) {
		this.belongto = belongto;
	}

	@JSONField(name = "workingDirection")
	public String getWorkingDirection() {
		return workingDirection;
	}

	@JSONField(name = "workingDirection")
	public void setWorkingDirection(String workingDirection) {
		this.workingDirection = workingDirection;
	}

	/**
	 * The fields of the old contact card (ContactItem) that the person card uses for dialling,
	 * mailing, chatting and saving to the phone book.
	 */
	public ContactItem toContactItem() {
		// Builds a new ContactItem on every call, so reassigning a field of either object later
		// does not change the other.
		ContactItem item = new ContactItem();
		item.id = id;
		// name goes to lastname and zhName to zhusername; other keys are also renamed here: title
		// to jobtitle, tel to telephone, headerURL to msgerurl and locationName to location.
		item.lastname = name;
		item.zhusername = zhName;
		item.pyName = pyName;
		// Nulls are copied as they are, so a person with no status or title gives a ContactItem
		// with those fields null.
		item.status = statusName;
		item.jobtitle = title;
		// Of the 25 fields, 17 are copied; fullPYName, subCompanyID, managerID, selected,
		// showorder, selectedOrder, belongto and workingDirection are left out, so a card built
		// from the ContactItem cannot show them.
		item.deptId = departmentID;
		item.dept = departmentName;
		item.subcom = subCompanyName;
		item.manager = managerName;
		item.mobile = mobile;
		item.mobilecall = mobilecall;
		item.telephone = tel;
		item.email = email;
		item.msgerurl = headerURL;
		item.location = locationName;
		// The item is returned without any check that id or name were set, so an empty bean yields
		// a ContactItem whose fields are all null.
		item.loginid = loginid;
		return item;
	}
}
