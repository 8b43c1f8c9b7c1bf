/*
 * Holds a categoryid with an optional moduleid and scope, which are filled through the
 * constructors or setters.
 */
package com.calvivik.view.bean;

public class WorkCenterConstctsUnreadBean {

	  private String categoryid ;
	  private String moduleid;
	  private String scope;
	public WorkCenterConstctsUnreadBean(String categoryid, String moduleid,
			String scope) {
		super();
		this.categoryid = categoryid;
		this.moduleid = moduleid;
		this.scope = scope;
	}
	
	   /**
	    * Sets only categoryid; moduleid and scope stay null until their setters are called.
	    */
	   public WorkCenterConstctsUnreadBean(String categoryid){
		this.categoryid = categoryid;
	    }
	   
	  
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	public String getModuleid() {
		return moduleid;
	}
	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	  
	  
	
}
