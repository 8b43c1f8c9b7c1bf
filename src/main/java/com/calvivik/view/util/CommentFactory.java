/*
 * Holds one shared comment list that passes from one screen to the next. setData replaces the
 * whole list, getData hands out a copy, and every call locks the single instance.
 */
package com.calvivik.view.util;

import com.calvivik.view.bean.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表的中转：回复页(DocFeedBackActivity)提交回复后把服务器返回的回复列表放在这里，
 * 回复列表页(DocCommentNewActivity)返回时从这里取出刷新。
 */
public class CommentFactory {

	private static CommentFactory instance;

	private final ArrayList<Comment> data = new ArrayList<Comment>();

	private CommentFactory() {
	}

	public static synchronized CommentFactory getInstance() {
		if (instance == null) {
			instance = new CommentFactory();
		}
		return instance;
	}

	/**
	 * A null list just empties the holder.
	 */
	public synchronized void setData(List<Comment> comments) {
		data.clear();
		if (comments != null) {
			data.addAll(comments);
		}
	}

	public synchronized ArrayList<Comment> getData() {
		return new ArrayList<Comment>(data);
	}

	public synchronized void clear() {
		data.clear();
	}
}
