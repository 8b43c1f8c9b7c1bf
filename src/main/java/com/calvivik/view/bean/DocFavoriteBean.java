/*
 * Holds one favourited document's listing data behind plain getters and setters. They only store
 * and return fields.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and any field
 * change breaks reading older serialized copies.
 */
public class DocFavoriteBean implements Serializable {
	private String docid; // 文档id
	private String doccreatedate; // 创建日期
	private String ownerid; // 所有者
	private String owner; // 所有者名称
	private String ownermobile; // 所有者电话
	private String doctype; // 文档类型 自定义为2
	private String docsubject; // 标题
	/**
	 * This is a string here, unlike the boolean isnew of DocHomeBean and NewBean, so callers
	 * compare text rather than test a flag.
	 */
	private String isnew; // 是否新文档
	/**
	 * Starts true, so a bean made for the favourites list counts as favourited until
	 * setFavorite(false) is called.
	 */
	private boolean favorite = true;
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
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
	public String getOwnermobile() {
		return ownermobile;
	}
	public void setOwnermobile(String ownermobile) {
		this.ownermobile = ownermobile;
	}
	public String getDoctype() {
		return doctype;
	}
	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
	public String getDocsubject() {
		return docsubject;
	}
	public void setDocsubject(String docsubject) {
		this.docsubject = docsubject;
	}
	public String getIsnew() {
		return isnew;
	}
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
