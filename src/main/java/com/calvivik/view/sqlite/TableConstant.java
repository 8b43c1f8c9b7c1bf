/*
 * Central string constants for the local database: table names, the person-table version, a group
 * of HR-related tables, and column type names.
 */
package com.calvivik.view.sqlite;

/**
 * 表名及字段类型
 */
public class TableConstant {
    public static final String SYNC_INFO = "SyncInfo";
    public static final String HRM_RESOURCE = "HrmResource";   //人员表
    public static final String HRM_SUB_COMPANY = "HrmSubCompany";   //分部表
    public static final String HRM_DEPARTMENT = "HrmDepartment";   //部门表
    public static final String HRM_GROUP = "HrmGroup";   //群组表
    public static final String HRM_GROUP_MEMBER = "HrmGroupMember"; //群成员表
    public static final String RECENTBROWSE = "RecentBrowse";  // 最近浏览
    public static final String Sync_Data = "SyncData";

    /**
     * Schema version number for the person table.
     */
    public static final int TABLE_HRMRESOURCE_VERSION = 3; //人员表的版本

    /**
     * Refers to SCHEDULETYPE and PUSHSET before their declarations. This is allowed because the
     * reference is qualified, and as compile-time string constants their values are inlined, so
     * the array holds the real table names.
     */
    public static final String[] HR_TABLE_NAMES = {
            HRM_RESOURCE,
            HRM_GROUP,
            HRM_GROUP_MEMBER,
            TableConstant.SCHEDULETYPE,
            TableConstant.PUSHSET
    };

    public static final String HRM_COMPANY = "HrmCompany";

    public static final String RCT_USER = "RCT_USER";
    public static final String RCT_GROUP = "RCT_GROUP";
    public static final String RCT_SESSION = "RCT_SESSION";
    public static final String RCT_Message = "RCT_MESSAGE";
    public static final String RCT_Conversation = "RCT_CONVERSATION";
    public static final String QUIT_MEMBER = "QuitMembers";
    public static final String Pushblic_Notic = "PushblicNotic";
    public static final String MessageReadStatus = "MsgReadStatus";
    public static final String ReciverMsgStatus = "ReciverMsgStatus";
    public static final String SCHEDULEDATA = "SCHEDULEDATA";
    public static final String SCHEDULETYPE = "WorkPlanType";
    public static final String PUSHSET = "WorkFlowType";
    public static final String FlowStatus = "FlowStatus";
    public static final String DingWork = "DingWork";
    public static final String DingWorkReply = "DingReply";
    public static final String AtMsgData = "AtMsgData";
    public static final String RECENT_CONTACT="RecentContact";
    // 数据类型

    public static final String FILED_TYPE_TEXT = "text";
    public static final String FILED_TYPE_INTEGER = "integer";
    public static final String FILED_TYPE_REAL = "real";
    public static final String FILED_TYPE_DATETIME = "datetime";


}
