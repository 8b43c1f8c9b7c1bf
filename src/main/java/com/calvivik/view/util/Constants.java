/*
 * Public static fields with no locking hold state shared across the app: the server address, the
 * session and the logged-in user, device details, attendance points and feature switches. Each
 * field keeps its default until some code assigns it.
 */
package com.calvivik.view.util;

import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Menu;
import com.calvivik.view.bean.PointItem;

import java.util.List;
import java.util.Map;

/**
 * 全局常量和登录后的会话数据。
 */
public class Constants {

	/** 服务器地址，形如 http://host:port/client.do */
	public static String serverAdd = "";
	/** 服务端版本号（登录时取自 config.version） */
	public static String serverVersion = "";
	public static String sessionKey = "";
	/**
	 * Null until a Config object is assigned.
	 */
	public static Config config;
	public static ContactItem contactItem;
	/** 头像地址 */
	public static String headpic = "";
	/** 当前登录名和密码 */
	public static String user = "";
	public static String pass = "";
	/** 底部导航 */
	public static List<Menu> navList;
	public static List<Map<String, String>> messageTypes;

	/** 登录时上报的终端信息 */
	public static String clientVersion;
	public static String clientOs;
	public static String clientOsVer;
	public static String deviceid;
	public static String token;
	public static String language;
	public static String country;

	public static String access_token;
	public static String refresh_token;

	/** 金格 iAppOffice 的编辑方式和授权码，取自 getSignType */
	public static String officeEditMode = "1";
	public static String iappCopyRight = "";

	public static boolean hasNetWork = true;
	public static boolean pushShouldShowInPushBar = true;
	public static boolean hasCustomMoudel = false;
	public static boolean hasPCLoginStatus = false;
	public static boolean changeGroupAdmin = false;
	public static boolean setGroupIcon = false;
	/** 标题栏高度，WelcomeActivity 中量取 */
	public static int TopBarHeight = 0;
	/**
	 * Integer flag, 0 by default.
	 */
	public static int createworkflow = 0;

	/** 考勤点 */
	public static List<PointItem> pointItemList;
	public static String pointName;
	public static String pointAddr;
	/** 考勤范围（米） */
	public static String radius = "0";
	/** 备案号 */
	public static String recodeNum = "";

	/** 聊天对象的在线状态 */
	public enum onlineStatusType {
		ONLINE, OFFLINE, AWAY, BUSY
	}

	/** 登录名的小写形式，本地聊天库按它存取 */
	public static String lowerUser() {
		// A null user gives "", so the chat store is never keyed by null; "Admin" becomes "admin"
		// using the default locale's case rules.
		return user == null ? "" : user.toLowerCase();
	}
}
