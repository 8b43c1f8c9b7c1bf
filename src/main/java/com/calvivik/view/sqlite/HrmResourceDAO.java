/*
 * Reads and writes the HrmResource person table through the shared EM_DBHelper, building SQL text
 * by string formatting and passing quoted literal values through escapeSql, which doubles single
 * quotes. Queries return rows as lists of column-name-to-string maps, and most of them reuse the
 * column list from getAllUserFileds and the PYName,Name ordering. Server data enters through
 * syncTableData: it derives the insert columns from the table and the first record, drops records
 * whose ID is already stored, and hands the rest in batches to insertHRStatement, which binds each
 * row inside a transaction and fills the pinyin columns. The resultdeptids field is shared by
 * querySameDeptAllPeopel and its recursive helper, and it is cleared at the start of each call.
 */
package com.calvivik.view.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.SelectPeopleFilterManager;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HrmResourceDAO {
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully constructed
     * instance from any thread.
     */
    private static volatile HrmResourceDAO mInstance = null;

    public static HrmResourceDAO getInstance() {
        if (mInstance == null) {
            synchronized (HrmResourceDAO.class) {
                if (mInstance == null) {
                    mInstance = new HrmResourceDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 返回所有的用户数据
     */
    public ArrayList<Map<String, String>> queryAllResource() {
        String sql = String.format("select %s from HrmResource order by PYName,Name", getAllUserFileds());
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    /**
     * 获取一个筛选的那些人员
     *
     * @param whereSql 自定义查询
     * @return 返回所有的用户数据
     */
    public ArrayList<Map<String, String>> queryAllResource(String whereSql) {
        // 附加选人过滤条件
        String filterSql = SelectPeopleFilterManager.getInstance().getWhereSql();
        // Merges the caller's condition with the people-selection filter: if only one is present
        // it is used alone, and if both are present they are joined with "and".
        if (!ActivityUtil.isNull(filterSql)) {
            if (ActivityUtil.isNull(whereSql)) {
                whereSql = filterSql;
            } else {
                whereSql = whereSql + " and " + filterSql;
            }
        }

        String sql = String.format("select %s from HrmResource where %s order by PYName,Name",
                getAllUserFileds(), whereSql);
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }
    /**
     * 同部门人员
     */
    ArrayList<Map<String, String>> resultdeptids = new ArrayList<>();  // 所有的部门id

    /**
     * Returns people in the given department and in every department below it. For example, if
     * department 5 has child 7 and 7 has child 9, the query becomes where DepartmentID = '5' OR
     * DepartmentID = '7' OR DepartmentID = '9'. The selection filter is not applied here.
     */
    public ArrayList<Map<String, String>> querySameDeptAllPeopel(String deptID) {
        // Clearing first keeps IDs from an earlier call from leaking into this one's OR chain.
        resultdeptids.clear();
        String sql1 = "select ID from HrmDepartment where supDepartmentID = '" + escapeSql(deptID) + "'";
        ArrayList<Map<String, String>> deptlist = new ArrayList<>();
        deptlist.addAll(EM_DBHelper.getEMDBHelper().queryBySql(sql1));
        if (deptlist.size() != 0) {
            //递归查询所有下级部门
            findsameDeptIDS(deptlist);
        }
        String sql = "";
        for (int i = 0; i < resultdeptids.size(); i++) {
            // Each term begins with OR and ends with a space, so it can follow the first
            // DepartmentID test directly.
            sql = sql + "OR DepartmentID = '" + escapeSql(resultdeptids.get(i).get("ID")) + "' ";
        }
        ArrayList<Map<String, String>> strlist = new ArrayList<>();
        String sql2 = "select ID,Name,PYName,HeaderURL,zhName, SubCompanyName,DepartmentName, title, mobile, tel, email,  managerName,statusName,locationName,managerID,DepartmentID,selected, syncTime " +
                " from HrmResource " +
                " where DepartmentID = '" + escapeSql(deptID) + "' " + sql +
                " order by PYName,Name";
        strlist.addAll(EM_DBHelper.getEMDBHelper().queryBySql(sql2));
        return strlist;

    }

    /**
     * Walks the tree depth-first: each level's rows are added to resultdeptids, then each
     * department's direct children are queried and the method recurses on them. An empty child
     * list ends that branch.
     */
    private ArrayList<Map<String, String>> findsameDeptIDS(ArrayList<Map<String, String>> deptlist) {
        try {
            // addAll copies the row references, so clearing and refilling lastlist afterwards does
            // not remove rows that were already collected.
            resultdeptids.addAll(deptlist);
            ArrayList<Map<String, String>> lastlist = new ArrayList<>();
            //递归当前部门的子部门
            for (int i = 0; i < deptlist.size(); i++) {
                lastlist.clear();
                String ssql = "select ID from HrmDepartment where supDepartmentID = '" + escapeSql(deptlist.get(i).get("ID")) + "'";
                lastlist.addAll(EM_DBHelper.getEMDBHelper().queryBySql(ssql));
                if (lastlist.size() != 0)
                    findsameDeptIDS(lastlist);
            }
        } catch (Exception e) {
        }
        return resultdeptids;
    }


    /**
     * 刷新联系人数据
     *
     * @param data 服务器返回的人员数据
     */

    public void syncTableData(List<Map<String, String>> data) {
        // An empty server response leaves the table untouched instead of inserting nothing.
        if (null == data || data.size() == 0) {
            //返回值列表为空则不删除和不插入
            return;
        }
        List<Map<String, String>> insertData = data;
        // Queries the table only to read its column names. The cursor is closed right after,
        // because no rows are needed.
        Cursor cursor = EM_DBHelper.getEMDBHelper().getSQLDatabase().query(TableConstant.HRM_RESOURCE, null, null, null, null, null, null);
        String[] cols = cursor.getColumnNames();
        cursor.close();
        //存入字段列表
        ArrayList<String> strFileds = new ArrayList<>();
        StringBuilder filed = new StringBuilder();
        StringBuilder values = new StringBuilder();
        Map<String, String> data0 = data.get(0);
        // A table column is inserted only if the first record has a non-null value for it. Later
        // records are bound against the same column list, and any missing keys become empty
        // strings.
        for (int i = 0; i < cols.length; i++) {
            if (null != data0.get(cols[i])) {
                strFileds.add(cols[i]);
                filed.append(cols[i]).append(", ");
                values.append("?, ");
            }
        }
        // PYName is always bound, because insertHRStatement derives it from Name when the record
        // has none.
        if (!strFileds.contains("PYName")) {
            strFileds.add("PYName");
            filed.append("PYName").append(", ");
            values.append("?, ");
        }
        strFileds.add("FullPYName");
        filed.append("FullPYName").append(", ");
        values.append("?, ");

        strFileds.add("zhName");
        // zhName is the last column and is appended without a trailing space, so one deleteCharAt
        // on each builder removes the final comma.
        filed.append("zhName").append(",");
        values.append("?,");

        String strSql = String.format("insert into %s (%s) values (%s)", TableConstant.HRM_RESOURCE,
                filed.deleteCharAt(filed.length() - 1).toString(), values.deleteCharAt(values.length() - 1).toString());
        LogUtil.e("filed==========", strSql);
        SQLiteStatement ss = EM_DBHelper.getEMDBHelper().getSQLDatabase().compileStatement(strSql);

        long start = System.currentTimeMillis();
        ArrayList<String> columns = new ArrayList<>();
        columns.add("ID");
        ArrayList<Map<String, String>> localData = EM_DBHelper.getEMDBHelper().query(TableConstant.HRM_RESOURCE, columns, null, null, null);
        // When the table already has rows, only records whose ID is not stored are kept. Every ID
        // must parse as an int, and rows with ID 0 are skipped on both sides.
        if (null != localData && !localData.isEmpty()) {
            insertData = new ArrayList<>();
            // 从数据库中获取全部数据,如果与返回数据重复则不添加
            Map<Integer, ArrayList<Integer>> map = new HashMap<>();
            int maxSize = 10;
            // Stored IDs are bucketed by id % level so each lookup scans a short list. For
            // example, 25 incoming records give level 2, and ID 7 is checked only against stored
            // odd IDs.
            int level = Math.max(1, data.size() / maxSize);

            Iterator<Map<String, String>> it = localData.iterator();
            while (it.hasNext()) {
                Map<String, String> dataTemp = it.next();
                int id = Integer.valueOf(dataTemp.get("ID"));
                if (id == 0) {
                    continue;
                }
                int key = id % level;
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList<Integer>());
                }
                map.get(key).add(id);
            }

            it = data.iterator();
            while (it.hasNext()) {
                Map<String, String> dataTemp = it.next();
                int id = Integer.valueOf(dataTemp.get("ID"));
                if (id == 0) {
                    continue;
                }
                int key = id % level;
                if (map.containsKey(key) && map.get(key).contains(id)) {
                    continue;
                }
                insertData.add(dataTemp);
            }

            map.clear();
            localData.clear();
        }
        LogUtil.i("Compare HrmResource", String.valueOf(System.currentTimeMillis() - start));


        // Large inserts are split into 5000-row batches, each in its own transaction. For example,
        // 12000 rows give ceil(2.4) = 3 batches: 0–5000, 5000–10000, and 10000–12000.
        if (insertData.size() > 5000) {
            int curLevelSize = 5000;

            int level = (int) Math.ceil(insertData.size() / 5000.0);
            for (int i = 0; i < level; i++) {
                insertHRStatement(ss, i == (level - 1) ? insertData.subList(i * curLevelSize, insertData.size()) : insertData.subList(i * curLevelSize, (i + 1) * curLevelSize), strFileds);
            }
        } else {
            insertHRStatement(ss, insertData, strFileds);
        }
        // Passes loginid mapped to the SQL expression lower(loginid) with no condition to
        // updateFun, so that stored login IDs are rewritten in lowercase after each sync.
        Map<String, String> mmm = new HashMap<>();
        mmm.put("loginid", String.format("lower(%s)", "loginid"));
        EM_DBHelper.getEMDBHelper().updateFun(TableConstant.HRM_RESOURCE, mmm, null);
    }

    /**
     * Executes the compiled insert once per record inside one non-exclusive transaction. Fields
     * are bound by position, k + 1, because SQLite parameters are 1-based, so the order of fields
     * must match the statement's column order.
     */
    private void insertHRStatement(SQLiteStatement ss, List<Map<String, String>> data, List<String> fields) {
        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
        try {
        boolean generate =
                Constants.config.ganaralavatar;
        for (int j = 0; j < data.size(); j++) {
            Map<String, String> itemData = data.get(j);
            // Clears the previous row's values so that nothing carries over between rows.
            ss.clearBindings();
            for (int k = 0; k < fields.size(); k++) {
                if (fields.get(k).equals("PYName")) {
                    String pyname = StringUtils.defaultString(itemData.get("PYName"), "");
                    if (StringUtil.isNotEmpty(pyname)) {
                        // A supplied PYName is stored in lowercase. Otherwise, the head characters
                        // of the pinyin for Name are used.
                        ss.bindString(k + 1, pyname.toLowerCase());
                    } else {
                        ss.bindString(k + 1,
                                ActivityUtil.getPinYinHeadChar(StringUtils.defaultString(itemData.get("Name"), "")));
                    }
                } else if (fields.get(k).equals("FullPYName")) {
                    // FullPYName is never taken from the record. It is always computed from Name.
                    ss.bindString(k + 1, ActivityUtil.hanZiPinYin(StringUtils.defaultString(itemData.get("Name"), "")));
                } else if (generate && fields.get(k).equals("HeaderURL") && StringUtil.isEmpty(itemData.get("HeaderURL"))) {
                    // When the avatar-generation setting is on and HeaderURL is empty, a path
                    // built from the person's Name is stored instead.
                    ss.bindString(k + 1, "/avatar/" + itemData.get("Name"));
                } else if (fields.get(k).equals("zhName")) {
                    ss.bindString(k + 1, StringUtils.defaultString(itemData.get(fields.get(k)), ""));
                } else {
                    ss.bindString(k + 1, StringUtils.defaultString(itemData.get(fields.get(k)), ""));
                }
            }
            ss.execute();
        }

        // Only reached if every row executed. If a row throws, endTransaction in the finally block
        // runs without this flag, and the whole batch is rolled back.
        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
        } finally {
            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
        }
    }

    /**
     * Inserts records against a fixed list of 27 columns. Unlike syncTableData, it does not skip
     * IDs that are already stored. Missing keys are bound as empty strings, and PYName and
     * FullPYName are filled as in insertHRStatement.
     */
    public void insertDataFromResponse(List<Map<String, String>> list) {
        String[] columns = {
                "DepartmentID",
                "DepartmentName",
                "HeaderURL",
                "ID",
                "Name",
                "PYName",
                "SubCompanyID",
                "SubCompanyName",
                "email",
                "locationName",
                "loginid",
                "managerID",
                "managerName",
                "mobile",
                "mobilecall",
                "showorder",
                "statusName",
                "tel",
                "title",
                "zhName",
                "syncTime",
                "FullPYName",
                "belongto",
                "selectdNum",
                "selected",
                "glbdef30",
                "glbdef31"
        };

        StringBuilder sql = new StringBuilder();
        sql.append("insert into ")
                .append(TableConstant.HRM_RESOURCE)
                .append("(")
                .append(StringUtils.join(columns, ","))
                .append(") values (");
        for (int i = 0; i < columns.length; i++) {
            sql.append("?,");
        }
        // Removes the comma after the last placeholder, so the statement has exactly one ? per
        // column.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");

        LogUtil.d("HrmResourceDAO", sql.toString());

        SQLiteStatement ss = EM_DBHelper.getEMDBHelper().getSQLDatabase().compileStatement(sql.toString());
        insertHRStatement(ss, list, Arrays.asList(columns));
    }

    public ArrayList<Map<String, String>> queryHrmResourceByGroup(String groudID) {

        String sql = "select HrmResource.loginid,HrmResource.ID,HrmResource.Name,HrmResource.PYName,HrmResource.HeaderURL, HrmResource.selected, " +
                "HrmResource.title,HrmResource.SubCompanyName,HrmResource.DepartmentName," +
                "HrmResource.mobile, HrmResource.tel, HrmResource.email from HrmResource " +
                "inner join HrmGroupMember on HrmResource.ID = HrmGroupMember.UserID where HrmGroupMember.GroupID = '" + escapeSql(groudID) + "' " +
                "order by  cast(showorder as double) , HrmResource.PYName";
        return EM_DBHelper.getEMDBHelper().queryBySql(sql);
    }

    /**
     * 通过用户ID获取最近联系人的用户信息
     *
     * @param userId 用户id
     * @return 用户信息
     */
    public ArrayList<Map<String, String>> getRecentListDataByUerId(String userId) {
        return getDataByUerId(userId);
    }

    /**
     * 根据用户id获取人员数据
     *
     * @param userId 用户的id
     * @return 返回根据用户id找到的所有数据
     */
    public ArrayList<Map<String, String>> getDataByUserIds(String... userId) {
        if (userId == null || userId.length == 0) {
            return new ArrayList<>();
        } else {
            // The IDs are joined with "','" inside the quotes. For example, IDs 1 and 2 give
            // in('1','2').
            String sql = String.format("select %s from HrmResource where ID in('%s') order by PYName,Name",
                    getAllUserFileds(), StringUtils.join(escapeSqlAll(userId), "','"));
            LogUtil.i("HRMResourceCache", sql);
            return EM_DBHelper.getEMDBHelper().queryBySql(sql);
        }
    }

    /**
     * 根据用户id获取人员数据
     *
     * @param userId 用户的id
     * @return 返回根据用户id找到的所有数据
     */
    public ArrayList<Map<String, String>> getDataByUerId(String userId) {
        if (ActivityUtil.isNull(userId)) {
            return new ArrayList<>();
        } else {
            String sql = String.format("select %s from HrmResource where ID = '%s' order by PYName,Name",
                    getAllUserFileds(), escapeSql(userId));
            return EM_DBHelper.getEMDBHelper().queryBySql(sql);
        }
    }

    /**
     * 根据loginId获取人员数据
     *
     * @param loginId 用户的loginId
     * @return 返回根据loginId找到的所有数据
     */
    public ArrayList<Map<String, String>> getDataByLoginId(String loginId) {
        if (ActivityUtil.isNull(loginId)) {
            return new ArrayList<>();
        } else {
            String sql = String.format("select %s from HrmResource where loginid = '%s' order by PYName,Name",
                    getAllUserFileds(), escapeSql(loginId));
            return EM_DBHelper.getEMDBHelper().queryBySql(sql);
        }
    }

    /**
     * 批量删除联系人
     *
     * @param userIds 联系人id
     */
    public boolean deleteUserById(String... userIds) {
        if (userIds == null || userIds.length == 0) {
            return false;
        } else {
            return EM_DBHelper.getEMDBHelper().delete(TableConstant.HRM_RESOURCE,
                    "ID" + " in ('" + StringUtils.join(escapeSqlAll(userIds), "','") + "')");
        }
    }

    /**
     * 按部门或者分部删除人员
     *
     * @param deptId 部门id或者分部id
     */
    public boolean deleteUserByDeptId(String deptId) {

        if (deptId == null || deptId.length() == 0) {
            return false;
        } else {
            String field;
            // A leading 'd' marks a department ID and is stripped. For example, "d12" deletes
            // where DepartmentID = '12', while "34" deletes where SubCompanyID = '34'.
            if (deptId.charAt(0) == 'd') {
                field = "DepartmentID";
                deptId = deptId.substring(1);
            } else {
                field = "SubCompanyID";
            }

            return EM_DBHelper.getEMDBHelper().delete(TableConstant.HRM_RESOURCE,
                    String.format("%s = '%s'", field, escapeSql(deptId)));
        }
    }

    public ArrayList<Map<String, String>> queryUserByDeptId(String deptId) {
        if (deptId == null || deptId.length() == 0) {
            return new ArrayList<>();
        } else {
            String field;
            // Uses the same prefix rule as deleteUserByDeptId. The condition goes through
            // queryAllResource, so the selection filter is also applied.
            if (deptId.charAt(0) == 'd') {
                field = "DepartmentID";
                deptId = deptId.substring(1);
            } else {
                field = "SubCompanyID";
            }

            return queryAllResource(String.format("%s = '%s'", field, escapeSql(deptId)));
        }
    }

    /**
     * 取得部门人员数量
     *
     * @param deptId 部门id
     * @return number
     */
    public int countUserByDeptId(String deptId) {
        // Counts only people directly in this department, not in its sub-departments, and applies
        // the same selection filter as the list queries.
        String sql = "select count(*) as count from HrmResource where DepartmentID = '" + escapeSql(deptId) + "'";

        // 附加选人过滤条件
        String filterSql = SelectPeopleFilterManager.getInstance().getWhereSql();
        if (!ActivityUtil.isNull(filterSql)) {
            sql = sql + " and " + filterSql;
        }

        ArrayList<Map<String, String>> data = EM_DBHelper.getEMDBHelper().queryBySql(sql);
        if (data.isEmpty()) {
            return 0;
        } else {
            // Reads the row through the count alias given in the select.
            return Integer.parseInt(data.get(0).get("count"));
        }
    }

    /**
     * 获取使用的所有的人员字段
     *
     * @return 所有字段需要查询出来的字段
     */
    private String getAllUserFileds() {
        // Shared select list for the HrmResource queries. It includes SelectedOrder, which neither
        // insert path writes.
        String[] columns = {"ID", "Name", "PYName", "FullPYName", "zhName", "HeaderURL", "SubCompanyID", "SubCompanyName",
                "DepartmentID", "DepartmentName", "mobile", "tel", "email", "title", "managerID", "managerName",
                "statusName", "loginid", "selected", "showorder", "SelectedOrder","locationName","selectdNum","mobilecall", "belongto", "syncTime", "glbdef30", "glbdef31"};

        return StringUtils.join(columns, ",");
    }

    /**
     * 转义单引号,用于拼接到SQL字符串常量中
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal. For example,
        // O'Neil becomes O''Neil. A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private static String[] escapeSqlAll(String... values) {
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = escapeSql(values[i]);
        }
        return escaped;
    }
}
