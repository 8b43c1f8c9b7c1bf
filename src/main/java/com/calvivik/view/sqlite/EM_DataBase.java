/*
 * Creates and opens the app's local SQLite schema through the EM_DBHelper singleton. checkSHUDB is
 * the entry point. For a missing database, it sets the cover-install flag, resets the hr_asy
 * preference, creates the database and calls initSHUDB to build the base tables. For an existing
 * one, it may add the IM tables prefixed RCT_, sets the flag from where RCT_USER is found, and
 * opens the database. Each create method maps column names to SQL types, mostly text, and hands
 * the map to a helper table call. The public *Temp methods build companion tables the same way,
 * several with indexes.
 */
package com.calvivik.view.sqlite;

import android.content.Context;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类
 */
public class EM_DataBase {

	/**
	 * Schema version used for create and open when config.isInner is false; inner builds pass 19
	 * instead.
	 */
	private static final int viersion = 21;

	public static void checkSHUDB(Context context, String dbName) {
		if (!EM_DBHelper.getEMDBHelper().exist(context, dbName)) {
			// initSHUDB reads this flag, so it must be set before that call; with the openfire
			// module on it is false, which makes initSHUDB also create the RCT_ tables.
			if (Constants.config.isOpenfireModule){
				ActivityUtil.setCoverInstall(false);
			}else {
				ActivityUtil.setCoverInstall(true);
			}
			EMobileApplication.mPref.edit().putBoolean("hr_asy",false).commit();
			// The version choice here matches the one used when opening, so both paths pass 19 for
			// inner builds and 21 otherwise.
			EM_DBHelper.getEMDBHelper().createDatabase(context, dbName, Constants.config.isInner ? 19 : viersion);
			initSHUDB(context);
		}else {

			if (Constants.config.isOpenfireModule){
				// RCT_USER is looked up in two databases: the main one from EM_DBHelper and the
				// separate RongIM one.
				boolean isEcology = RongIM_DBHelper.tabbleIsExist("RCT_USER", EM_DBHelper.getEMDBHelper().getSQLDatabase());
				//验证RongIDMDataBasedD中是否已经创建了RCT_USER表
				boolean isRongIM = RongIM_DBHelper.tabbleIsExist("RCT_USER", RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase());
				// The RCT_ tables are added only for a contact with a non-empty id and only when
				// neither database has RCT_USER yet.
				if (Constants.contactItem !=null && !StringUtil.isEmpty(Constants.contactItem.id) && !isEcology && !isRongIM){
					//两个数据库中都没有融云表时建立存储模块
					createRCT_Message();

					createRCT_Conversation();

					createRCT_USER();

					createRCT_SESSION();

					createRCT_GROUP();
				}
				// Outcomes: RCT_USER in the main database gives false, only in the RongIM database
				// gives true, in neither gives false. Both lookups ran before the create calls
				// above, so creating tables there does not change this result.
				if (isEcology) ActivityUtil.setCoverInstall(false);
				else if (isRongIM)ActivityUtil.setCoverInstall(true);
				else ActivityUtil.setCoverInstall(false);
			}else {
				// Without the openfire module the flag is true for existing databases, as it is
				// for new ones.
				ActivityUtil.setCoverInstall(true);
			}
			EM_DBHelper.getEMDBHelper().openDatabase(context, dbName, Constants.config.isInner ? 19 : viersion);
		}
	}

	/**
	 * checkSHUDB calls this right after createDatabase. A direct caller must set the cover-install
	 * flag first, because the RCT_ branch at the end reads it.
	 */
	public static void initSHUDB(Context context) {

		createHrmResource();


		// The only creator here that also inserts rows; see its seeding loop.
		createSyncInfo();
		createSchedule();
		createRecentBrowse();
		createPustSet();
		createRongPublicNotic();
		createDingWork();
		createDingWorkReply();
		createReadMsg();
		createReciverMsgStatus();
		createAtMsgData();
		createFlowStatus();
		createQuitMember();

		createSyncData();

		// A false flag plus the openfire module creates the five RCT_ tables; with the flag true
		// they are skipped.
		if (!ActivityUtil.getCoverInstall()){
			if (Constants.config.isOpenfireModule) {
				createRCT_Message();

				createRCT_Conversation();

				createRCT_USER();

				createRCT_SESSION();

				createRCT_GROUP();
			}
		}

	}

