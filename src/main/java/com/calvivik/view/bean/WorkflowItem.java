/*
 * Holds one to-do or done workflow row with every value as a String, including flags such as isnew
 * and times such as createtime and recivetime, so nothing is parsed or checked here. The fields
 * are public and also exposed through getters and setters, so code may read or write either way
 * with the same effect.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * One row of a to-do/done workflow list as returned by the server (field names follow the JSON keys).
 */
public class WorkflowItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String wfid;
	public String wftitle;
	public String wftype;
	public String creator;
	/**
	 * The spellings createrid, creatermobile and recivetime stay as they are, since the class
	 * comment ties field names to the JSON keys. creator and creatorpic are spelled differently
	 * from their neighbours.
	 */
	public String createrid;
	public String creatermobile;
	public String creatorpic;
	public String createtime;
	public String recivetime;
	/**
	 * A string rather than a boolean, so callers compare its text.
	 */
	public String isnew;
	public String status;
	/**
	 * url, category, scope and module are kept as received. This class neither combines nor
	 * validates them.
	 */
	public String url;
	public String category;
	public String scope;
	public String module;

	public String getWfid() {
		return wfid;
	}

	public void setWfid(String wfid) {
		this.wfid = wfid;
	}

	public String getWftitle() {
		return wftitle;
	}

	public void setWftitle(String wftitle) {
		this.wftitle = wftitle;
	}

	public String getWftype() {
		return wftype;
	}

	public void setWftype(String wftype) {
		this.wftype = wftype;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreaterid() {
		return createrid;
	}

	public void setCreaterid(String createrid) {
		this.createrid = createrid;
	}

	public String getCreatermobile() {
		return creatermobile;
	}

	public void setCreatermobile(String creatermobile) {
		this.creatermobile = creatermobile;
	}

	public String getCreatorpic() {
		return creatorpic;
	}

	public void setCreatorpic(String creatorpic) {
		this.creatorpic = creatorpic;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getRecivetime() {
		return recivetime;
	}

	public void setRecivetime(String recivetime) {
		this.recivetime = recivetime;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

}
