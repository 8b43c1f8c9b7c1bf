/*
 * Holds the app's local SQLite reads and writes behind one shared instance. It covers the
 * organisation tree (HrmCompany, HrmSubCompany, HrmDepartment and the people in HrmResource), the
 * people picker's selected flags and order, recently browsed people, sync time, PushblicNotic
 * notices and votes, DingWork items with their replies and receivers, and chat records, chat
 * groups, recent contacts and group files. The older methods build a where clause or a whole SQL
 * string, quoting values with escape, and hand it to the shared EM_DBHelper, which returns each
 * row as a map from column name to string. The later methods bind their values as arguments
 * through rawQuery or rows, and create the chat tables on first use with the ensure helpers. Many
 * queries read the logged-in user from Constants.contactItem, so that must be set before they run.
 */
package com.calvivik.view.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calvivik.view.bean.DingWorkItem;
import com.calvivik.view.bean.ReciverItem;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SelectPeopleFilterManager;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Keeps no data of its own apart from the shared instance; every read and write goes to the
 * database that EM_DBHelper opens.
 */
public class SQLTransaction
{
    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static SQLTransaction sqlTransaction;

    /**
     * Builds the instance on the first call only, so every caller shares one object.
     */
    public static SQLTransaction getInstance()
    {
        if (sqlTransaction == null)
        {
            sqlTransaction = new SQLTransaction();
        }
        return sqlTransaction;
    }

    /**
     * Doubles each single quote so a value can sit inside a '...' SQL literal, for example O'Neil
     * becomes O''Neil. A null value stays null, and string concatenation then writes it as the
     * text null.
     */
    private static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    //检测表中是否有该记录
    public static boolean hasRecordInTable(String tableName, String fieldName, String reciverId)
    {
        try
        {
            // fieldName goes into the SQL as it is and is not quoted, so it must be a real column
            // of tableName; only the value is escaped.
            String whereSql = " where " + fieldName + " = '" + escape(reciverId) + "'";
            ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query(tableName, null, whereSql, null, null);

            // Any returned row means the record is present; a null or empty list means it is
            // absent.
            if (list == null || list.isEmpty())
            {
                return false;
            }
            else
            {
                return true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    //获取下级成员数量
    public String getSubNum(String Id)
    {
        // When ActivityUtil.isNull reports Id as null, returns "" without opening a cursor.
        if (!ActivityUtil.isNull(Id))
        {

            String count = "";
            Cursor cursor = null;
            try
            {
                // Counts the people whose managerID equals Id, binding Id as an argument. The
                // count comes back as text, for example "3", not as an int.
                String sql = "select count(ID) from HrmResource where managerID = ?";
                SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
                cursor = db.rawQuery(sql, new String[]{Id});
                // count() always yields one row, so count stays "" only when the query threw
                // before reaching it.
                if (cursor.moveToNext())
                {
                    count = cursor.getString(0);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the cursor in finally so it is released even when rawQuery or getString
                // throws.
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            // Turns a null column value into "", so callers always get a string.
            if (count == null)
            {
                count = "";
            }
            return count;
        }
        else
        {
            return "";
        }
    }

    //最近浏览成员
    public ArrayList<Map<String, String>> getRecentListData()
    {
        // Only the ID column is fetched, so each returned map holds just "ID".
        ArrayList<String> fieldsArr = new ArrayList<String>();
        fieldsArr.add("ID");

        // Reuses the people picker's current filter. An empty filter adds no where clause, and
        // rows come back newest first by recodeId.
        String whereSql = SelectPeopleFilterManager.getInstance().getWhereSql();

        if (!ActivityUtil.isNull(whereSql))
            whereSql = " where " + whereSql;
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("RecentBrowse", fieldsArr, whereSql, null, " order by recodeId desc ");
        return list;
    }

    public boolean insert(String tableName, Map<String, String> datas)
    {
        // Returns whatever EM_DBHelper.insert reports for the row built from the column-to-value
        // map.
        return EM_DBHelper.getEMDBHelper().insert(tableName, datas);
    }

    //返回当前用户的类别数据
    public ArrayList<WorkCenterBean> queryHrmGroupForAddress()
    {
        // Reads Constants.contactItem.id without a null check, so contactItem must already be set;
        // otherwise this throws NullPointerException.
        String whereSql = " where UserID = '" + escape(Constants.contactItem.id) + "'";
        return EM_DBHelper.getEMDBHelper().queryForAddress("HrmGroup", null, whereSql, null, null);
    }

    //查询当前用户的部门Id
    public String getLoginedDeptId()
    {
        // Returns "" when no user is logged in, instead of querying with a missing id.
        if (Constants.contactItem == null || ActivityUtil.isNull(Constants.contactItem.id))
            return "";
        String sql = "select HrmResource.DepartmentID from HrmResource where HrmResource.ID = '" + escape(Constants.contactItem.id) + "'";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        // Takes DepartmentID from the first matching row; no row gives "".
        if (list != null && !list.isEmpty())
            return list.get(0).get("DepartmentID");
        else return "";
    }

    public ArrayList<Map<String, String>> queryORGNTopName()
    {
        // Every HrmCompany row is returned, sorted by ID, with no where clause.
        String orderSql = " order by ID ";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmCompany", null, null, null, orderSql);
        return list;
    }

    public ArrayList<Map<String, String>> queryORGNSubCompany(String CompanyID)
    {
        // Selects the sub-companies whose parent (supSubCompanyID) is CompanyID.
        String whereSql = " where supSubCompanyID = '" + escape(CompanyID) + "'";
        // cast(showorder as double) sorts numerically, so a showorder of "10" comes after "9"
        // rather than between "1" and "2"; Name breaks ties.
        String orderSql = " order by supSubCompanyID,cast(showorder as double),Name";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmSubCompany", null, whereSql, null, orderSql);
        return list;
    }

    public int queryORGNSubCompanyCount(String CompanyID)
    {
        // Counts the same sub-companies as queryORGNSubCompany, narrowed further by the picker
        // filter when one is set.
        String countSql = "select count(*) as count from HrmSubCompany where supSubCompanyID = '" + escape(CompanyID) + "'";
        String whereSql = SelectPeopleFilterManager.getInstance().getWhereSql();
        // The filter is joined with and, so it must be a bare condition with no leading where.
        if (!ActivityUtil.isNull(whereSql))
            countSql += " and " + whereSql;
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(countSql);
        if (list.isEmpty())
        {
            return 0;
        }
        else
        {
            // count(*) yields a single row aliased count, so the empty branch covers queryBySql
            // returning no rows at all.
            return Integer.parseInt(list.get(0).get("count"));
        }
    }

    public ArrayList<Map<String, String>> queryORGNDepartment(String subID, String departID)
    {
        // Selects the departments of sub-company subID whose parent department is departID.
        String whereSql = " where SubCompanyID = '" + escape(subID) + "' and supDepartmentID = '" + escape(departID) + "'";
        String orderSql = " order by SubCompanyID,supDepartmentID,cast(showorder as double),Name";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmDepartment", null, whereSql, null, orderSql);
        return list;
    }

    public ArrayList<Map<String, String>> queryDepartments()
    {
        // Sorts every department by sub-company, then parent department, then numeric showorder,
        // then Name.
        String orderSql = " order by SubCompanyID,supDepartmentID,cast(showorder as double),Name";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmDepartment", null, null, null, orderSql);
        return list;
    }

    public int queryORGNDepartmentCount(String subID, String departID)
    {
        // Uses the same rule as queryORGNDepartment and adds the picker filter with and when it is
        // not empty.
        String countSql = "select count(*) as count from HrmDepartment where SubCompanyID = '" + escape(subID)
                + "' and supDepartmentID = '" + escape(departID) + "' ";
        String whereSql = SelectPeopleFilterManager.getInstance().getWhereSql();
        if (!ActivityUtil.isNull(whereSql))
            countSql += " and " + whereSql;
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(countSql);
        if (list.isEmpty())
        {
            return 0;
        }
        else
        {
            return Integer.parseInt(list.get(0).get("count"));
        }
    }

    public ArrayList<Map<String, String>> queryORGNPeople(String subID, String departID, String loginId)
    {
        String whereSql;
        // A non-blank loginId leaves the person with that login out of the department's list; a
        // blank one keeps everyone.
        if (!StringUtils.isBlank(loginId)) {
            whereSql = " where SubCompanyID = '" + escape(subID) + "' and DepartmentID = '" + escape(departID) + "' and loginid!='"+escape(loginId) +"' ";
        }else {
            whereSql = " where SubCompanyID = '" + escape(subID) + "' and DepartmentID = '" + escape(departID) + "'";
        }
        // Orders people only by numeric showorder within the department.
        String orderSql = " order by cast(showorder as double)";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmResource", null, whereSql, null, orderSql);
        return list;
    }

    public void updateHrmResource(String id, String selected)
    {
        // Changes only the selected column and leaves SelectedOrder as it was.
        updateHrmResource(id, selected, null);
    }

    public void updateHrmResource(String id, String selected, String selectedOrder)
    {
        Map<String, String> updateMap = new HashMap<String, String>();
        updateMap.put("selected", selected);
        // SelectedOrder is written only when given, so passing null keeps the stored order.
        if (selectedOrder != null)
            updateMap.put("SelectedOrder", selectedOrder);
        String whereSql = " where ID = '" + escape(id) + "'";
        // Updates every HrmResource row with this ID through EM_DBHelper.update.
        EM_DBHelper.getEMDBHelper().update("HrmResource", updateMap, whereSql);
    }

    public int getSelectMaxOrderIndex()
    {
        // Scans every selected person and returns the highest numeric SelectedOrder.
        ArrayList<Map<String, String>> list = selectedList();
        int maxIndex = 0;
        if (list != null && list.size() > 0)
        {
            for (Map<String, String> map : list)
            {
                String selectedOrderStr = map.get("SelectedOrder");
                // Blank or missing orders are skipped, and text that does not parse is skipped in
                // the catch below. For orders "1", "3" and "x" the result is 3, and with nothing
                // selected it is 0.
                if (selectedOrderStr == null || selectedOrderStr.equals(""))
                    continue;
                try
                {
                    if (maxIndex <= Integer.valueOf(selectedOrderStr))
                        maxIndex = Integer.valueOf(selectedOrderStr);
                }
                catch (NumberFormatException e)
                {
                    continue;
                }
            }
        }
        return maxIndex;
    }

    public int getSelectedCount()
    {
        // Counts the people whose selected column is the text '1'.
        String countSql = "select count(*) as count from HrmResource where selected ='1'";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(countSql);
        if (list.isEmpty())
            return 0;
        else
            return Integer.parseInt(list.get(0).get("count"));
    }

    public ArrayList<Map<String, String>> selectedList()
    {
        // Returns the selected people in no stated order.
        return selectedList(null);
    }

    public ArrayList<Map<String, String>> selectedList(String sortBy)
    {
        String sql = null;
        // query receives no separate order argument here, so the order clause rides in the where
        // string. sortBy is cast to integer, so "2" sorts before "10".
        if (sortBy == null)
            sql = " where selected ='1'";
        else
            sql = " where selected ='1' order by cast(" + sortBy + " as integer) asc";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().query("HrmResource", null, sql, null, null);
        return list;
    }

    public void resetPeopleUnseletect()
    {
        Map<String, String> updateMap = new HashMap<String, String>();
        updateMap.put("selected", "0");
        updateMap.put("SelectedOrder", "");
        // Clears every selection in one update: each selected row becomes "0" and loses its
        // SelectedOrder.
        EM_DBHelper.getEMDBHelper().update("HrmResource", updateMap, " where selected='1' ");
    }

    public void updateSyncLastTime(String type, String syncLastTime)
    {
        Map<String, String> updateMap = new HashMap<String, String>();
        updateMap.put("syncLastTime", syncLastTime);
        // Updates only the SyncInfo rows whose syncType equals type.
        String sql = " where syncType ='" + escape(type) + "' ";
        EM_DBHelper.getEMDBHelper().update("SyncInfo", updateMap, sql);
    }

    public String getSyncLastTime()
    {
        // Returns syncLastTime from the first row the query gives, or "0" when SyncInfo is empty.
        String sql = "select syncLastTime from SyncInfo";
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        if (list != null && list.size() > 0)
            return list.get(0).get("syncLastTime");
        else
            return "0";
    }

    public String queryFaceUrlByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("HeaderURL");
        String sql = " where ID ='" + escape(id) + "' ";
        // Fetches only HeaderURL for the person; an unknown id gives null.
        ArrayList<Map<String, String>> faceUrlList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (faceUrlList.size() > 0)
        {
            return faceUrlList.get(0).get("HeaderURL");
        }
        return null;
    }

    public String queryNameByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Name");
        String sql = " where ID ='" + escape(id) + "' ";
        // An unknown id gives "" rather than null, so the result can be shown or concatenated
        // directly.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0).get("Name");
        }
        return "";
    }

    public Map<String, String> queryMemberByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Name");
        fields.add("HeaderURL");
        fields.add("statusName");
        String sql = " where ID ='" + escape(id) + "' ";
        // Returns the first row with only Name, HeaderURL and statusName, or null when no person
        // has this ID.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0);
        }
        return null;
    }

