/*
 * Holds one reply with its author, text, flags and image file ids, and links replies into a tree.
 * add() is the way to build the tree, since it sets both directions of the link; setParent alone
 * changes only the upward link that getLevel follows.
 */
package com.calvivik.view.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公文的一条回复(评论)。回复组成一棵树：add() 挂上子回复并设置其 parent，层级 level 由到根的距离算出(根为 0)。
 * 回复所带图片的文件 id 存在 aboutImgs 中，getFileIds()/setFileIds() 读写的也是它。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String headerUrl;
	public String date;
	public String content;
	public boolean favorite;
	public boolean canread;
	public boolean canreply;
	public boolean isHave;
	public String replytype;
	public String rownername;
	public String replymainid;
	public String replyuserid;
	public boolean isPraised;
	/**
	 * Not kept in step with isPraised; callers update both.
	 */
	public int praiseCount;
	/** 回复所带图片的文件 id */
	public String[] aboutImgs;
	/** 是否正在加载该回复下的子回复 */
	public boolean loading;

	private Comment parent;
	/**
	 * Starts empty, so getChildren never returns null.
	 */
	private ArrayList<Comment> children = new ArrayList<Comment>();

	/** 添加一条子回复 */
	public void add(Comment child) {
		// A null child is ignored and the list is left unchanged.
		if (child == null) {
			return;
		}
		// The parent is set before the child is appended, so the child's level is correct as soon
		// as it is in the list. Adding the same child twice appends it twice.
		child.parent = this;
		children.add(child);
	}

	public ArrayList<Comment> getChildren() {
		return children;
	}

	public Comment getParent() {
		return parent;
	}

	/**
	 * Does not touch any children list; only the upward link changes.
	 */
	public void setParent(Comment parent) {
		this.parent = parent;
	}

	/** 层级：根为 0，其子回复为 1，依次递增 */
	public int getLevel() {
		// Counts the parent links up to the root on each call. For root→A→B, B.getLevel() gives 1
		// at A, then 2 at root, then stops at null and returns 2.
		int level = 0;
		Comment p = parent;
		while (p != null) {
			level++;
			p = p.parent;
		}
		return level;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isCanread() {
		return canread;
	}

	public void setCanread(boolean canread) {
		this.canread = canread;
	}

	public boolean isCanreply() {
		return canreply;
	}

	public void setCanreply(boolean canreply) {
		this.canreply = canreply;
	}

	public boolean getIsHave() {
		return isHave;
	}

	public void setIsHave(boolean isHave) {
		this.isHave = isHave;
	}

	public String getReplytype() {
		return replytype;
	}

	public void setReplytype(String replytype) {
		this.replytype = replytype;
	}

	public String getRownername() {
		return rownername;
	}

	public void setRownername(String rownername) {
		this.rownername = rownername;
	}

	public String getReplymainid() {
		return replymainid;
	}

	public void setReplymainid(String replymainid) {
		this.replymainid = replymainid;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public boolean getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String[] getFileIds() {
		return aboutImgs;
	}

	public void setFileIds(String[] fileIds) {
		this.aboutImgs = fileIds;
	}

	public boolean getLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