	private static void createFlowStatus() {
		Map<String, String> columnsName = new HashMap<String, String>();

		// Each name becomes a text column keyed by name in the map, so a name listed twice yields
		// one entry; the table and one of its columns share the name FlowStatus.
		String[] reciverMsgStatuss = {"FlowStatus", "module", "scope", "detail", "last_message", "from_name", "create_time", "target_id", "extra1", "belongto"};

		for (int i = 0; i < reciverMsgStatuss.length; i++) {
			columnsName.put(reciverMsgStatuss[i], "text");
		}
		// The map holds only data columns; the auto-increment key is left to
		// creadTableAutoincrementKey.
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("FlowStatus", columnsName);
	}

	private static void createAtMsgData() {
		Map<String, String> columnsName = new HashMap<String, String>();

		String[] reciverMsgStatuss = {"At_Msg_UUID", "target_Id", "Send_User_id", "extra1", "extra2"};

		for (int i = 0; i < reciverMsgStatuss.length; i++) {
			columnsName.put(reciverMsgStatuss[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("AtMsgData", columnsName);
	}

	//已推送至接收者未读数据表
	private static void createReciverMsgStatus() {
		HashMap<String, String> columnsName = new HashMap<>();

		String[] reciverMsgStatuss = {"Read_User_id", "Reciver_Msg_UUID", "extra1", "extra2"};

		for (int i = 0; i < reciverMsgStatuss.length; i++) {
			columnsName.put(reciverMsgStatuss[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("ReciverMsgStatus", columnsName);
	}

	//消息已读状态表
	private static void createReadMsg() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"conversation_id", "msg_send_id", "has_read_user_ids", "msg_only_uuid", "msg_reciver_ids", "extra1", "extra2", "extra3"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("MsgReadStatus", columnsName);


	}

	//订阅回复
	private static void createDingWorkReply() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"servicer_dingId", "reply_user_id", "reply_date", "reply_content", "extra1", "extra2"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("DingReply", columnsName);

	}

	//创建任务订阅表
	private static void createDingWork() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"conversationid", "ding_confirm", "ding_content", "ding_sendId", "ding_time", "ding_reciver", "messageId", "service_ding_msgId", "extral", "extra2", "extra3"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("DingWork", columnsName);

	}

	//创建公告表
	private static void createRongPublicNotic() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"conversationId", "extral", "extra2", "extra3", "msgContent", "readSatue", "sendId", "sendTime", "userId"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("PushblicNotic", columnsName);

	}

	//创建消息类型表
	private static void createPustSet() {
//		开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"id", "isParent", "checked", "name", "parent"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		// dsporder is put after the loop as the single integer column of this table.
		columnsName.put("dsporder", "integer");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("WorkFlowType", columnsName);
	}

	/**
	 * Builds WorkFlowType_temp with exactly the column map of WorkFlowType.
	 */
	public static void createPustSetTemp() {
//		开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"id", "isParent", "checked", "name", "parent"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		columnsName.put("dsporder", "integer");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("WorkFlowType_temp", columnsName);
	}

	//创建最近浏览Table
	private static void createRecentBrowse() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] recentBrowse = {"ID", "mobile", "tel", "email", "Name", "DepartmentName", "SubCompanyName", "title", "HeaderURL", "managerName", "statusName", "PYName", "locationName"};

		for (int i = 0; i < recentBrowse.length; i++) {
			columnsName.put(recentBrowse[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("RecentBrowse", columnsName);
	}

	private static void createSchedule() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		// Twenty names become text columns; startdate and enddate are then typed datetime and
		// urgentlevel integer.
		String[] scheduleArr = {"id", "mid", "eid", "title", "location", "notes", "lastmodified", "creatorid", "creator", "createdate", "alarmway", "alarmdates", "touser", "alarmtype", "scheduletype", "alarmstart", "alarmend", "canFinish", "canEdit", "calId"};

		for (int i = 0; i < scheduleArr.length; i++) {
			columnsName.put(scheduleArr[i], "text");
		}
		columnsName.put("startdate", "datetime");
		columnsName.put("enddate", "datetime");
		columnsName.put("urgentlevel", "integer");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("SCHEDULEDATA", columnsName);
	}

	public static void createScheduleTypeTemp() {

//	开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] scheduleArr = {"name", "color"};

		for (int i = 0; i < scheduleArr.length; i++) {
			columnsName.put(scheduleArr[i], "text");
		}
		// id is typed integer here, while WorkFlowType keeps its id as text.
		columnsName.put("id", "integer");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("WorkPlanType_temp", columnsName);
	}

	public static void createHrmResource() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] hrmResourceArr = {"DepartmentID", "DepartmentName", "email", "HeaderURL", "ID", "managerID", "managerName", "mobile", "Name", "zhName", "PYName", "FullPYName", "statusName", "SubCompanyID", "SubCompanyName", "tel", "title", "selected", "loginid", "showorder","SelectedOrder", "locationName", "mobilecall", "belongto", "glbdef30", "glbdef31"};

		for (int i = 0; i < hrmResourceArr.length; i++) {
			columnsName.put(hrmResourceArr[i], "text");
		}
		// The type text carries a default clause, so these two columns read 0 when an insert
		// leaves them out.
		columnsName.put("selectdNum", "integer default 0");
		columnsName.put("syncTime", "integer default 0");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmResource", columnsName);
	}

