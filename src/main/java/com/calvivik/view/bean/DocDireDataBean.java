/*
 * Wraps one entry of a document listing that is either a directory or a document, told apart by
 * the directory flag. The flag and the two beans are set independently, so nothing here enforces
 * that only the matching bean is filled. Readers pick getDirBean or getDocuemntBean by checking
 * isDirectory first.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

/**
 * 文档列表第一级目录内容
 */
public class DocDireDataBean implements Serializable{

	private static final long serialVersionUID = 7419091602301737511L;
	/**
	 * 是否是目录
	 */
	private boolean directory;
	public boolean isDirectory() {
		return directory;
	}
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
	/**
	 * 目录实体
	 */
	private DocDirBean dirBean;
	/**
	 * 文档实体
	 */
	private DocHomeBean docuemntBean;
	public DocDirBean getDirBean() {
		return dirBean;
	}
	public void setDirBean(DocDirBean dirBean) {
		this.dirBean = dirBean;
	}
	public DocHomeBean getDocuemntBean() {
		return docuemntBean;
	}
	public void setDocuemntBean(DocHomeBean docuemntBean) {
		this.docuemntBean = docuemntBean;
	}
	
}
