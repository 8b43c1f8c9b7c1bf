/*
 * Holds, for one workflow page, the Activity that shows it together with the url, title, module
 * and scope ids, the two flags and the owner values it was opened with, so the page can be rebuilt
 * or returned to later.
 */
package com.calvivik.view.bean;

import android.app.Activity;

/**
 * A workflow page kept by FlowManager so that it can be reopened after a related flow: the screen
 * showing it and the extras MainFlowActivity was opened with.
 */
public class FlowBean {
	/**
	 * Stores the screen object itself, not a copy or an id, so the bean keeps that Activity
	 * reachable for as long as the bean is held.
	 */
	private Activity activity;
	private String url;
	private String title;
	private String moduleid;
	private String scopeid;
	/**
	 * Both flags are false until set, and every other field stays null until its setter runs; no
	 * accessor checks or converts a value.
	 */
	private boolean fromRelative;
	private boolean newWorkFlow;
	private String belongtouserid;
	private String f_weaver_belongto_usertype;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public boolean isFromRelative() {
		return fromRelative;
	}

	public void setFromRelative(boolean fromRelative) {
		this.fromRelative = fromRelative;
	}

	public boolean isNewWorkFlow() {
		return newWorkFlow;
	}

	public void setNewWorkFlow(boolean newWorkFlow) {
		this.newWorkFlow = newWorkFlow;
	}

	public String getBelongtouserid() {
		return belongtouserid;
	}

	public void setBelongtouserid(String belongtouserid) {
		this.belongtouserid = belongtouserid;
	}

	public String getF_weaver_belongto_usertype() {
		return f_weaver_belongto_usertype;
	}

	public void setF_weaver_belongto_usertype(String f_weaver_belongto_usertype) {
		this.f_weaver_belongto_usertype = f_weaver_belongto_usertype;
	}
}
