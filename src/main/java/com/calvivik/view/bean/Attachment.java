package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * An attachment of a flow or document: title, type, url, author and creation time.
 * The natural order puts html documents (filetype "0") before other files, then orders by
 * creation time ("yyyy-MM-dd HH:mm:ss" strings sort as text) and title.
 */
public class Attachment implements Serializable, Comparable<Attachment> {

	private static final long serialVersionUID = 1L;

	private String fileTitle;
	private String filetype;
	private String fileUrl;
	private String fileAuthor;
	private String fileCreatetime;

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileAuthor() {
		return fileAuthor;
	}

	public void setFileAuthor(String fileAuthor) {
		this.fileAuthor = fileAuthor;
	}

	public String getFileCreatetime() {
		return fileCreatetime;
	}

	public void setFileCreatetime(String fileCreatetime) {
		this.fileCreatetime = fileCreatetime;
	}

	@Override
	public int compareTo(Attachment another) {
		int c = compare(filetype, another.filetype);
		if (c != 0) {
			return c;
		}
		c = compare(fileCreatetime, another.fileCreatetime);
		if (c != 0) {
			return c;
		}
		return compare(fileTitle, another.fileTitle);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		return a.compareTo(b);
	}
}
