/*
 * Holds one client session's identifying strings, exposed through plain getters and setters with
 * no validation, so every field stays null until set after the no-argument constructor.
 * Implementing Serializable lets a whole instance be written out and read back, so renaming,
 * retyping or removing a field changes what earlier serialized data maps to.
 */
package com.obrovio.common.bean;

import java.io.Serializable;

public class SessionParams implements Serializable{

	private String JSESSIONID; // sessionId
	private String ClientType; // 客户端类型
	private String ClientVer; // 客户端版本号
	private String userid; // 用户主键
	private String userKey; // 用户KEY
	private String fromServer; // 服务器地址

	public SessionParams() {}

	public String getJSESSIONID() {
		return JSESSIONID;
	}

	public void setJSESSIONID(String jSESSIONID) {
		JSESSIONID = jSESSIONID;
	}

	public String getClientType() {
		return ClientType;
	}

	public void setClientType(String clientType) {
		ClientType = clientType;
	}

	public String getClientVer() {
		return ClientVer;
	}

	public void setClientVer(String clientVer) {
		ClientVer = clientVer;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFromServer() {
		return fromServer;
	}

	public void setFromServer(String fromServer) {
		this.fromServer = fromServer;
	}

}
