/*
 * Holds column-name strings for a set of tables, grouped as one nested class per table and read as
 * TableFiledName.Group.CONSTANT. Each member is a public static final String set from a literal,
 * so it is a compile-time constant: the Java compiler copies the text into every class that reads
 * it, and a changed value only reaches those classes after they are recompiled. The string value
 * is what names the column, not the Java identifier, and several identifiers spell something
 * different from their values. Many values repeat across groups, such as "ID", "target_id" and
 * "extra1".
 */
package com.calvivik.view.sqlite;

/**
 * 记录各个表的字段信息
 *
 */
public class TableFiledName {


    /*日程类型*/
    public final class SCHEDULETYPE{
        /**
         * SCHEDULETYPE is an inner (non-static) class, yet callers reach SCHEDULETYPE.id without
         * an instance, because Java allows static final fields set from a constant expression in
         * inner classes; before Java 16 any other static member would not compile here.
         */
        public final static String id = "id";
        public final static String name = "name";
        public final static String color = "color";
    }

    /*推送设置*/
    public final class PUSHSET{
        /**
         * In this group the Java names do not follow the stored text: flowId holds "id", isPush
         * holds "checked" and parentId holds "parent". Code that reads columns back by their text
         * must match these values, not the identifiers.
         */
        public final static String flowId = "id";
        public final static String isParent = "isParent";
        public final static String isPush = "checked";
        public final static String name = "name";
        public final static String parentId = "parent";
        public final static String dsporder ="dsporder";
    }

    /*日程信息*/
    public final class SCHEDULEDATA{
        /**
         * Every identifier here equals its own value, so renaming a constant affects only Java
         * callers, while editing a value changes the column that each caller addresses.
         */
        public final static String alarmdates = "alarmdates";
        public final static String alarmend = "alarmend";
        public final static String alarmstart = "alarmstart";
        public final static String alarmtype = "alarmtype";
        public final static String alarmway = "alarmway";
        public final static String calId = "calId";
        public final static String canEdit = "canEdit";
        public final static String canFinish = "canFinish";
        public final static String createdate = "createdate";
        public final static String creator = "creator";
        public final static String creatorid = "creatorid";
        public final static String eid = "eid";
        public final static String enddate = "enddate";
        public final static String id = "id";
        public final static String lastmodified = "lastmodified";
        public final static String location = "location";
        public final static String mid = "mid";
        public final static String notes = "notes";
        public final static String scheduletype = "scheduletype";
        public final static String startdate = "startdate";
        public final static String title = "title";
        public final static String touser = "touser";
        public final static String urgentlevel = "urgentlevel";
    }

    /*最近联系信息*/
    public final class RecentContact {
        /**
         * Upper-case identifiers here carry values in two styles, snake_case such as "contact_id"
         * next to camelCase such as "categoryId", so each value must be copied exactly when a
         * column name is written out by hand.
         */
        public final static String CONTACT_ID = "contact_id";
        public final static String CONTACT_TYPE = "contact_type";
        public final static String CATEGORY_ID = "categoryId";
        public final static String CATEGORY_TITLE = "categoryTitle";
        public final static String LAST_MESSAGE = "last_message";
        public final static String CREATE_TIME = "create_time";
        public final static String FROM_NAME = "from_name";
        public final static String DETAIL = "detail";
        /**
         * The identifier spells UNREADE while the value is "unread_num"; the value is the one that
         * names the column.
         */
        public final static String UNREADE_NUM = "unread_num";
        public final static String MODULE = "module";
        public final static String SCOPE = "scope";
        public final static String NOTICE_URL = "notice_url";
        public final static String INVISIBLE = "invisible";
        /**
         * "isUnRead" is a column separate from "unread_num" above, so the two constants are not
         * interchangeable.
         */
        public final static String IS_UNREAD = "isUnRead";
        public final static String TYPE_ID = "typeId";
        public final static String RECEIVE_LOGIN_ID = "receive_login_id";
        public final static String IS_NOT_WEI_XIN = "isNotWeiXin";
        public final static String URGENT_LEVEL = "urgentLevel";
        public final static String SORT_TIME = "sortTime";
    }

