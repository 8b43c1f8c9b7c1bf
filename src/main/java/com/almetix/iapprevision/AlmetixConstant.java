package com.almetix.iapprevision;

/**
 * 签批锁定类型标识
 * 
 */
public interface AlmetixConstant {
	// 锁定当前位置签批
	public final static String LOCK_TYPE = "0";
	// 发文时的锁定类型
	public final static String SENDOUT_TYPE = "1";
	// 会签时的锁定类型
	public final static String CONSULT_TYPE = "2";
	// 修改任意位置
	public final static String CHECK_TYPE = "3";
}
