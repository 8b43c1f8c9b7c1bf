/*
 * Holds one news-style document entry with its summary and cover image. Its plain getters and
 * setters only store and return fields.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class layout, and any field
 * change makes older serialized copies unreadable.
 */
public class NewBean implements Serializable{

	private String docid; // 文档id
	private String docsubject; // 文档标题
	private String summary; // 文档摘要
	private String docimg; // 文档封面
	private String doccreatedate; // 文档创建日期
	private String ownerid; // 所有者id
	private String owner; // 所有者
	private String ownerloginid; // 所有者登录名
	private String ownermobile; // 所有者电话
	/**
	 * Starts false until setIsnew is called.
	 */
	private boolean isnew;
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public String getDocsubject() {
		return docsubject;
	}
	public void setDocsubject(String docsubject) {
		this.docsubject = docsubject;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getDocimg() {
		return docimg;
	}
	public void setDocimg(String docimg) {
		this.docimg = docimg;
	}
	public String getDoccreatedate() {
		return doccreatedate;
	}
	public void setDoccreatedate(String doccreatedate) {
		this.doccreatedate = doccreatedate;
	}
	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setOwnerloginid(String ownerloginid) {
		this.ownerloginid = ownerloginid;
	}
	public String getOwnermobile() {
		return ownermobile;
	}
	public void setOwnermobile(String ownermobile) {
		this.ownermobile = ownermobile;
	}
	/**
	 * Named isIsnew because the boolean field is itself called isnew.
	 */
	public boolean isIsnew() {
		return isnew;
	}
	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}
}