    /*联系人信息缓存*/
    public final class HrmResource {
        /**
         * These values start with capitals, "ID" and "Name", while SCHEDULEDATA.id is "id";
         * String.equals is case-sensitive, so the two are different strings in Java even though
         * they look alike.
         */
        public final static String ID = "ID";
        public final static String NAME = "Name";
        public final static String DEPARTMENT_ID = "DepartmentID";
        /**
         * The identifier reads LOCATINO while the value is "locationName".
         */
        public final static String LOCATINO_NAME = "locationName";
        public final static String STATUS_NAME = "statusName";
        public final static String SHOW_ORDER = "showorder";
        public final static String HEADER_URL = "HeaderURL";
        public final static String SUB_COMPANY_ID = "SubCompanyID";
        public final static String SUB_COMPANY_NAME = "SubCompanyName";
        public final static String DEPARTMENT_NAME = "DepartmentName";
        public final static String EMAIL = "email";
        public final static String MANAGER_ID = "managerID";
        public final static String MANAGER_NAME = "managerName";
        public final static String TEL = "tel";
        public final static String LOGIN_ID = "loginid";
        public final static String MOBILE = "mobile";
        public final static String MOBILE_CALL = "mobilecall";
        public final static String TITLE = "title";
        /**
         * "belongto" is also the value of FlowStatus.BELONG_TO, so both constants yield the same
         * column text.
         */
        public final static String MASTER_ID = "belongto"; //主帐号
        public final static String PERSON_ATTRIBUTE = "glbdef30"; //人员属性
        public final static String WORKING_DIRECTION = "glbdef31"; //工作方向
        public final static String P_Y_NAME = "PYName";
        public final static String F_P_Y_NAME = "FullPYName";
        public final static String SYNC_TIME = "syncTime";
        public final static String ZH_NAME = "zhName";
        /**
         * Three selection columns use three spellings: "selected", "SelectedOrder" and
         * "selectdNum", the last differing from its identifier SELECTED_NUM.
         */
        public final static String SELCTED = "selected";
        public final static String SELECTED_ORDER = "SelectedOrder";
        public final static String SELECTED_NUM = "selectdNum";
    }

    /*部门信息*/
    public final class HrmDepartment {
        /**
         * ID, NAME, SHOW_ORDER, SUB_COMPANY_ID and SUB_COMPANY_NAME carry the same strings as the
         * matching HrmResource constants, so a column name shared by both groups can be built from
         * either one.
         */
        public final static String ID = "ID";
        public final static String NAME = "Name";
        public final static String SHOW_ORDER = "showorder";
        /**
         * The "sup" pair names another department's id and name on the same row, held as plain
         * strings here.
         */
        public final static String SUP_DEPARTMENT_ID = "supDepartmentID";
        public final static String SUP_DEPARTMENT_NAME = "supDepartmentName";
        public final static String SUB_COMPANY_ID = "SubCompanyID";
        public final static String SUB_COMPANY_NAME = "SubCompanyName";
    }

    /*子公司信息*/
    public final class HrmSubCompany {
        /**
         * ID, NAME and SHOW_ORDER repeat the HrmDepartment strings, while COMPANY_ID uses
         * lower-case "companyID", unlike the "SubCompanyID" value used elsewhere.
         */
        public final static String ID = "ID";
        public final static String NAME = "Name";
        public final static String COMPANY_ID = "companyID";
        public final static String SHOW_ORDER = "showorder";
        public final static String SUP_SUB_COMPANY_ID = "supSubCompanyID";
        public final static String SUP_SUB_COMPANY_NAME = "supSubCompanyName";
    }


    /*群信息*/
    public final class HrmGroup {
        /**
         * USER_ID has the same value, "UserID", as HrmGroupMember.USER_ID below.
         */
        public final static String ID = "ID";
        public final static String NAME = "Name";
        public final static String USER_ID = "UserID";
        public final static String GROUP_TYPE = "groupType";
    }

