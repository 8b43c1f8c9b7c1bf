package com.calvivik.view.bean;

/**
 * PDF 阅读/签批界面(IappPdfActivity)的启动参数名
 */
public interface ConstantValue {
	/** 批注人名称 */
	String EXTRA_NAME = "demo_name";
	/** SDK 授权码 */
	String EXTRA_LIC = "demo_lic";
	/** 文件路径 */
	String EXTRA_FILENAME = "demo_filename";
	/** 文件内容 */
	String EXTRA_FILEDATA = "demo_filedata";
	/** 页面布局：101 垂直滚动，102 水平分页 */
	String EXTRA_VIEWMODE = "demo_viewMode";
	/** 是否使用阅读器缓存 */
	String EXTRA_LOADCACHE = "demo_loadCache";
	/** 是否把批注设为只读 */
	String EXTRA_ANNOTPROTECT = "demo_annotprotect";
}
