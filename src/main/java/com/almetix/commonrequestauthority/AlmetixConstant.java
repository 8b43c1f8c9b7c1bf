/*
 * Shared constants for the licence flow: the local file name, the encryption keys, connection
 * settings, the licence-type codes used in both the code and the file, the date pattern, and the
 * integer status codes that key the result SparseArray. Interface fields are implicitly public
 * static final.
 */
package com.almetix.commonrequestauthority;

public interface AlmetixConstant {
	
	public  final String LOCAL_LICFILEPATH = "iApp.lic";
	public  final String PASSWORD = "YOUR_PASSWORD";
	public  final String CODE_PASSWORD = "YOUR_CODE_PASSWORD";
	public  final int CONNECTTIMEOUT = 3000;
	public  final int READTIMEOUT = 5000;
	public  final String PERMIT_SUCCESS_CODE = "1";
	public  final String LICTYPE_FOREVER = "0"; //永久挂靠
	public  final String LICTYPE_LIMIT = "1";   //期限挂靠
	public  final String LICTYPE_UNLIMIT = "2"; //无期限挂靠
	public  final String LICTYPE_PROBATION = "3"; //试用挂靠
	public  final String PING_URL = "http://register.example:8080/iWebRegister";
	public  final String TIMEFORMAT = "yyyy/MM/dd";
	// 业务
	public  final int SUCCESS_VALIDTIMEANDCOMPANY = 200;
	public  final int SUCCESS_COMPANY = 201;
	public  final int SUCCESS_UNLIMIT_TYPE = 202;
	public  final int COPYRIGHTISNULL = 107;
	public  final int COPYRIGHTISERROR = 110;
	public  final int LOCAL_LIC_FILE_ERROR = 109;
	public  final int NET_ERROR = 106;
	public  final int COMPANY_ERROR = 105;
	public  final int REGISTER_FAILED = 104;
	public  final int FILE_TIME_INVALID = 103;
	public  final int AFTER_REGISTER_TIME_INVALID = 102;
	public  final int NET_ERROR_AND_TIME_INVALID = 101;
	public  final int PROBATION_TIME_INVALID = 100;
	public  final int BEFORE_REGISTER_TIME_INVALID = 111;
	/**
	 * Its result string is the server's error message instead of type and company.
	 */
	public  final int FAILED_REASON = 300;//根据注册失败code判断
	public  final int PRODUCT_MATCH_FAILED = 108;//文件中的productType和运行APK所依赖的productType不一致
}