    public final class HrmGroupMember {
        /**
         * Only two columns are named, so a member row is identified by the pair of GroupID and
         * UserID values.
         */
        public final static String GROUP_ID = "GroupID";
        public final static String USER_ID = "UserID";
    }

    //同步信息
    public final class SyncInfo {
        /**
         * These three strings are identical to those in WorkPlanType, so a column name alone
         * cannot show which of the two groups it came from.
         */
        public final static String ID = "ID";
        public final static String SYNC_TYPE = "syncType";
        public final static String SYNC_LAST_TIME = "syncLastTime";
    }

    public final class DingWorkReply{
        /**
         * EXTRAL1 here is "extra1" (digit one), whereas DingWork.EXTRAL1 and PushblicNotic.EXTRAL1
         * hold "extral" (letter l); constants with the same identifier in different groups do not
         * share a value.
         */
        public final static String SERVICER_DING_ID = "servicer_dingId";
        public final static String REPLY_USER_ID = "reply_user_id";
        public final static String REPLY_CONTENT = "reply_content";
        public final static String REPLY_DATE = "reply_date";
        public final static String EXTRAL1 = "extra1";
        public final static String EXTRAL2 = "extra2";

    }


    public final class DingWork{
        public final static String MESSAGEID = "messageId";
        public final static String  CONVERSATIONID = "conversationid";
        /**
         * The identifier reads DINGR_RECIVER and the value is "ding_reciver".
         */
        public final static String  DINGR_RECIVER = "ding_reciver";
        public final static String DING_CONTENT = "ding_content";
        public final static String DING_SEND_ID = "ding_sendId";
        public final static String DING_TIME = "ding_time";
        public final static String DING_CONFIRM = "ding_confirm";
        /**
         * EXTRAL1 holds "extral" with a letter l, while EXTRAL2 and EXTRAL3 end in digits, so the
         * three columns do not form one numbered series.
         */
        public final static String EXTRAL1 = "extral";
        public final static String EXTRAL2 = "extra2";
        public final static String EXTRAL3 = "extra3";
        public final static String SERVICE_DING_MSG_ID = "service_ding_msgId";
    }

    public final class PushblicNotic{
        public final static String SEND_ID = "sendId";
        public final static String SEND_TIME = "sendTime";
        public final static String USER_ID = "userId";
        public final static String MSG_CONTENT = "msgContent";
        public final static String CONVERSATION_ID = "conversationId";
        /**
         * READ_STATUE holds "readSatue", a spelling different from the identifier; the value is
         * the column text.
         */
        public final static String READ_STATUE = "readSatue";
        /**
         * Same extra-column values as DingWork: "extral", then "extra2" and "extra3".
         */
        public final static String EXTRAL1 = "extral";
        public final static String EXTRAL2 = "extra2";
        public final static String EXTRAL3 = "extra3";
    }

    //消息已读状态
    public final class MsgReadStatus {
        /**
         * All eight values are snake_case, and the EXTRAL1 to EXTRAL3 values here end in digits.
         */
        public final static String MSG_ONLY_UUID = "msg_only_uuid";
        public final static String MSG_SEND_ID = "msg_send_id";
        public final static String MSG_RECIVER_IDS = "msg_reciver_ids";
        public final static String HAS_READ_IDS = "has_read_user_ids";
        public final static String CONVERSATION_ID = "conversation_id";
        public final static String EXTRAL1 = "extra1";
        public final static String EXTRAL2 = "extra2";
        public final static String EXTRAL3 = "extra3";
    }

    //@消息
    public final class AtMsgData {
        /**
         * These values mix capitalised words with underscores, as in "At_Msg_UUID" and
         * "Send_User_id"; CONVERSATION_TARGET_ID holds only "target_Id".
         */
        public final static String AT_MSG_UUID = "At_Msg_UUID";
        public final static String SEND_USER_ID = "Send_User_id";
        public final static String CONVERSATION_TARGET_ID = "target_Id";
        public final static String EXTRAL1 = "extra1";
        public final static String EXTRAL2 = "extra2";
    }

