package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * One picture of the news carousel (imglist item): the document id, the picture url (docimg) and its caption.
 */
public class PagerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String docid;
	private String url;
	private String text;

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