    public Map<String, String> queryUserInfoByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Name");
        fields.add("HeaderURL");
        String sql = " where ID ='" + escape(id) + "' ";
        // Same lookup as queryMemberByID but with only Name and HeaderURL.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0);
        }
        return null;
    }

    public Map<String, String> queryAccountInfoByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("title");

        fields.add("HeaderURL");
        fields.add("DepartmentName");
        fields.add("SubCompanyName");

        String sql = " where ID ='" + escape(id) + "' ";
        // Returns title, HeaderURL, DepartmentName and SubCompanyName for the person, or null when
        // not found.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0);
        }
        return null;
    }

    public ArrayList<Map<String, String>> queryPersonByID(List<String> persons)
    {
        StringBuilder sb = new StringBuilder();
        // Builds an OR chain of IDs. For ["1","2","3"] the loop produces 1'or ID= '2'or ID= '3'
        // and the prefix below makes the clause where ID ='1'or ID= '2'or ID= '3'.
        for (int i = 0; i < persons.size(); i++)
        {
            sb.append(escape(persons.get(i)) + "'");
            if (i < persons.size() - 1)
            {
                sb.append("or ");
                sb.append("ID= '");
            }
        }

        String sql = " where ID ='" + sb.toString() + " ";
        // Matching people come back sorted by PYName, then Name.
        ArrayList<Map<String, String>> queryList = EM_DBHelper.getEMDBHelper().query("HrmResource", null, sql, null, " order by PYName,Name");
        return queryList;
    }

    public boolean deleteLocalDB(Context ctx, String dbname)
    {
        // Closes the helper's connection first so the database file is not held open while
        // Context.deleteDatabase removes it; the result is deleteDatabase's answer.
        EM_DBHelper.getEMDBHelper().closeDB();
        return ctx.deleteDatabase(dbname);
    }

    //获取投票数据
    public ArrayList<Map<String, String>> getVoteData(String conversationId)
    {
        // Vote rows are those with extral '1' in the conversation, newest first. Unlike
        // getPublicNoticeData, this query does not filter by userId.
        String sql = "select recodeId,extral,msgContent,sendId,sendTime from PushblicNotic"
                + " where extral='1' and conversationId = '" + escape(conversationId) + "' order by sendTime desc ";
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    //查询投票消息状态
    public ArrayList<Map<String, String>> getVoteMsgStatus(String recodeId)
    {
        // Finds the rows whose extra3 holds the vote's recodeId and returns only their extra2
        // values.
        String sql = "select extra2 from PushblicNotic where extra3 = '" + escape(recodeId) + "'";
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    //获取消息群组数据
    public ArrayList<Map<String, String>> getPublicNoticeData(String conversationId)
    {
        // Returns the current user's rows in the conversation where extral is null, which keeps
        // vote rows out, newest first.
        String sql = "select recodeId,extral,msgContent,sendId,sendTime from PushblicNotic where userId = '"
                + escape(Constants.contactItem.id) + "'  and conversationId = '" + escape(conversationId)
                + "' and extral is null order by sendTime desc ";
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    //获取消息群组未读消息数据
    public ArrayList<Map<String, String>> queryUnreadPublicNotice(String conversationId, String readSatue)
    {
        // Same rows as getPublicNoticeData, further narrowed to those whose readSatue is still
        // NULL; readStatus is not used in the query.
        String sql = "select recodeId,msgContent,sendId,sendTime from PushblicNotic where userId = '"
                + escape(Constants.contactItem.id) + "'  and conversationId = '" + escape(conversationId)
                + "'  and readSatue is null and extral is null order by sendTime desc ";
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    //recodeId为空时更新整个会话的已读状态，否则只更新该条数据
    public void UpdateReadStatus(String conversationId, String recodeId, String readStatus)
    {
        // extral is null keeps vote rows out of the update, and userId limits it to the logged-in
        // user's copy.
        String sql = " where userId = '" + escape(Constants.contactItem.id) + "'  and conversationId = '" + escape(conversationId) + "' and extral is null";
        if (!ActivityUtil.isNull(recodeId))
            sql += " and  recodeId = '" + escape(recodeId) + "'";
        Map<String, String> updateMap = new HashMap<String, String>();
        updateMap.put("readSatue", readStatus);
        EM_DBHelper.getEMDBHelper().update("PushblicNotic", updateMap, sql);
    }

    //根据拼音查找姓名
    public ArrayList<Map<String, String>> queryPersonByPYName(String name)
    {
        // A null name returns null, not an empty list.
        if (name == null)
            return null;
        ArrayList<String> fieldsArr = new ArrayList<String>();
        fieldsArr.add("Name");
        fieldsArr.add("DepartmentName");
        fieldsArr.add("mobile");
        fieldsArr.add("ID");
        fieldsArr.add("loginid");
        // Matches name anywhere in FullPYName, so zhang matches both zhangsan and lizhang. A % or
        // _ in name acts as a LIKE wildcard.
        String sql = " where FullPYName like '%" + name.replace("'", "''") + "%' ";
        return EM_DBHelper.getEMDBHelper().query("HrmResource", fieldsArr, sql, null, null);
    }

    /*
     * 更新头像
     */
    public boolean updataFaceImgByID(String id, String faceUrl)
    {
        Map<String, String> updateMap = new HashMap<String, String>();
        updateMap.put("HeaderURL", faceUrl);
        String sql = " where ID ='" + escape(id) + "' ";
        // Writes the new HeaderURL to both HrmResource and RecentBrowse; the returned flag
        // reflects only the HrmResource update.
        boolean isUpdata = EM_DBHelper.getEMDBHelper().update("HrmResource", updateMap, sql);
        EM_DBHelper.getEMDBHelper().update("RecentBrowse", updateMap, sql);
        return isUpdata;
    }

    /*
     *查询某条钉的回复数据
     */
    public List<DingWorkItem.DingReplysItem> queryReplyDataByDingId(DingWorkItem dingItem, String dingId)
    {
        // distinct collapses reply rows stored more than once with the same fields, and recodeId
        // desc puts the newest reply first.
        String sql = "select distinct servicer_dingId,reply_user_id,reply_content,reply_date from DingReply where servicer_dingId = '"
                + escape(dingId) + "' order by recodeId desc ";
        ArrayList<Map<String, String>> replysList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        List<DingWorkItem.DingReplysItem> dingReplys = new ArrayList<DingWorkItem.DingReplysItem>();

        for (Map<String, String> dataMap : replysList)
        {
            // DingReplysItem is an inner class, so it must be created through an existing
            // DingWorkItem.
            DingWorkItem.DingReplysItem item = dingItem.new DingReplysItem();
            item.ReplyContent = dataMap.get("reply_content");
            item.ReplyTime = CalUtil.transTimeStr(dataMap.get("reply_date"));
            item.ReplyUserId = dataMap.get("reply_user_id");
            // Each reply costs two more HrmResource lookups: the name ("" when unknown) and the
            // face URL (null when unknown).
            item.ReplyUserName = SQLTransaction.getInstance().queryNameByID(item.ReplyUserId);
            item.ReplyHeadurl = SQLTransaction.getInstance().queryFaceUrlByID(item.ReplyUserId);

            item.ReplyDingId = dingId;
            dingReplys.add(item);
        }

        return dingReplys;
    }

    /*
     *根据Id查找钉数据
     */
    public List<DingWorkItem> queryNumberDingdataById(String id, int pageNum, int pageCount)
    {
        // Finds items this id sent or received. group by merges the per-receiver copies of one
        // message into a single row, and max(recodeId) keeps its latest record. Paging is 1-based:
        // pageNum 2 with pageCount 10 gives limit 10,10, which skips the first ten.
        String sql = "select max(recodeId) as recodeId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId from DingWork where ding_sendId = '"
                + escape(id) + "' or ding_reciver = '" + escape(id)
                + "' group by messageId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId order by recodeId desc limit "
                + (pageNum - 1) * pageCount + "," + pageCount;
        ArrayList<Map<String, String>> dingList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        List<DingWorkItem> items = new ArrayList<DingWorkItem>();

        for (Map<String, String> dataMap : dingList)
        {
            DingWorkItem item = new DingWorkItem();

            // recodeId here is the max from the grouping, so item.id is the newest stored copy of
            // the message.
            item.id = dataMap.get("recodeId");
            item.scopeid = dataMap.get("conversationid");
            item.dingContent = dataMap.get("ding_content");
            item.sendId = dataMap.get("ding_sendId");
            item.dingTime = CalUtil.transTimeStr(dataMap.get("ding_time"));
            item.msgId = dataMap.get("messageId");
            item.dingId = dataMap.get("service_ding_msgId");

            // Loads the replies keyed by service_ding_msgId, not by the recodeId above.
            item.dingReplys = queryReplyDataByDingId(item, item.dingId);
            // Lists every distinct receiver and confirm pair recorded for the same item, newest
            // first.
            String sql1 = "select distinct ding_reciver,ding_confirm from DingWork where service_ding_msgId = '"
                    + escape(item.dingId) + "'  order by recodeId desc ";
            ArrayList<Map<String, String>> reciverList = EM_DBHelper.getEMDBHelper().queryBySql(sql1);
            List<ReciverItem> recivers = new ArrayList<ReciverItem>();

            for (Map<String, String> reciverMap : reciverList)
            {
                ReciverItem reItem = new ReciverItem();
                reItem.confirm = reciverMap.get("ding_confirm");
                reItem.userid = reciverMap.get("ding_reciver");
                // Each receiver adds a face URL lookup and a name lookup. An item with r receivers
                // and p replies therefore runs 2 + 2r + 2p queries in all.
                String faceurl = SQLTransaction.getInstance().queryFaceUrlByID(reItem.userid);
                String name = SQLTransaction.getInstance().queryNameByID(reItem.userid);
                reItem.headUrl = faceurl;
                reItem.userName = name;

                recivers.add(reItem);
            }
            item.dingRecivers = recivers;

            items.add(item);
        }

        return items;
    }

    /*
     *查询我发布的钉
     */
    public List<DingWorkItem> queryMyDingById(String id, int pageNum, int pageCount)
    {
        // Same grouping and paging as queryNumberDingdataById, but only items whose sender is id.
        String sql = "select max(recodeId) as recodeId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId from DingWork where ding_sendId = '"
                + escape(id)
                + "' group by messageId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId order by recodeId desc limit "
                + (pageNum - 1) * pageCount + "," + pageCount;
        ArrayList<Map<String, String>> dingList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        List<DingWorkItem> items = new ArrayList<DingWorkItem>();

        for (Map<String, String> dataMap : dingList)
        {
            DingWorkItem item = new DingWorkItem();

            item.id = dataMap.get("recodeId");
            item.scopeid = dataMap.get("conversationid");
            item.dingContent = dataMap.get("ding_content");
            item.sendId = dataMap.get("ding_sendId");
            item.dingTime = CalUtil.transTimeStr(dataMap.get("ding_time"));
            item.msgId = dataMap.get("messageId");
            item.dingId = dataMap.get("service_ding_msgId");
            // Replies and receivers are filled the same way as in queryNumberDingdataById.
            item.dingReplys = queryReplyDataByDingId(item, item.dingId);
            String sql1 = "select distinct ding_reciver,ding_confirm from DingWork where service_ding_msgId = '"
                    + escape(item.dingId) + "'  order by recodeId desc ";
            ArrayList<Map<String, String>> reciverList = EM_DBHelper.getEMDBHelper().queryBySql(sql1);
            List<ReciverItem> recivers = new ArrayList<ReciverItem>();

            for (Map<String, String> reciverMap : reciverList)
            {
                ReciverItem reItem = new ReciverItem();
                reItem.confirm = reciverMap.get("ding_confirm");
                reItem.userid = reciverMap.get("ding_reciver");
                // Missing people leave headUrl null and userName "".
                String faceurl = SQLTransaction.getInstance().queryFaceUrlByID(reItem.userid);
                String name = SQLTransaction.getInstance().queryNameByID(reItem.userid);
                reItem.headUrl = faceurl;
                reItem.userName = name;

                recivers.add(reItem);
            }
            item.dingRecivers = recivers;

            items.add(item);
        }

        return items;
    }

    /*
     *查询我接收的的钉
     */
    public List<DingWorkItem> queryReciverDingById(String id, int pageNum, int pageCount)
    {
        // Same grouping and paging, but only items where id is a receiver. Each item still lists
        // all of its receivers, not just id.
        String sql = "select max(recodeId) as recodeId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId from DingWork where ding_reciver = '"
                + escape(id)
                + "' group by messageId,conversationid,ding_content,ding_sendId,ding_time,messageId,service_ding_msgId order by recodeId desc limit "
                + (pageNum - 1) * pageCount + "," + pageCount;
        ArrayList<Map<String, String>> dingList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        List<DingWorkItem> items = new ArrayList<DingWorkItem>();

        for (Map<String, String> dataMap : dingList)
        {
            DingWorkItem item = new DingWorkItem();

            item.id = dataMap.get("recodeId");
            item.scopeid = dataMap.get("conversationid");
            item.dingContent = dataMap.get("ding_content");
            item.sendId = dataMap.get("ding_sendId");
            item.dingTime = CalUtil.transTimeStr(dataMap.get("ding_time"));
            item.msgId = dataMap.get("messageId");
            item.dingId = dataMap.get("service_ding_msgId");

            // Replies and receivers are attached per item, as in the other two DingWork queries.
            item.dingReplys = queryReplyDataByDingId(item, item.dingId);
            String sql1 = "select distinct ding_reciver,ding_confirm from DingWork where service_ding_msgId = '"
                    + escape(item.dingId) + "'  order by recodeId desc ";
            ArrayList<Map<String, String>> reciverList = EM_DBHelper.getEMDBHelper().queryBySql(sql1);
            List<ReciverItem> recivers = new ArrayList<ReciverItem>();

            for (Map<String, String> reciverMap : reciverList)
            {
                ReciverItem reItem = new ReciverItem();
                reItem.confirm = reciverMap.get("ding_confirm");
                reItem.userid = reciverMap.get("ding_reciver");
                String faceurl = SQLTransaction.getInstance().queryFaceUrlByID(reItem.userid);
                String name = SQLTransaction.getInstance().queryNameByID(reItem.userid);
                reItem.headUrl = faceurl;
                reItem.userName = name;

                recivers.add(reItem);
            }
            item.dingRecivers = recivers;

            items.add(item);
        }

        return items;
    }

    /*
     * 查询姓名、职务和头像
     */
    public ArrayList<Map<String, String>> queryPeoplePositionById(String id) {
        // Returns a list that holds at most the rows matching the ID, each with Name, title and
        // HeaderURL; an unknown id gives an empty list.
        String sql = "select HrmResource.Name,HrmResource.title,HrmResource.HeaderURL from HrmResource where HrmResource.ID="
                + "'" + escape(id) + "'";

        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        return list;
    }

    //QuitMembers：根据id 查询头像
    public String queryQuitUrlByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("HeaderURL");
        String sql = " where ID ='" + escape(id) + "' ";
        // Same lookup as queryFaceUrlByID but on QuitMembers, for people kept there; null when not
        // found.
        ArrayList<Map<String, String>> faceUrlList = EM_DBHelper.getEMDBHelper().query("QuitMembers", fields, sql, null, null);
        if (faceUrlList.size() > 0)
        {
            return faceUrlList.get(0).get("HeaderURL");
        }
        return null;
    }

    //QuitMembers：根据id 查询用户头像姓名等
    public Map<String, String> queryQuiteMemberByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("statusName");
        fields.add("HeaderURL");
        fields.add("Name");
        String sql = " where ID ='" + escape(id) + "' ";
        // Returns statusName, HeaderURL and Name from QuitMembers, or null when not found.
        ArrayList<Map<String, String>> queryList = EM_DBHelper.getEMDBHelper().query("QuitMembers", fields, sql, null, null);
        if (queryList.size() > 0)
        {
            return queryList.get(0);
        }
        return null;
    }

    //QuitMembers：根据id 查询姓名
    public String queryQuitNameByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Name");
        String sql = " where ID ='" + escape(id) + "' ";
        // Returns "" when the person is not in QuitMembers, matching queryNameByID.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("QuitMembers", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0).get("Name");
        }
        return "";
    }


    /*
    * 插入数据进入表
     */
    public boolean InsertTemp2RYTable(Map<String, String> ryMap, Context context)
    {
        // The app key and sender_id together pick a separate database file under
        // files/<appKey>/<sender_id>/storage in the app's data directory; openOrCreateDatabase
        // creates it when missing.
        String appKey = ActivityUtil.getAppKey();
        boolean isOK = false;
        try
        {
            SQLiteDatabase storage = SQLiteDatabase.openOrCreateDatabase
                    ("/data/data/" + context.getPackageName() + "/files/"
                            + appKey + "/" + ryMap.get("sender_id") + "/storage", null, null);
            // Eleven placeholders are bound below in the same order as the column list.
            SQLiteStatement statement = storage.compileStatement
                    ("insert into RCT_MESSAGE(target_id,category_id,message_direction," +
                            "read_status,receive_time,send_time,clazz_name,content," +
                            "send_status,sender_id,extra_column1) values(?,?,?,?,?,?,?,?,?,?,?)");
            // Wraps the single insert in a non-exclusive transaction that is committed by
            // setTransactionSuccessful and endTransaction.
            storage.beginTransactionNonExclusive();
            // bindString throws IllegalArgumentException for a null value, so each of the eleven
            // keys must be present and non-null in ryMap; otherwise the catch runs and false is
            // returned.
            statement.bindString(1, ryMap.get("target_id"));
            statement.bindString(2, ryMap.get("category_id"));
            statement.bindString(3, ryMap.get("message_direction"));
            statement.bindString(4, ryMap.get("read_status"));
            statement.bindString(5, ryMap.get("receive_time"));
            statement.bindString(6, ryMap.get("send_time"));
            statement.bindString(7, ryMap.get("clazz_name"));
            statement.bindString(8, ryMap.get("content"));
            statement.bindString(9, ryMap.get("send_status"));
            statement.bindString(10, ryMap.get("sender_id"));
            statement.bindString(11, ryMap.get("extra_column1"));
            statement.executeInsert();
            storage.setTransactionSuccessful();
            storage.endTransaction();
            storage.close();
            // Set only after the commit and close succeed.
            isOK = true;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return isOK;
    }

    /*
    * 根据发送内容到 RCT_MESSAGE table查找数据 如果有找到相应记录return true 反之return false
     */
    public boolean searchFromTable(Context context,String content,String sender_id)
    {
        // Matches the stored content exactly, quote-doubled like escape; sender_id picks the same
        // per-sender file as InsertTemp2RYTable.
        String sql = "select content from RCT_MESSAGE where content" + " ='" + String.valueOf(content).replace("'", "''")+"'";
        String appKey = ActivityUtil.getAppKey();
        SQLiteDatabase storage = SQLiteDatabase.openOrCreateDatabase
                ("/data/data/" + context.getPackageName() + "/files/"
                        + appKey + "/" + sender_id + "/storage", null, null);
        ArrayList<Map<String, String>> list = ActivityUtil.queryBySql(sql,storage);
        // The database is closed on both the found and the not-found path before returning.
        if(list != null && list.size()>0){
            storage.close();
            return true;
        }
        storage.close();
        return false;
    }

    //根据id 查询名字,职务,部门,单位名称
    public Map<String, String> queryNameAndDeptByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Name");
        fields.add("title");
        fields.add("SubCompanyName");
        fields.add("DepartmentName");
        String sql = " where ID ='" + escape(id) + "' ";
        // Returns Name, title, SubCompanyName and DepartmentName for the person, or null when not
        // found.
        ArrayList<Map<String, String>> queryList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (queryList.size() > 0)
        {
            return queryList.get(0);
        }
        return null;
    }

    //根据id 查询Master
    public Map<String, String> queryMasterIdByID(String id)
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("belongto");
        String sql = " where ID ='" + escape(id) + "' ";
        // Returns a map holding only belongto, or null when the person is not found.
        ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().query("HrmResource", fields, sql, null, null);
        if (nameList.size() > 0)
        {
            return nameList.get(0);
        }
        return null;
    }

    // 根据id 查询Master的姓名和Id
    public Map<String, String> queryNameAndMasterIdByID(String id)
    {
        Map<String, String> queryMap = queryMasterIdByID(id);
        if (queryMap != null)
        {
            String belongto = queryMap.get("belongto");
            // Follows belongto only when it is non-empty and parses to a positive int.
            // NumberUtils.toInt gives 0 for text that does not parse, so "abc" and "0" both end in
            // null.
            if (StringUtil.isNotEmpty(belongto) && NumberUtils.toInt(belongto) > 0)
            {
                // Second lookup for the person named by belongto; returns their Name and ID, or
                // null when there is no such row.
                String sql = "select Name,ID from HrmResource where ID ='" + escape(belongto) + "' ";
                ArrayList<Map<String, String>> nameList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                if (nameList.size() > 0)
                {
                    return nameList.get(0);
                }
            }
        }
        return null;
    }

    // ---- contacts (old group-creation pickers) ----
    private static final String HRM_PICK_FIELDS = "ID,Name,PYName,HeaderURL,title,SubCompanyID,SubCompanyName,"
            + "DepartmentID,DepartmentName,mobile,tel,email,managerID,managerName,statusName,loginid,selected,SelectedOrder";

    private ArrayList<Map<String, String>> rawQuery(String sql, String... args)
    {
        // Always returns a list, never null; rows read before an exception are kept.
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Cursor cursor = null;
        try
        {
            // Values are bound as arguments. rawQuery rejects a null argument, which is why
            // callers pass them through StringUtils.defaultString.
            cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(sql, args);
            while (cursor.moveToNext())
            {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    // Every column becomes a map entry keyed by its name as written in the select,
                    // for example Name; getString gives null for SQL NULL.
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(map);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the cursor in finally, even when reading a row throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    //所有人员
    public ArrayList<Map<String, String>> queryHRAllPeopel()
    {
        // Returns everyone, with nobody left out.
        return queryHRAllPeopel(null);
    }

    //所有人员, exceptId (the logged-in user) left out when given
    public ArrayList<Map<String, String>> queryHRAllPeopel(String exceptId)
    {
        if (ActivityUtil.isNull(exceptId))
            return rawQuery("select " + HRM_PICK_FIELDS + " from HrmResource order by PYName,Name");
        // ID <> ? drops the one person whose ID equals exceptId.
        return rawQuery("select " + HRM_PICK_FIELDS + " from HrmResource where ID <> ? order by PYName,Name", exceptId);
    }

    //当前用户的群组: rows with ID and Name
    public ArrayList<Map<String, String>> queryHrmGroup()
    {
        // Returns ID and Name of the logged-in user's groups; contactItem must be set, or this
        // throws NullPointerException.
        return rawQuery("select ID,Name from HrmGroup where UserID = ? order by ID",
                StringUtils.defaultString(Constants.contactItem.id));
    }

    //同部门人员 of the logged-in user, the user left out
    public ArrayList<Map<String, String>> queryMyDepartContracts()
    {
        // getLoginedDeptId returns "" when no user is known; that "" is bound as it is.
        String deptId = getLoginedDeptId();
        return rawQuery("select " + HRM_PICK_FIELDS + " from HrmResource where DepartmentID = ? and ID <> ? order by PYName,Name",
                StringUtils.defaultString(deptId), StringUtils.defaultString(Constants.contactItem.id));
    }

    //最近联系人: people of RecentBrowse, latest first
    public ArrayList<Map<String, String>> queryRecentContracts()
    {
        // Joins RecentBrowse to HrmResource and groups by person, so someone browsed several times
        // appears once, placed by their largest recodeId.
        return rawQuery("select HrmResource.ID,HrmResource.Name,HrmResource.PYName,HrmResource.HeaderURL,HrmResource.title,"
                + "HrmResource.SubCompanyName,HrmResource.DepartmentName,HrmResource.mobile,HrmResource.tel,HrmResource.email,"
                + "HrmResource.statusName,HrmResource.loginid,HrmResource.selected,HrmResource.SelectedOrder"
                + " from RecentBrowse inner join HrmResource on RecentBrowse.ID = HrmResource.ID"
                + " group by HrmResource.ID order by max(RecentBrowse.recodeId) desc");
    }

    //选中的人员记入最近联系人: each selected person moves to the top of RecentBrowse
    public void updateRecentSelectedPeople()
    {
        // Works from the current picker selection, so it must run before resetPeopleUnseletect
        // clears it.
        ArrayList<Map<String, String>> selected = selectedList();
        SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        for (Map<String, String> people : selected)
        {
            String id = people.get("ID");
            if (ActivityUtil.isNull(id))
                continue;
            // Deleting first keeps a single RecentBrowse row per person before the fresh copy is
            // inserted.
            db.delete("RecentBrowse", "ID = ?", new String[]{id});
            android.content.ContentValues values = new android.content.ContentValues();
            String[] columns = {"ID", "mobile", "tel", "email", "Name", "DepartmentName", "SubCompanyName", "title",
                    "HeaderURL", "managerName", "statusName", "PYName"};
            // Copies these columns from the selected HrmResource row; a column missing from the
            // map is stored as NULL.
            for (String column : columns)
                values.put(column, people.get(column));
            db.insert("RecentBrowse", null, values);
        }
    }

    //下属: people whose manager is the logged-in user
    public ArrayList<Map<String, String>> querySubordinates()
    {
        // Lists the people whose managerID is the logged-in user, sorted by PYName then Name.
        return rawQuery("select " + HRM_PICK_FIELDS + " from HrmResource where managerID = ? order by PYName,Name",
                StringUtils.defaultString(Constants.contactItem.id));
    }

    //群组成员
    public ArrayList<Map<String, String>> queryHrmResourceByGroup(String groupId)
    {
        // Lists every member of the group, with nobody left out.
        return queryHrmResourceByGroup(groupId, null);
    }

    //群组成员, exceptId (the logged-in user) left out when given
    public ArrayList<Map<String, String>> queryHrmResourceByGroup(String groupId, String exceptId)
    {
        // Joins HrmGroupMember to HrmResource, so a member with no HrmResource row is not listed.
        String sql = "select HrmResource.ID,HrmResource.Name,HrmResource.PYName,HrmResource.HeaderURL,HrmResource.title,"
                + "HrmResource.SubCompanyName,HrmResource.DepartmentName,HrmResource.mobile,HrmResource.tel,"
                + "HrmResource.email,HrmResource.loginid,HrmResource.selected,HrmResource.SelectedOrder"
                + " from HrmResource inner join HrmGroupMember on HrmResource.ID = HrmGroupMember.UserID"
                + " where HrmGroupMember.GroupID = ?";
        if (ActivityUtil.isNull(exceptId))
            return rawQuery(sql + " order by HrmResource.PYName", StringUtils.defaultString(groupId));
        // Leaves out exceptId and sorts members by PYName.
        return rawQuery(sql + " and HrmResource.ID <> ? order by HrmResource.PYName",
                StringUtils.defaultString(groupId), exceptId);
    }

    //登录名 of a person, "" when unknown
    public String queryLoginIDByID(String id)
    {
        ArrayList<Map<String, String>> list = rawQuery("select loginid from HrmResource where ID = ?",
                StringUtils.defaultString(id));
        // Returns "" both when the person is unknown and when their loginid is NULL.
        return list.isEmpty() ? "" : StringUtils.defaultString(list.get(0).get("loginid"));
    }

    //人员所在部门
    public String querDepartMentIdByPersonId(String personId)
    {
        ArrayList<Map<String, String>> list = rawQuery("select DepartmentID from HrmResource where ID = ?",
                StringUtils.defaultString(personId));
        // Returns "" both when the person is unknown and when their DepartmentID is NULL.
        return list.isEmpty() ? "" : StringUtils.defaultString(list.get(0).get("DepartmentID"));
    }

    // ---- messaging ----

    /** 网页聊天（WeChatActivity）的消息记录表：contact_id 为聊天对象，create_type "1" 发出 / "0" 收到。 */
    private void ensureMessageRecord()
    {
        // create table if not exists leaves an existing MessageRecord untouched, so this is cheap
        // to call before every use. recodeId is autoincrement and therefore follows insert order.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().execSQL("create table if not exists MessageRecord ("
                + "recodeId INTEGER primary key autoincrement, uuid text, contact_id text, content text, content_big_img text, "
                + "content_type text, create_date text, create_type text, send_status text, from_login_id text, "
                + "receive_login_id text, Name text, HeaderURL text)");
    }

    /** 和 contactId 的最近 count 条消息，旧的在前。 */
    public ArrayList<Map<String, String>> getContent(String contactId, int count)
    {
        ensureMessageRecord();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Takes the newest count rows by recodeId. A null contactId is bound as "", and count is
        // bound as text for limit.
        android.database.Cursor c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select uuid, contact_id, content, content_big_img, content_type, create_date, create_type, send_status, "
                        + "from_login_id, receive_login_id, Name, HeaderURL from MessageRecord where contact_id = ? order by recodeId desc limit ?", new String[]{contactId == null ? "" : contactId, String.valueOf(count)});
        try {
            while (c.moveToNext()) {
                Map<String, String> m = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    m.put(c.getColumnName(i), c.getString(i));
                }
                // Each row also gets is_show_progress "0" in the map; this key is not stored in
                // the table.
                m.put("is_show_progress", "0");
                // Inserting at index 0 reverses the newest-first rows, so recodeIds 9, 8, 7 end up
                // in the list as 7, 8, 9.
                list.add(0, m);
            }
        } finally {
            // There is no catch, so a failing read propagates after the cursor is closed.
            c.close();
        }
        return list;
    }

    /** 发送结果：send_status "0" 成功 / "1" 失败。 */
    public boolean updateContent(String tableName, String uuid, String sendStatus)
    {
        ensureMessageRecord();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("send_status", sendStatus);
        // Sets send_status on the rows of tableName with this uuid; returns true when at least one
        // row changed. A null uuid is bound as "".
        return EM_DBHelper.getEMDBHelper().getSQLDatabase().update(tableName, v, "uuid = ?", new String[]{uuid == null ? "" : uuid}) > 0;
    }

    /** 清空网页聊天的消息记录。 */
    public void clearChatHistory()
    {
        ensureMessageRecord();
        // Deletes every MessageRecord row for all contacts.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("MessageRecord", null, null);
    }

    /** 选人时按登录名记下人员的选中状态（HrmResource.selected，"1" 选中 / "0" 未选）。 */
    public boolean updateHrmResourceByLoginID(String loginId, String selected)
    {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("selected", selected);
        // Matches loginid exactly and with case, unlike queryPersonByLoginID; returns true when
        // any row changed.
        return EM_DBHelper.getEMDBHelper().getSQLDatabase().update("HrmResource", v, "loginid = ?", new String[]{loginId == null ? "" : loginId}) > 0;
    }
    // 旧版微信（模块 12）：群 ChatGroup(_id, group_name, subject, group_type "group"/"room", join_time, is_show)
    // 与群成员 ChatGroupPerson(group_id, person_id 登录名)，第一次用时建表（列同 service.MessageService 写入的）。
    private void ensureChatGroupTables()
    {
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        // Both tables are created only when missing; recodeId gives each row its insert order.
        db.execSQL("create table if not exists ChatGroup (recodeId INTEGER primary key autoincrement, _id text, "
                + "group_name text, subject text, group_type text, join_time text, is_show text)");
        db.execSQL("create table if not exists ChatGroupPerson (recodeId INTEGER primary key autoincrement, group_id text, "
                + "person_id text)");
    }

    private static ArrayList<Map<String, String>> rows(android.database.Cursor c)
    {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Closes the passed cursor in finally, so callers hand over an open cursor and must not
        // use it afterwards.
        try {
            while (c.moveToNext()) {
                Map<String, String> m = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Column names become map keys and SQL NULL becomes a null value.
                    m.put(c.getColumnName(i), c.getString(i));
                }
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 和 contactId 的消息，旧的在前；count 为 -1 时取全部（当前用户的库只有他自己的记录）。 */
    public ArrayList<Map<String, String>> getContent(String contactId, int count, String currentUser)
    {
        // A negative count such as -1 becomes Integer.MAX_VALUE, so the limit takes every row.
        return getContent(contactId, count < 0 ? Integer.MAX_VALUE : count);
    }

    /** 删除和某人 / 某群的聊天记录。 */
    public void deleteRecordByChatId(String chatId)
    {
        ensureMessageRecord();
        // Removes the records whose contact_id equals chatId; a null chatId is bound as "".
        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("MessageRecord", "contact_id = ?", new String[]{chatId == null ? "" : chatId});
    }

    /** 按登录名（不分大小写）取人员信息；没有时为空 Map。 */
    public Map<String, String> queryPersonByLoginID(String loginId)
    {
        // Compares both sides with lower(), so LiSi and lisi match; limit 1 keeps only the first
        // match.
        ArrayList<Map<String, String>> list = rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select * from HrmResource where lower(loginid) = lower(?) limit 1", new String[]{loginId == null ? "" : loginId}));
        // Returns a fresh empty map for an unknown login, so callers can call get without a null
        // check.
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    /** 选人界面里选中（selected 为 "1"）或没选中的人员。 */
    public ArrayList<Map<String, String>> selectedLoginIDList(boolean selected)
    {
        // true selects rows with selected '1' and false rows with '0'; rows holding NULL or any
        // other value are in neither list.
        return rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select * from HrmResource where selected = ? order by SelectedOrder", new String[]{selected ? "1" : "0"}));
    }

    /** 群成员，按登录名（小写）；有人员库信息时一并带上。 */
    public Map<String, Map<String, String>> queryMembersByGroupID(String groupId)
    {
        ensureChatGroupTables();
        // LinkedHashMap keeps the query's order. Keys are lowercased logins, so one login stored
        // twice in different case becomes a single entry, the later row winning.
        Map<String, Map<String, String>> members = new java.util.LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> m : rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select person_id from ChatGroupPerson where group_id = ?", new String[]{groupId == null ? "" : groupId}))) {
            // A null person_id becomes the key "". Lowercasing uses the default locale.
            String loginId = m.get("person_id") == null ? "" : m.get("person_id").toLowerCase(java.util.Locale.getDefault());
            // Copies the looked-up map so the group keys added below go only into this member's
            // map.
            Map<String, String> person = new HashMap<String, String>(queryPersonByLoginID(loginId));
            // A login with no HrmResource row is shown by its login as the name.
            if (person.get("Name") == null) {
                person.put("Name", loginId);
            }
            // Overwrites loginid with the lowercased form so it matches the map key.
            person.put("loginid", loginId);
            person.put("group_id", groupId);
            members.put(loginId, person);
        }
        return members;
    }

    /** 群（type 为 null 时不分类型），带成员登录名。 */
    public ArrayList<com.calvivik.view.bean.ChatGroupBean> queryGroupByType(String type)
    {
        ensureChatGroupTables();
        // Only groups with is_show '1' are listed, newest insert first; a null type means any
        // group_type.
        android.database.Cursor c = type == null
                ? EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery("select _id, group_name, subject, group_type, join_time from ChatGroup where is_show = '1' order by recodeId desc", null)
                : EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery("select _id, group_name, subject, group_type, join_time from ChatGroup where is_show = '1' and group_type = ? order by recodeId desc", new String[]{type});
        ArrayList<com.calvivik.view.bean.ChatGroupBean> list = new ArrayList<com.calvivik.view.bean.ChatGroupBean>();
        for (Map<String, String> m : rows(c)) {
            com.calvivik.view.bean.ChatGroupBean bean = new com.calvivik.view.bean.ChatGroupBean();
            bean.setGroupId(m.get("_id"));
            bean.setGroupName(m.get("group_name"));
            bean.setSubject(m.get("subject"));
            bean.setType(m.get("group_type"));
            bean.setJointime(m.get("join_time"));
            // Each group runs its own member query plus one person lookup per member; only the
            // member logins are kept.
            bean.setUsers(new ArrayList<String>(queryMembersByGroupID(bean.getGroupId()).keySet()));
            list.add(bean);
        }
        return list;
    }

    /** 记下一个群和它的成员（已有同 id 的群时先删掉旧的）。 */
    public void saveChatGroup(com.calvivik.view.bean.ChatGroupBean bean, List<Map<String, String>> members)
    {
        ensureChatGroupTables();
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        // Deleting the group row and all its member rows first makes a second save replace the
        // group instead of duplicating it.
        db.delete("ChatGroup", "_id = ?", new String[]{bean.getGroupId()});
        db.delete("ChatGroupPerson", "group_id = ?", new String[]{bean.getGroupId()});
        android.content.ContentValues g = new android.content.ContentValues();
        g.put("_id", bean.getGroupId());
        g.put("group_name", bean.getGroupName());
        g.put("subject", bean.getSubject());
        g.put("group_type", bean.getType());
        g.put("join_time", bean.getJointime());
        // Saving always marks the group as shown again, even if it had been hidden.
        g.put("is_show", "1");
        db.insert("ChatGroup", null, g);
        for (Map<String, String> m : members) {
            android.content.ContentValues p = new android.content.ContentValues();
            p.put("group_id", bean.getGroupId());
            // Each member map's loginid becomes a person_id, stored as given without lowercasing.
            p.put("person_id", m.get("loginid"));
            db.insert("ChatGroupPerson", null, p);
        }
    }
    // 旧版微信的最近联系 RecentContact(loginid 聊天 id, contact_type "0" 人 / "1" 群 / "2" 广播, last_message,
    // unread_count, from_name, create_time, owner) 与群共享文件 GroupShareFile(group_id, file_id, file_name, file_size,
    // file_uploader_name, login_id, create_time)，第一次用时建表。
    private void ensureRecentTables()
    {
        // Also creates MessageRecord and the group tables, because the recent-contact methods read
        // them too.
        ensureMessageRecord();
        ensureChatGroupTables();
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        db.execSQL("create table if not exists RecentContact (recodeId INTEGER primary key autoincrement, loginid text, "
                + "contact_type text, last_message text, unread_count text, from_name text, create_time text, owner text)");
        db.execSQL("create table if not exists GroupShareFile (recodeId INTEGER primary key autoincrement, group_id text, "
                + "file_id text, file_name text, file_size text, file_uploader_name text, login_id text, create_time text)");
    }

    /** 收到或发出一条消息后更新最近联系：isRead 为 true（正开着这个聊天）时未读清零，否则未读加一。 */
    public void inserOrUpdateRecentContact(String chatId, String contactType, String lastMessage, boolean isRead,
                                           String fromName, String createTime, String owner)
    {
        ensureRecentTables();
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        int unread = 0;
        // The recent-contact row is keyed by the pair of chatId and owner; null values are bound
        // as "".
        android.database.Cursor c = db.rawQuery("select unread_count from RecentContact where loginid = ? and owner = ?",
                new String[]{chatId == null ? "" : chatId, owner == null ? "" : owner});
        boolean exists;
        try {
            // exists decides below whether to update the row or insert a new one.
            exists = c.moveToFirst();
            if (exists) {
                try {
                    // A NULL or non-numeric stored count makes parseInt throw, and the catch
                    // treats it as 0.
                    unread = Integer.parseInt(c.getString(0));
                } catch (Exception e) {
                    unread = 0;
                }
            }
        } finally {
            c.close();
        }
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("contact_type", contactType);
        v.put("last_message", lastMessage);
        // With "2" stored, an unread message stores "3"; isRead true stores "0" whatever was
        // there.
        v.put("unread_count", String.valueOf(isRead ? 0 : unread + 1));
        v.put("from_name", fromName);
        v.put("create_time", createTime);
        // An update keeps the existing loginid and owner; only a new row needs them set.
        if (exists) {
            db.update("RecentContact", v, "loginid = ? and owner = ?", new String[]{chatId == null ? "" : chatId, owner == null ? "" : owner});
        } else {
            v.put("loginid", chatId);
            v.put("owner", owner);
            db.insert("RecentContact", null, v);
        }
    }

    /** 打开聊天后它的未读清零。 */
    public void updateRecentByLoginId(String chatId)
    {
        ensureRecentTables();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("unread_count", "0");
        // Clears the unread count of every row with this chatId, for any owner.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().update("RecentContact", v, "loginid = ?", new String[]{chatId == null ? "" : chatId});
    }

    /** 全部未读数（字符串）。 */
    public String queryUnreadSum(String owner)
    {
        ensureRecentTables();
        android.database.Cursor c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select sum(cast(unread_count as integer)) from RecentContact where owner = ?", new String[]{owner == null ? "" : owner});
        try {
            // Checks the column for NULL before reading it, so an empty table reports "0" rather
            // than whatever getInt returns for NULL.
            return c.moveToFirst() && !c.isNull(0) ? String.valueOf(c.getInt(0)) : "0";
        } finally {
            c.close();
        }
    }

    /** 最近联系，新的在前；人带人员库的 Name、HeaderURL，群带群名和成员头像。 */
    public ArrayList<com.calvivik.view.bean.RecentBean> queryRecentContacts(String owner)
    {
        ensureRecentTables();
        ArrayList<com.calvivik.view.bean.RecentBean> list = new ArrayList<com.calvivik.view.bean.RecentBean>();
        for (Map<String, String> row : rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select * from RecentContact where owner = ? order by create_time desc", new String[]{owner == null ? "" : owner}))) {
            com.calvivik.view.bean.RecentBean bean = new com.calvivik.view.bean.RecentBean();
            ArrayList<String> heads = new ArrayList<String>();
            // For a person row, Name comes from HrmResource and falls back to from_name; the
            // single head is their HeaderURL when present.
            if ("0".equals(row.get("contact_type"))) {
                Map<String, String> person = queryPersonByLoginID(row.get("loginid"));
                row.put("Name", person.get("Name") != null ? person.get("Name") : row.get("from_name"));
                row.put("HeaderURL", person.get("HeaderURL"));
                if (person.get("HeaderURL") != null) {
                    heads.add(person.get("HeaderURL"));
                }
            } else if ("1".equals(row.get("contact_type"))) {
                // Scans every shown group for the one whose id equals the row's loginid,
                // preferring subject over group_name for Name. Each group row therefore reloads
                // all shown groups and their members.
                for (com.calvivik.view.bean.ChatGroupBean g : queryGroupByType(null)) {
                    if (g.getGroupId() != null && g.getGroupId().equals(row.get("loginid"))) {
                        row.put("Name", g.getSubject() != null ? g.getSubject() : g.getGroupName());
                        row.put("_id", g.getGroupId());
                        row.put("type", g.getType());
                    }
                }
                // Collects up to four member HeaderURLs, in membership order, for the group's
                // avatar.
                for (Map<String, String> m : queryGroupMemebersByGroupID(row.get("loginid"))) {
                    if (heads.size() < 4 && m.get("HeaderURL") != null) {
                        heads.add(m.get("HeaderURL"));
                    }
                }
            }
            // Rows of other types, such as "2", keep their stored columns and get an empty head
            // list.
            bean.setItems(row);
            bean.setHeadUrls(heads);
            list.add(bean);
        }
        return list;
    }

    /** 群成员列表（loginid、Name、HeaderURL ...）。 */
    public ArrayList<Map<String, String>> queryGroupMemebersByGroupID(String groupId)
    {
        // Values keep the order of the membership query, one per lowercased login.
        return new ArrayList<Map<String, String>>(queryMembersByGroupID(groupId).values());
    }

    /** 有聊天记录的人（人员库信息）。 */
    public ArrayList<Map<String, String>> queryContactPeople()
    {
        ensureRecentTables();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select loginid from RecentContact where contact_type = '0' order by create_time desc", null))) {
            Map<String, String> person = queryPersonByLoginID(row.get("loginid"));
            // Logins with no HrmResource row are dropped.
            if (!person.isEmpty()) {
                list.add(person);
            }
        }
        return list;
    }

    /** 有聊天记录的群（type "group" 群 / "room" 讨论组），带成员头像。 */
    public ArrayList<com.calvivik.view.bean.ChatGroupBean> queryContactRoom(String type)
    {
        ensureRecentTables();
        ArrayList<com.calvivik.view.bean.ChatGroupBean> list = new ArrayList<com.calvivik.view.bean.ChatGroupBean>();
        for (com.calvivik.view.bean.ChatGroupBean g : queryGroupByType(type)) {
            // A group is kept only when MessageRecord holds at least one row whose contact_id is
            // the group id.
            android.database.Cursor c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                    "select count(*) from MessageRecord where contact_id = ?", new String[]{g.getGroupId() == null ? "" : g.getGroupId()});
            boolean has;
            try {
                has = c.moveToFirst() && c.getInt(0) > 0;
            } finally {
                c.close();
            }
            if (has) {
                ArrayList<String> heads = new ArrayList<String>();
                for (Map<String, String> m : queryGroupMemebersByGroupID(g.getGroupId())) {
                    // Up to four member HeaderURLs become the group's avatar list.
                    if (heads.size() < 4 && m.get("HeaderURL") != null) {
                        heads.add(m.get("HeaderURL"));
                    }
                }
                g.setHeaderUrls(heads);
                list.add(g);
            }
        }
        return list;
    }

    /** 最新一条广播：from_name、last_message；没有时为 null。 */
    public Map<String, String> queryNotice()
    {
        ensureRecentTables();
        // Returns from_name and last_message of the newest type '2' row by create_time.
        ArrayList<Map<String, String>> list = rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select from_name, last_message from RecentContact where contact_type = '2' order by create_time desc limit 1", null));
        return list.isEmpty() ? null : list.get(0);
    }

    /** 广播记录（聊天 id 为 "notice"）：offset 小于 0 时取全部，否则取到 offset 之后再多 10 条。 */
    public ArrayList<Map<String, String>> getNoticeContent(int offset, String owner)
    {
        // The notice chat is stored under the contact id "notice". Offset 20 returns the newest 30
        // records and -1 returns all of them.
        return getContent("notice", offset < 0 ? Integer.MAX_VALUE : offset + 10);
    }

    /** 群共享文件，新的在前。 */
    public ArrayList<Map<String, String>> querySharedFilesByGroupID(String groupId)
    {
        ensureRecentTables();
        // Lists the group's files, newest insert first; a null groupId is bound as "".
        return rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select file_id, file_name, file_size, file_uploader_name, login_id, create_time from GroupShareFile where group_id = ? order by recodeId desc",
                new String[]{groupId == null ? "" : groupId}));
    }
    /** 把一个人从本地群成员里去掉。 */
    public void deleteGroupMemeber(String groupId, String loginId)
    {
        ensureChatGroupTables();
        // Compares logins with lower() on both sides, so removal works whatever case was stored.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("ChatGroupPerson", "group_id = ? and lower(person_id) = lower(?)",
                new String[]{groupId == null ? "" : groupId, loginId == null ? "" : loginId});
    }

    /** 群是否显示（退出或被移出时为 "0"）；groupId 为 null 时改全部群。 */
    public void updateGroupIsShow(String isShow, String groupId)
    {
        ensureChatGroupTables();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("is_show", isShow);
        // A null groupId updates every group, for example to hide all of them at once.
        if (groupId == null) {
            EM_DBHelper.getEMDBHelper().getSQLDatabase().update("ChatGroup", v, null, null);
        } else {
            EM_DBHelper.getEMDBHelper().getSQLDatabase().update("ChatGroup", v, "_id = ?", new String[]{groupId});
        }
    }

    /** 去掉某个群的最近联系。 */
    public void deleteRecentByGroupID(String groupId)
    {
        ensureRecentTables();
        // Deletes every RecentContact row with this loginid, for any owner and any contact_type.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("RecentContact", "loginid = ?", new String[]{groupId == null ? "" : groupId});
    }

    /** 登录名对应的姓名（没有时为登录名本身）。 */
    public String queryNameByLoginID(String loginId)
    {
        // Falls back to loginId itself, which stays null when null was passed.
        String name = queryPersonByLoginID(loginId).get("Name");
        return name == null ? loginId : name;
    }

    /** 群主题改了。 */
    public void updateSubjectByGroupID(String subject, String groupId)
    {
        ensureChatGroupTables();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("subject", subject);
        // Only subject changes; group_name is kept, and queryRecentContacts shows subject first
        // when it is set.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().update("ChatGroup", v, "_id = ?", new String[]{groupId == null ? "" : groupId});
    }

    /** 一个群的记录（_id、group_name、subject、group_type、join_time、is_show）；没有时为空 Map。 */
    public Map<String, String> queryGroupByGroupID(String groupId)
    {
        ensureChatGroupTables();
        // Reads the group row whether or not it is shown; a missing group gives an empty map.
        ArrayList<Map<String, String>> list = rows(EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select _id, group_name, subject, group_type, join_time, is_show from ChatGroup where _id = ?", new String[]{groupId == null ? "" : groupId}));
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    /** 某类（"group" 群 / "room" 讨论组）还显示着的群的个数（字符串）。 */
    public String queryQunZuCount(String type)
    {
        ensureChatGroupTables();
        android.database.Cursor c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
                "select count(*) from ChatGroup where is_show = '1' and group_type = ?", new String[]{type == null ? "" : type});
        try {
            return c.moveToFirst() ? String.valueOf(c.getInt(0)) : "0";
        } finally {
            c.close();
        }
    }
    // ---- end messaging ----
}
