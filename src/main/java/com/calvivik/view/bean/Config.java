/*
 * Holds the app-wide settings that the views read: logo, welcome text and colour values, plus many
 * boolean switches that turn features and panels on or off. Callers read and write the public
 * fields directly. The class has no methods, so any parsing or checking happens wherever a Config
 * is filled. Fields with an initialiser start with that value, and the rest start at null or
 * false. Because it is Serializable, a whole Config can be passed between components.
 */
package com.calvivik.view.bean;

import android.graphics.Color;

import java.io.Serializable;

public class Config implements Serializable {


	/**
	 * Fixed version id, so serialized Configs stay readable across builds only while field changes
	 * remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public String logo;
	public String welcom;
	public String footext;
	public String bgcolor;
	public String welcomcolor;
	public String loginpageinfocolor;
	public String navbarbgcolor;
	public String appscn;
	public String bgimg;
	/**
	 * Color.parseColor runs for each newly constructed Config. On deserialization field
	 * initialisers do not run, so the streamed value is used instead.
	 */
	public int navcolor = Color.parseColor("#017afd");
	public String editavatar;
	public boolean ganaralavatar;
	public boolean isshowacoutlable;
	public String welcomeTitle;
	public int showCreate = 1;
	public boolean hasDocCenter = false;
	public boolean hasWebDoc = false;
	public boolean hasAdvanceFlow = true;
	public String version;
	public boolean messagecenter = false;
	public boolean hasPraise = false;
	public boolean UntreatedFirst = false;
	public boolean showLoadOperationList = true;
	public boolean shouldShowOrganization = true;
	public boolean showCreateGroup = true;
	public String docOrderedlist;
	public boolean isInner = false;
	public boolean canModifyPassword = false;
	public boolean hasBroadCast = false;
	public String caServerAddress;
	public boolean caUsageMode;
	public String openfireDomain;
	public String openfireHost;
	public String fromServer;
	public boolean isOpenfireModule;//是否是集成openFire模块方式。
	public boolean isUsingCA;//是否配置了ca服务地址
	public boolean isUseDecentralize;//人员选择是否按流程权限过滤（分权）
	public boolean encryptpassword;
	public boolean hasGroupVote;
	public boolean allPeopleshow = true;
	public boolean mysubordinateshow = true;
	public boolean sameDepartmentshow = true;
	public boolean commonGroupshow = true;
	public boolean groupChatshow = true;
	public boolean isShowWeibo = false;
	public String backgroundUserSetting;
	public String insideSharePermitted;
	public boolean hasWithDraw = true;
	public boolean appshowsizeorpoint;
	public String showaccountswitch;
	public boolean moreaccount;
	public boolean shouldFaceVertify;
	public boolean isAppSort;
	public boolean showDepartMent;
	public int navbarcolor = Color.parseColor("#6f6f6f");
	public int navbarselectcolor = Color.parseColor("#017afd");
	/**
	 * This String field is separate from the int navbarselectcolor above, and nothing in this
	 * class keeps the two in step.
	 */
	public String navbarSelectColor;
	public boolean mutiLineEnable;
	public boolean formfavourite = false;
	public boolean canOpennetworkdisp;
	public boolean isShowWaterMark = false;
	public String watermark = "";
	public boolean favourite;
	public boolean hideReadCount;
	
	public boolean hideSharedocInChat;
	public boolean hideShareFlowInChat;
	public boolean hideShareFileInChat;
	public boolean hideSuperior=false;
	
	public boolean hasNewCal=false;
	public boolean hasMiliao=false;
	
	//底部handView展现形式的配置
	public boolean hasbottomMessageButton;

	public String downloadUrl;
	public String recordNum;
	public String opengps;
	public String preload;
	public String workflowview;
	public boolean isHidePersonTitle;
	public boolean hideOrgNum;
	public boolean isCanChangeUserInfo;
	public boolean shouldUseNetAddress;
	public boolean collectionFaceHideBack;
	public boolean forceopen;
	public boolean faceStatusEdit;
}
