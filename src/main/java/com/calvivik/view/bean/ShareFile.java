/*
 * Carries one group-shared file's listing data: id, name, size, the uploader's display name and
 * login name, and the upload time. Every value is a plain string, so size and time are stored
 * unparsed and any formatting is up to the caller.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * 群共享文件：文件 id、名称、大小、上传人（名称和登录名）、上传时间。
 */
public class ShareFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileID;
	private String fileName;
	/**
	 * Size as text. This class implies no unit and no numeric form.
	 */
	private String fileSize;
	private String fileUpLoaderName;
	/**
	 * Login name of the uploader, kept apart from the display name in fileUpLoaderName.
	 */
	private String loginID;
	private String createTime;

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUpLoaderName() {
		return fileUpLoaderName;
	}

	public void setFileUpLoaderName(String fileUpLoaderName) {
		this.fileUpLoaderName = fileUpLoaderName;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
