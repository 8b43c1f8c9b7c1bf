package com.calvivik.view.blog.listener;

/**
 * Callback for tab taps; the int type says which tab was chosen, and the caller defines its
 * values.
 */
public interface BlogTabsSelectListener {

	/**
	 * 点击tabs触发的回调方法
	 * @param type tabs的type
	 */
	public void selectTabs(int type);
}