    public final class ReciverMsgStatus {
        /**
         * "Reciver_Msg_UUID" and "Read_User_id" follow the same mixed style as AtMsgData.
         */
        public final static String RECIVER_MSG_UUID = "Reciver_Msg_UUID";
        public final static String READ_USER_ID = "Read_User_id";
        public final static String EXTRAL1 = "extra1";
        public final static String EXTRAL2 = "extra2";
    }

    public final class FlowStatus {
        /**
         * LAST_MESSAGE, CREATE_TIME, FROM_NAME, DETAIL, MODULE and SCOPE carry the same strings as
         * in RecentContact.
         */
        public final static String LAST_MESSAGE = "last_message";
        public final static String CREATE_TIME = "create_time";
        public final static String FROM_NAME = "from_name";
        public final static String DETAIL = "detail";
        public final static String BELONG_TO = "belongto";
        public final static String MODULE = "module";
        public final static String SCOPE = "scope";
        public final static String EXTRAL1 = "extra1";
        public final static String TARGET_ID = "target_id";
        /**
         * A field may share its enclosing class's name in Java; callers write
         * FlowStatus.FlowStatus to get the text "FlowStatus".
         */
        public final static String FlowStatus = "FlowStatus";
    }

    public final class SyncData
    {
        /**
         * Every value here also appears in RCT_Message, which adds ID, EXTRA_COLUMN2 to
         * EXTRA_COLUMN6 and EXTRA_CONTENT.
         */
        public final static String TARGET_ID = "target_id";
        public final static String CATEGORY_ID = "category_id";
        public final static String MESSAGE_DIRECTION = "message_direction";
        public final static String SENDER_ID = "sender_id";
        public final static String SEND_STATUS = "send_status";
        public final static String SEND_TIME = "send_time";
        public final static String RECEIVE_TIME = "receive_time";
        public final static String CLAZZ_NAME = "clazz_name";
        public final static String CONTENT = "content";
        public final static String READ_STATUS = "read_status";
        public final static String EXTRA_COLUMN1 = "extra_column1";
    }

    public final class RCT_Conversation{
        /**
         * TARGET_ID and CATEGORY_ID use the same strings as RCT_Message and RCT_SESSION, so these
         * columns are spelled alike across those groups.
         */
        public static final String TARGET_ID = "target_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String IS_TOP = "is_top";
        public static final String LAST_TIME = "last_time";                 //最后一条消息的时间
        public static final String TOP_TIME = "top_time";                  //置顶消息时间
        public static final String DRAFT_MESSAGE = "draft_message";
        /**
         * The identifier reads TITILE while the value is "conversation_title".
         */
        public static final String CONVERSATION_TITILE = "conversation_title";
        public static final String EXTRA_COLUMN1 = "extra_column1";
        public static final String EXTRA_COLUMN2 = "extra_column2";
        public static final String EXTRA_COLUMN3 = "extra_column3";
        public static final String EXTRA_COLUMN4 = "extra_column4";
        public static final String EXTRA_COLUMN5 = "extra_column5";
        public static final String EXTRA_COLUMN6 = "extra_column6";

    }

    public final class RCT_Message
    {
        /**
         * ID is lower-case "id", unlike the "ID" used by the Hrm groups and SyncInfo.
         */
        public static final String ID = "id";
        public static final String TARGET_ID = "target_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String SENDER_ID = "sender_id";
        public static final String MESSAGE_DIRECTION = "message_direction";
        public static final String SEND_STATUS = "send_status";
        public static final String SEND_TIME = "send_time";
        public static final String RECEIVE_TIME = "receive_time";
        public static final String CLAZZ_NAME = "clazz_name";
        public static final String CONTENT = "content";
        public static final String READ_STATUS = "read_status";
        public static final String EXTRA_COLUMN1 = "extra_column1";
        public static final String EXTRA_COLUMN2 = "extra_column2";
        public static final String EXTRA_COLUMN3 = "extra_column3";
        public static final String EXTRA_COLUMN4 = "extra_column4";
        public static final String EXTRA_COLUMN5 = "extra_column5";
        public static final String EXTRA_COLUMN6 = "extra_column6";
        /**
         * EXTRA_CONTENT is a column separate from the six numbered extra columns.
         */
        public static final String EXTRA_CONTENT = "extra_content";

    }



