/*
 * Holds the action of a tapped push: a conversation given by targetId and targetType, or a page at
 * push_link. toString prints all three fields. The setters only store values, and nothing here
 * checks which of the two kinds is filled.
 */
package com.calvivik.view.push;

/**
 * 推送点击动作：打开会话（targetId + targetType）或打开页面（push_link）。
 */
public class PushAction {
	private String targetId;
	private String targetType;
	private String push_link;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getPush_link() {
		return push_link;
	}

	public void setPush_link(String push_link) {
		this.push_link = push_link;
	}

	@Override
	public String toString() {
		return "PushAction{targetId=" + targetId + ", targetType=" + targetType + ", push_link=" + push_link + "}";
	}
}
