/*
 * Holds a chat group's details together with its member ids, per-member detail maps and member
 * avatar urls. The lists start out empty, while membersMap starts as null.
 */
package com.calvivik.view.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群（XMPP 多人聊天室）：id、名称、主题、类型、加入时间、成员及其信息、成员头像。
 */
public class ChatGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	private String subject;
	private String type;
	private String jointime;
	/**
	 * Starting as empty lists lets callers add to users and headerUrls without a null check,
	 * unless a setter stores null.
	 */
	private List<String> users = new ArrayList<String>();
	/**
	 * Null until set, so callers must check it before reading; the keys of the inner maps are not
	 * fixed here.
	 */
	private Map<String, Map<String, String>> membersMap;
	private ArrayList<String> headerUrls = new ArrayList<String>();

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public List<String> getUsers() {
		return users;
	}

	/**
	 * Stores the given list itself, so later changes by the caller show up here.
	 */
	public void setUsers(List<String> users) {
		this.users = users;
	}

	public Map<String, Map<String, String>> getMembersMap() {
		return membersMap;
	}

	public void setMembersMap(Map<String, Map<String, String>> membersMap) {
		this.membersMap = membersMap;
	}

	public ArrayList<String> getHeaderUrls() {
		return headerUrls;
	}

	/**
	 * Also kept by reference, like users.
	 */
	public void setHeaderUrls(ArrayList<String> headerUrls) {
		this.headerUrls = headerUrls;
	}
}
