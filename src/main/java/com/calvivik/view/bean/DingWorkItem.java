/*
 * Models one ding message with its recipients and replies. Equality and hashing use only dingId
 * and sendId.
 */
package com.calvivik.view.bean;

import java.util.List;

public class DingWorkItem {

	public String id;
	public String scopeid;
	public String dingContent;
	public String dingId;
	public String msgId;
	public String dingTime;
	public String sendUserName;
	public String sendId;
	
	public List<ReciverItem> dingRecivers ;
	
	public List<DingReplysItem> dingReplys;
	
	/**
	 * Non-static inner class, so creating a reply needs an enclosing DingWorkItem.
	 */
	public class DingReplysItem{
		
		public String ReplyHeadurl;
		public String ReplyDingId;
		public String ReplyContent;
		public String ReplyTime;
		public String ReplyUserId;
		public String ReplyUserName;
		
		
	}
	
	
	/**
	 * o must be a non-null DingWorkItem and this item's ids must be non-null. Recipients, replies
	 * and all other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		DingWorkItem input = (DingWorkItem)o;
		return dingId.equals(input.dingId)&&sendId.equals(input.sendId);
	}

	/**
	 * Hashes the joined ids, so equal items share a hash. Ids "12"+"3" and "1"+"23" also collide,
	 * which only slows lookups.
	 */
	@Override
	public int hashCode() {
		return (dingId+sendId).hashCode();
	}
}
