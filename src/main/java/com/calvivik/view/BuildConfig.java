package com.calvivik.view;

/**
 * 构建配置（Gradle 会生成这个类；Maven 构建时手写）。
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.calvivik.view";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 842;
	public static final String VERSION_NAME = "8.4.2";
	/** 打包环境：99 为生产（登录页禁止截屏、隐藏环境切换入口），94–98、100 为各测试环境 */
	public static final int ENV = 99;
}
