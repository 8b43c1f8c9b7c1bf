package com.calvivik.view.bean;

/**
 * 公文目录项：与 DocDirBean 相同的数据(id, categoryname, docnew, docall, cancreate)，目录列表适配器以此名称使用
 */
public class DocDirectoryBean extends DocDirBean {

	private static final long serialVersionUID = 1L;

}