	/**
	 * Same 26 text columns and two defaulted integers as HrmResource, stored as HrmResource_temp.
	 */
	public static void createHrmResourceTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] hrmResourceArr = {"DepartmentID", "DepartmentName", "email", "HeaderURL", "ID", "managerID", "managerName", "mobile", "Name", "zhName", "PYName", "FullPYName", "statusName", "SubCompanyID", "SubCompanyName", "tel", "title", "selected", "loginid", "showorder","SelectedOrder", "locationName", "mobilecall", "belongto", "glbdef30", "glbdef31"};

		for (int i = 0; i < hrmResourceArr.length; i++) {
			columnsName.put(hrmResourceArr[i], "text");
		}
		columnsName.put("selectdNum", "integer default 0");
		columnsName.put("syncTime", "integer default 0");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmResource_temp", columnsName);
		// Runs after the table call, since the index needs the table to exist; six columns are
		// listed.
		EM_DBHelper.getEMDBHelper().createIndex("HrmResource_temp", "ID", "loginid", "selected", "SubCompanyID", "DepartmentID", "FullPYName");
	}

	public static void createHrmDepartmentTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"ID", "Name", "SubCompanyID", "SubCompanyName", "supDepartmentID","supDepartmentName", "showorder"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmDepartment_temp", columnsName);
		EM_DBHelper.getEMDBHelper().createIndex("HrmDepartment_temp", "SubCompanyID", "supDepartmentID");
	}

	public static void createHrmSubCompanyTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"ID", "Name", "supSubCompanyID", "supSubCompanyName", "companyID", "showorder"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmSubCompany_temp", columnsName);
		EM_DBHelper.getEMDBHelper().createIndex("HrmSubCompany_temp", "supSubCompanyID");
	}

	public static void createHrmGroupTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"ID", "Name", "groupType", "UserID"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmGroup_temp", columnsName);
	}

	public static void createHrmGroupMemberTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"GroupID", "UserID"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmGroupMember_temp", columnsName);
	}

	private static void createSyncInfo() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"ID", "syncType", "syncLastTime"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("SyncInfo", columnsName);

		// Seeds one row per entry in TableConstant.HR_TABLE_NAMES, with syncType set to that name;
		// three names give three rows. This runs only when initSHUDB builds a new database.
		for (int i = 0; i < TableConstant.HR_TABLE_NAMES.length; i++) {
			HashMap<String, String> valueMap = new HashMap<>();
			valueMap.put("syncType", TableConstant.HR_TABLE_NAMES[i]);
			// Zero is stored as the text "0" to fit the column's text type.
			valueMap.put("syncLastTime", "0");
			EM_DBHelper.getEMDBHelper().insert("SyncInfo", valueMap);
		}
	}

	public static void createHrmCompanyTemp() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		String[] array = {"ID", "Name"};

		for (int i = 0; i < array.length; i++) {
			columnsName.put(array[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("HrmCompany_temp", columnsName);
	}

	//创建离职成员表
	public static void createQuitMember() {

		// 开始创建TABLE
		HashMap<String, String> columnsName = new HashMap<>();

		// These are the first 22 columns of HrmResource; mobilecall, belongto, glbdef30, glbdef31
		// and the syncTime default are absent.
		String[] hrmResourceArr = {"DepartmentID", "DepartmentName", "email", "HeaderURL", "ID", "managerID", "managerName", "mobile", "Name", "zhName", "PYName", "FullPYName", "statusName", "SubCompanyID", "SubCompanyName", "tel", "title", "selected", "loginid", "showorder", "SelectedOrder", "locationName"};
		for (int i = 0; i < hrmResourceArr.length; i++) {
			columnsName.put(hrmResourceArr[i], "text");
		}
		columnsName.put("selectdNum", "integer default 0");
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("QuitMembers", columnsName);
	}

	//创建IM消息备份表
	public static void createSyncData() {

		// 开始创建TABLE
		Map<String, String> columnsName = new HashMap<>();

		// Matches the message fields of RCT_MESSAGE except id, extra_content and extra_column2
		// through extra_column6.
		String[] syncData = {"category_id", "clazz_name", "content", "extra_column1", "message_direction","read_status", "receive_time", "send_status", "send_time","sender_id","target_id"};
		for (int i = 0; i < syncData.length; i++) {
			columnsName.put(syncData[i], "text");
		}
		EM_DBHelper.getEMDBHelper().creadTableAutoincrementKey("SyncData", columnsName);
	}

//==============================================================================================================
//==============================================================================================================
//================================================融云数据接口===================================================
//==============================================================================================================
//==============================================================================================================

//融云对话表初始化
public static void createRCT_Conversation() {

	// 开始创建TABLE
	Map<String, String> columnsName = new HashMap<String, String>();

	String[] recentBrowse = {"target_id", "category_id", "conversation_title", "is_top","draft_message","last_time","top_time","extra_column1","extra_column2","extra_column3","extra_column4","extra_column5","extra_column6"};
	for (int i = 0; i < recentBrowse.length; i++) {
		columnsName.put(recentBrowse[i], "text");
	}
	// Goes through creadTableAutoincrementKeyIfNotExist, as RCT_MESSAGE does, instead of
	// creadTable with a named key column.
	EM_DBHelper.getEMDBHelper().creadTableAutoincrementKeyIfNotExist("RCT_CONVERSATION", columnsName);
}

//融云消息表初始化
public static void createRCT_Message() {

	// 开始创建TABLE
	Map<String, String> columnsName = new HashMap<String, String>();

	String[] recentBrowse = {"id", "target_id", "category_id", "message_direction", "clazz_name","content","sender_id","send_time","send_status","read_status","extra_content","receive_time","extra_column1","extra_column2","extra_column3","extra_column4","extra_column5","extra_column6"};
	for (int i = 0; i < recentBrowse.length; i++) {
		columnsName.put(recentBrowse[i], "text");
	}
	EM_DBHelper.getEMDBHelper().creadTableAutoincrementKeyIfNotExist("RCT_MESSAGE", columnsName);
}

// 融云组表初始化
public static void createRCT_GROUP() {

	// 开始创建TABLE
	Map<String, String> columnsName = new HashMap<String, String>();

	// block_push is listed twice; the second put replaces the first key, so the map holds 19
	// distinct names from 20 entries.
	String[] array = {"group_id", "category_id","admin_id", "block_push","block_push","create_time","group_name","group_settings", "remark_names","portrait_urls","member_names","member_ids","member_count","invite_status","extra_column1","extra_column2","extra_column3","extra_column4","extra_column5","extra_column6"};

	for (int i = 0; i < array.length; i++) {
		columnsName.put(array[i], "text");
	}
	// group_id is passed as the key column name, whereas the auto-increment helpers above take no
	// key name.
	EM_DBHelper.getEMDBHelper().creadTable("RCT_GROUP", "group_id", columnsName);
}

// 融云对话列表初始化
public static void createRCT_SESSION() {

	// 开始创建TABLE
	Map<String, String> columnsName = new HashMap<String, String>();

	String[] recentBrowse = {"target_id", "category_id", "session_id", "session_time"};
	for (int i = 0; i < recentBrowse.length; i++) {
		columnsName.put(recentBrowse[i], "text");
	}
	// Keyed on target_id through creadTable, as RCT_GROUP is on group_id and RCT_USER on user_id.
	EM_DBHelper.getEMDBHelper().creadTable("RCT_SESSION", "target_id", columnsName);
}

//融云用户表初始化
public static void createRCT_USER() {

	// 开始创建TABLE
	Map<String, String> columnsName = new HashMap<String, String>();

	String[] recentBrowse = {"user_id", "user_name", "block_push","category_id", "user_settings","update_time","remark_name","portrait_url","extra_column1","extra_column2","extra_column3","extra_column4","extra_column5","extra_column6"};
	for (int i = 0; i < recentBrowse.length; i++) {
		columnsName.put(recentBrowse[i], "text");
	}
	EM_DBHelper.getEMDBHelper().creadTable("RCT_USER", "user_id", columnsName);
}
}
