package com.calvivik.view.blog.listener;

/**
 * Reports unread counts per type string, or the exception raised when the request fails.
 */
public interface UpdataUnReadNumListener {

	/**
	 * 更新未读数量
	 * @param type
	 */
	public void updata(String type, int count);

	/**
	 * 访问接口错误
	 * @param e
	 */
	public void onException(Exception e);
}
