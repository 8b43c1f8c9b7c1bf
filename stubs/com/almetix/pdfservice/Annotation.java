/*
 * Stand-in for com.almetix.pdfservice.Annotation of the almetix iAppPDF SDK (vendor PDF engine, not
 * served by any registry): a text annotation on a PDF page.
 */
package com.almetix.pdfservice;

public class Annotation {

	private String authorName = "";
	private String annotContent = "";
	private int pageNo;
	private float x;
	private float y;

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName == null ? "" : authorName;
	}

	public String getAnnotContent() {
		return annotContent;
	}

	public void setAnnotContent(String annotContent) {
		this.annotContent = annotContent == null ? "" : annotContent;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