    public final static class RCT_GROUP
    {
        /**
         * RCT_GROUP is declared static, unlike most groups above, but callers reach its constants
         * the same way, as TableFiledName.RCT_GROUP.GROUP_ID.
         */
        public static final String GROUP_ID = "group_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String GROUP_NAME = "group_name";
        public static final String MEMBER_IDS = "member_ids";
        public static final String MEMBER_NAMES = "member_names";
        public static final String PORTRAIT_URLS = "portrait_urls";
        public static final String REMARK_NAMES = "remark_names";
        public static final String MEMBER_COUNT = "member_count";
        public static final String ADMIN_ID = "admin_id";
        public static final String INVITE_STATUS = "invite_status";
        /**
         * "block_push" is also RCT_USER.BLOCK_PUSH, so both groups name this column the same way.
         */
        public static final String BLOCK_PUSH = "block_push";
        public static final String GROUP_SETTINGS = "group_settings";
        public static final String CREATE_TIME = "create_time";
        public static final String EXTRA_COLUMN1 = "extra_column1";
        public static final String EXTRA_COLUMN2 = "extra_column2";
        public static final String EXTRA_COLUMN3 = "extra_column3";
        public static final String EXTRA_COLUMN4 = "extra_column4";
        public static final String EXTRA_COLUMN5 = "extra_column5";
        public static final String EXTRA_COLUMN6 = "extra_column6";
    }


    public final static class RCT_SESSION {
        /**
         * Only four columns are named; there are no extra columns in this group.
         */
        public static final String SESSION_ID = "session_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String TARGET_ID = "target_id";
        public static final String SESSION_TIME = "session_time";
    }

    /**
     * 通讯录数据表
     */
    public final static class RCT_USER {
        /**
         * USER_ID is "user_id", snake_case, unlike HrmGroup's "UserID".
         */
        public static final String USER_ID = "user_id";
        public static final String CATEGORY_ID = "category_id";
        public static final String USER_SETTINGS = "user_settings";
        public static final String USER_NAME = "user_name";
        public static final String PORTRAIT_URL = "portrait_url";
        public static final String REMARK_NAME = "remark_name";
        public static final String EXTRA_COLUMN1 = "extra_column1";
        public static final String EXTRA_COLUMN2 = "extra_column2";
        public static final String EXTRA_COLUMN3 = "extra_column3";

        /**
         * BLOCK_PUSH sits between EXTRA_COLUMN3 and EXTRA_COLUMN4; each value comes from its own
         * literal, so the order of declaration does not affect any string.
         */
        public static final String BLOCK_PUSH = "block_push";
        public static final String EXTRA_COLUMN4 = "extra_column4";
        public static final String EXTRA_COLUMN5 = "extra_column5";
        public static final String EXTRA_COLUMN6 = "extra_column6";
        /**
         * UPDATE_TIME is declared after the extra columns; its value is "update_time".
         */
        public static final String UPDATE_TIME = "update_time";

    }

    /*用户日程设置*/
    public final class WorkPlanType {
        /**
         * Holds exactly the strings of SyncInfo: "ID", "syncType" and "syncLastTime".
         */
        public final static String ID = "ID";
        public final static String SYNC_TYPE = "syncType";
        public final static String SYNC_LAST_TIME = "syncLastTime";
    }

    /*用户日程详情*/
    public final class WorkDetail {
        /**
         * The one constant is named Time in mixed case, but its value is lower-case "time".
         */
        public final static String Time = "time";
    }

}
