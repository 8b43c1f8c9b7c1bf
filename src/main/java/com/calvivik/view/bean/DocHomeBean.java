/*
 * Holds one entry of the document home list: subject, owner details, type, status and new flag.
 * Every accessor only stores or returns its field, with no checks or conversion.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class layout. Adding, removing
 * or retyping a field makes older serialized copies unreadable.
 */
public class DocHomeBean implements Serializable{
	private String docid; // 文档id
	private String doccreatedate; // 创建日期
	private String ownerid; // 所有者
	private String owner; // 所有者名称
	private String ownermobile; // 所有者电话
	private String doctype; // 文档类型 自定义为2
	private String docsubject; // 标题
	private String loginid; // 登录名
	private String docstatus; //文档状态
	private String docstatusid; //文档状态值
	private boolean isfavourite;
	private boolean isnew;
	
	public void setDocstatusid(String docstatusid) {
		this.docstatusid = docstatusid;
	}
	public String getDoccreatedate() {
		return doccreatedate;
	}
	public void setDoccreatedate(String doccreatedate) {
		this.doccreatedate = doccreatedate;
	}
	
	public String getDocstatus() {
		return docstatus;
	}
	public void setDocstatus(String docstatus) {
		this.docstatus = docstatus;
	}

	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getDoctype() {
		return doctype;
	}
	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
	public String getOwnermobile() {
		return ownermobile;
	}
	public void setOwnermobile(String ownermobile) {
		this.ownermobile = ownermobile;
	}
	public String getDocsubject() {
		return docsubject;
	}
	public void setDocsubject(String docsubject) {
		this.docsubject = docsubject;
	}
	public String getLoginid() {
		return loginid;
	}
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	/**
	 * The getter is named isIsnew because the boolean field itself is called isnew. The property
	 * it exposes is therefore named isnew.
	 */
	public boolean isIsnew() {
		return isnew;
	}
	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}
	
}
