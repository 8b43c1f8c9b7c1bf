/*
 * Holds one SQLite connection for the whole process and builds SQL text on it to create tables and
 * indexes and to insert, update, delete and query rows. The connection lives in a static field.
 * openDatabase, createDatabase and the lazy openOrCreateDB fill it, and closeDB clears it. Most
 * data methods call openOrCreateDB first, so when nothing is open the database name stored in
 * preferences decides which file they use. Insert methods look up a table's columns once, cache
 * them per helper instance, and bind only the columns the caller's map supplies. Query methods
 * return either generic string maps or beans; the bean-building ones read cells through getValue.
 */
package com.calvivik.view.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.bean.PushSetBean;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class EM_DBHelper {
	
	/**
	 * Shared by every helper instance; null means no connection is open, and openOrCreateDB
	 * reopens it on the next data call.
	 */
	private static SQLiteDatabase sqlDatabase;
	
	/**
	 * Lazily created singleton; createDatabase replaces it, which also discards the old instance's
	 * column cache.
	 */
	private static EM_DBHelper eM_DBHelper;
	
	/**
	 * Table name to its column names, filled by the insert methods the first time they see a
	 * table; a fresh instance starts empty.
	 */
	private HashMap<String, String[]> tabToFiles = new HashMap<String, String[]>();
	
	/**
	 * Returns the same instance on later calls unless createDatabase has swapped in a new one.
	 */
	public static EM_DBHelper getEMDBHelper() {
		if(null==eM_DBHelper){
			eM_DBHelper = new EM_DBHelper();
		}
		
		return eM_DBHelper;
	}
	
	/**
	 * Opens the connection from the preference-stored name when none is open, so callers never
	 * receive null unless the open itself fails.
	 */
	public SQLiteDatabase getSQLDatabase() {
		if (null == sqlDatabase) {
			openOrCreateDB();
		}
		
		return sqlDatabase;
	}
	
	/**
	 * 检查数据库文件是否存在
	 * @param _name 数据库名称
	 * @return true，存在，false，不存在
	 */
	public boolean exist(Context context, String _name) {
		boolean result = false;
		// databaseList returns the app's private database file names; the comparison is exact and
		// case-sensitive.
		String[] names = context.databaseList();
		if (null != names && names.length > 0) {
			for (int i = 0;i < names.length;i ++) {
				if (_name.equals(names[i])) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 打开数据库
	 * @param context context对象
	 * @param _name 数据库名称
	 * @param _version 数据库版本
	 */
	public void openDatabase(Context context, String _name, int _version) {
		// Three cases: nothing open opens _name; a connection to another file (path not ending in
		// _name) is closed and replaced; the same file keeps its current connection.
		if (null == sqlDatabase) {
			sqlDatabase = context.openOrCreateDatabase(_name, 0, null);
		} else if (!sqlDatabase.getPath().endsWith(_name)) {
			try {
				// Yields to any thread waiting on the database lock before closing; exceptions
				// here are only printed so the close still happens.
				while(sqlDatabase.yieldIfContendedSafely()){
					sqlDatabase.yieldIfContendedSafely();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDB();
			sqlDatabase = context.openOrCreateDatabase(_name, 0, null);
		}
		// A stored schema version below _version is not migrated: the file is deleted and created
		// again at _version, so all local rows are lost. For example, stored 0 with _version 5
		// triggers this, while stored 5 does not.
		if(sqlDatabase.getVersion() < _version){
			try {
				while(sqlDatabase.yieldIfContendedSafely()){
					sqlDatabase.yieldIfContendedSafely();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The connection is closed and the field nulled before deleteDatabase so the file is
			// not held open; createDatabase then sets the field again.
			sqlDatabase.close();
			sqlDatabase = null;
			context.deleteDatabase(_name);
			createDatabase(context, _name, _version);
			// After recreation, EM_DataBase.initSHUDB runs and two preference flags are reset so
			// the app treats the data as not yet loaded.
			EM_DataBase.initSHUDB(context);
			EMobileApplication.mPref.edit().putBoolean("hr_asy", false).commit();
			EMobileApplication.mPref.edit().putBoolean("shouldShowHrLoadDialog", true).commit();
			//重新初始化基础数据
		}
		// enableWriteAheadLogging only exists from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sqlDatabase.enableWriteAheadLogging();
		}
		
		if (null == eM_DBHelper) {
			eM_DBHelper = new EM_DBHelper();
		}
	}
	
	/**
	 * 创建数据库
	 * @param context context对象
	 * @param _name 数据库名称
	 * @param _version 数据库版本
	 */
	public void createDatabase(Context context, String _name, int _version) {
		// With a null context nothing is opened and the static field keeps its previous value.
		if (null == context) {
			return;
		}
		
		sqlDatabase = context.openOrCreateDatabase(_name, 0, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sqlDatabase.enableWriteAheadLogging();
		}
		// Stamping the version means a later openDatabase with the same _version skips the
		// delete-and-recreate branch.
		sqlDatabase.setVersion(_version);
		// The new instance replaces the singleton, so its column cache starts empty for the fresh
		// file.
		eM_DBHelper = new EM_DBHelper();
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Nulling the field after close lets getSQLDatabase and openOrCreateDB reopen lazily.
		if (null != sqlDatabase && sqlDatabase.isOpen()) {
			sqlDatabase.close();
			sqlDatabase = null;
		}
	}
	
	/**
	 * 创建表
	 * @param _name 表名
	 * @param _key 主键
	 * @param _nameAndType 列名：类型
	 */
	public boolean creadTable(String _name,String _key,Map<String,String> _nameAndType){
		StringBuffer sb = new StringBuffer();
		StringBuffer _nameAndTypeSB = new StringBuffer();
		
		// Each entry becomes "name type", with " primary key" added where the name equals _key
		// ignoring case; column order follows the map's iteration order.
		for(Entry<String, String> entry:_nameAndType.entrySet()){
			_nameAndTypeSB.append(entry.getKey());
			_nameAndTypeSB.append(" ");
			_nameAndTypeSB.append(entry.getValue());
			if(_key.equalsIgnoreCase(entry.getKey()))
				_nameAndTypeSB.append(" primary key");
			_nameAndTypeSB.append(", ");
		}
		String _nameAndTypeStr = _nameAndTypeSB.toString();
		// Cuts the trailing ", ". With {id:INTEGER, name:TEXT} and key "ID" the statement is
		// "create table T(id INTEGER primary key, name TEXT)". An empty map makes substring throw
		// StringIndexOutOfBoundsException, which is outside the try.
		_nameAndTypeStr = _nameAndTypeStr.substring(0, _nameAndTypeStr.length() - 2);
		
		// There is no IF NOT EXISTS, so an existing table makes execSQL throw and the method
		// return false.
		sb.append("create table ").append(_name).append("(").append(_nameAndTypeStr).append(")");
		
		try {
			sqlDatabase.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * 创建自动增长主键表
	 */
	public boolean creadTableAutoincrementKey(String _name,Map<String,String> _nameAndType){
		//HrmResource 只在记录的表版本低于3时重建
		if ("HrmResource".contentEquals(_name)) {
			// HrmResource is dropped only while the preference version is below 3, and the version
			// is then set to 3, so later calls keep its rows. Every other table is dropped on each
			// call.
			if (EMobileApplication.mPref.getInt("TABLE_HRMRESOURCE_VERSION", 0) < 3) {
				sqlDatabase.execSQL("DROP TABLE IF EXISTS " + _name);
				EMobileApplication.mPref.edit().putInt("TABLE_HRMRESOURCE_VERSION", 3).apply();
			}
		} else {
			sqlDatabase.execSQL("DROP TABLE IF EXISTS " + _name);
		}
		
		StringBuffer _nameAndTypeSB = new StringBuffer();
		// Every table made here gets an extra leading recodeId column that SQLite numbers
		// automatically.
		_nameAndTypeSB.append(" recodeId ");
		_nameAndTypeSB.append(" INTEGER primary key autoincrement,");
		for(Entry<String, String> entry:_nameAndType.entrySet()){
			_nameAndTypeSB.append(entry.getKey());
			_nameAndTypeSB.append(" ");
			_nameAndTypeSB.append(entry.getValue());
			_nameAndTypeSB.append(", ");
		}
		
		String _nameAndTypeStr = _nameAndTypeSB.toString();
		_nameAndTypeStr = _nameAndTypeStr.substring(0, _nameAndTypeStr.length() - 2);
		
		// IF NOT EXISTS only matters for a retained HrmResource table; the others were just
		// dropped.
		String str = String.format(Locale.getDefault(), "create table IF NOT EXISTS %s (%s)", _name, _nameAndTypeStr);
		
		try {
			sqlDatabase.execSQL(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 创建自动增长主键表
	 */
	public boolean creadTableAutoincrementKeyIfNotExist(String _name,Map<String,String> _nameAndType){
		// Same column layout as creadTableAutoincrementKey but nothing is dropped, so an existing
		// table is left as it is even if its columns differ from the map.
		StringBuffer sb = new StringBuffer();
		StringBuffer _nameAndTypeSB = new StringBuffer();
		_nameAndTypeSB.append(" recodeId ");
		_nameAndTypeSB.append(" INTEGER primary key autoincrement,");
		for(Entry<String, String> entry:_nameAndType.entrySet()){
			_nameAndTypeSB.append(entry.getKey());
			_nameAndTypeSB.append(" ");
			_nameAndTypeSB.append(entry.getValue());
			_nameAndTypeSB.append(", ");
		}
		
		String _nameAndTypeStr = _nameAndTypeSB.toString();
		_nameAndTypeStr = _nameAndTypeStr.substring(0, _nameAndTypeStr.length() - 2);
		
		sb.append("create table if not exists ").append(_name).append("(").append(_nameAndTypeStr).append(")");
		
		try {
			sqlDatabase.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 创建索引
	 */
	public boolean createIndex(String _name,String... _fieldNames){
		StringBuffer sb = new StringBuffer();
		sb.append("create index ");
		// The index name is the table name plus "indexs", so each table gets a single index from
		// this method.
		sb.append(_name + "indexs");
		sb.append(" on ");
		sb.append(_name);
		sb.append("(");
		for(int i = 0;i < _fieldNames.length;i++){
			sb.append(_fieldNames[i]);
			if(i < _fieldNames.length - 1){
				sb.append(",");
			}
		}
		sb.append(")");
		
		// With no field names the loop never runs and true is returned without creating any index.
		for(int i = 0;i < _fieldNames.length;i++){
			try {
				// Dropping first lets a new call replace the table's earlier index of the same
				// name instead of failing.
				sqlDatabase.execSQL("DROP INDEX IF EXISTS " + _name + "indexs");
				sqlDatabase.execSQL(sb.toString());
			} catch (Exception e) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 1.openOrCreateDB：打开或者创建db
	 */
	private void openOrCreateDB(){
		if(sqlDatabase == null){
			// The file name comes from the dataBaseName preference, and the file is opened through
			// the application context, so whichever name was saved last is the one opened.
			String databaseName = EMobileApplication.mPref.getString("dataBaseName", "");
			sqlDatabase = EMobileApplication.mApplication.openOrCreateDatabase(databaseName, 0, null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				sqlDatabase.enableWriteAheadLogging();
			}
			// Logs the schema version at each lazy open.
			LogUtil.d("DatabaseVersion", String.valueOf(sqlDatabase.getVersion()));
		}
	}
	
	/**
	 * 增加一条记录
	 * @param map Map<String,String>
	 * @return boolean
	 */
	public boolean insert(String tabName,Map<String,String> map){
		this.openOrCreateDB();
		// On a cache miss, a query with all-null arguments is "select * from tabName"; only its
		// column names are used and the cursor is closed right away.
		String[] colName = tabToFiles.get(tabName);
		if(colName == null){
			Cursor cursor = sqlDatabase.query(tabName, null, null, null, null, null, null);
			colName = cursor.getColumnNames();
			cursor.close();
			tabToFiles.put(tabName, colName);
		}
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		for(int i = 0;i < colName.length;i++){
			// Columns whose map value is null or absent are left out so the table default applies,
			// and map keys that match no column are ignored. With columns [recodeId, id, name] and
			// map {id:"7", name:"A", x:"1"} this gives "insert into T(id, name) values  (?, ?)"
			// bound to ["7", "A"].
			if(map.get(colName[i]) != null){
				sb2.append(colName[i]);
				sb2.append(", ");
				sb3.append("?, ");
				bindArgs.add(map.get(colName[i]));
			}
		}
		
		String colNameStr = sb2.toString();
		// If no column matched, the empty string makes substring throw before the try, so the
		// exception reaches the caller instead of returning false.
		colNameStr = colNameStr.substring(0, colNameStr.length() - 2);
		String valuesStr = sb3.toString();
		valuesStr = valuesStr.substring(0, valuesStr.length() - 2);
		
		sb.append("insert into ").append(tabName).append("(").append(colNameStr).append(")");
		sb.append(" values ").append(" (").append(valuesStr).append(")");
		try {
			sqlDatabase.execSQL(sb.toString(), bindArgs.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * 增加一组记录
	 * @param maps List<Map<String,Object>>
	 */
	public void insertObject(String tabName, List<Map<String, Object>> maps) {
		// An empty or null list returns before any database access.
		if (maps == null || maps.size() == 0) {
			return;
		}
		this.openOrCreateDB();
		String[] colName = tabToFiles.get(tabName);
		if(colName == null){
			Cursor cursor = sqlDatabase.query(tabName, null, null, null, null, null, null);
			colName = cursor.getColumnNames();
			cursor.close();
			tabToFiles.put(tabName, colName);
		}
		ArrayList<String> finalName = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();
		// The column set is chosen from the first map only; later maps are bound in the same
		// column order, and their missing values become empty strings in insertStatment.
		Map<String, Object> maps0 = maps.get(0);
		for(int i = 0;i < colName.length;i++){
			if(maps0.get(colName[i]) != null){
				finalName.add(colName[i]);
				sb2.append(colName[i]);
				sb2.append(", ");
				sb3.append("?");
				sb3.append(", ");
			}
		}
		String colNameStr = sb2.toString();
		colNameStr = colNameStr.substring(0, colNameStr.length() - 2);
		String valuesStr = sb3.toString();
		valuesStr = valuesStr.substring(0, valuesStr.length() - 2);
		sb.append("insert into ").append(tabName).append("(").append(colNameStr).append(")");
		sb.append(" values ").append(" (").append(valuesStr).append(")");
		// Compiled once and reused for every chunk, so each row needs only binding and execution.
		SQLiteStatement statement = sqlDatabase.compileStatement(sb.toString());

		// Large lists are split into chunks of 5000 rows, each in its own transaction. For 12001
		// rows, ceil(2.4002) = 3 chunks: [0,5000), [5000,10000) and [10000,12001).
		if (maps.size() > 5000) {
			double subSize = Math.ceil(maps.size() / 5000.0);
			for (int i = 0; i < (int)subSize; i++) {
				List<Map<String, Object>> subMaps;
				if (i == ((int)subSize - 1)) {
					subMaps = maps.subList(i * 5000, maps.size());
				} else {
					subMaps = maps.subList(i * 5000, (i + 1) * 5000);
				}
				insertStatment(statement, subMaps, finalName);
			}
		} else {
			insertStatment(statement, maps, finalName);
		}
	}
	
	public void insertStatment(SQLiteStatement statement,
			List<Map<String, Object>> maps, ArrayList<String> mapKeys) {
		// Each call is one transaction. setTransactionSuccessful is reached only if every row
		// executes, so one failure rolls back the whole chunk and the exception propagates after
		// endTransaction.
		sqlDatabase.beginTransactionNonExclusive();
		try {
		for (int i = 0; i < maps.size(); i++) {
			Map<String, Object> map = maps.get(i);
			// Clearing bindings stops values from the previous row leaking into this one.
			statement.clearBindings();
			for (int j = 0; j < mapKeys.size(); j++) {
				// Values are cast to String, so a non-String value throws ClassCastException; a
				// null becomes "" through defaultString.
				String v = (String) map.get(mapKeys.get(j));
				v = StringUtils.defaultString(v,"");
				// SQLite bind indexes are 1-based, so column j binds to position j+1.
				statement.bindString(j + 1,v);
			}
			statement.execute();
		}

		sqlDatabase.setTransactionSuccessful();
		} finally {
		sqlDatabase.endTransaction();
		}
	}
	
	/**
	 * 增加一条记录
	 * @param map Map<String,Object>
	 * @return boolean
	 */
	public boolean insertObject(String tabName,Map<String,Object> map){
		this.openOrCreateDB();
		String[] colName = tabToFiles.get(tabName);
		if(colName == null){
			Cursor cursor = sqlDatabase.query(tabName, null, null, null, null, null, null);
			colName = cursor.getColumnNames();
			cursor.close();
			tabToFiles.put(tabName, colName);
		}
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		for(int i = 0;i < colName.length;i++){
			if(map.get(colName[i]) != null){
				sb2.append(colName[i]);
				sb2.append(", ");
				sb3.append("?, ");
				// Unlike insert, each value goes through String.valueOf, so non-String objects
				// such as numbers are bound as their text form.
				bindArgs.add(String.valueOf(map.get(colName[i])));
			}
		}
		
		String colNameStr = sb2.toString();
		colNameStr = colNameStr.substring(0, colNameStr.length() - 2);
		String valuesStr = sb3.toString();
		valuesStr = valuesStr.substring(0, valuesStr.length() - 2);
		
		sb.append("insert into ").append(tabName).append("(").append(colNameStr).append(")");
		sb.append(" values ").append(" (").append(valuesStr).append(")");
		try {
			sqlDatabase.execSQL(sb.toString(), bindArgs.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 删除行
	 * @param tabName
	 * @param where
	 * @return
	 */
	public boolean delete(String tabName,String where){
		this.openOrCreateDB();
		StringBuffer sb = new StringBuffer();
		sb.append("delete ");
		sb.append(" from ");
		sb.append(tabName);
		// A null where leaves out the clause and deletes every row; otherwise the text follows "
		// where " as given.
		if (null != where) {
			sb.append(" where ");
			sb.append(where);
		}
		try {
			sqlDatabase.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新行
	 * @param tabName
	 * @param values
	 * @param where
	 * @return
	 */
	public boolean update(String tabName,Map<String,String> values,String where){
		this.openOrCreateDB();
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(tabName);
		sb.append(" set ");
		
		StringBuffer kvSB = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		for(Entry<String, String> entry:values.entrySet()){
			kvSB.append(entry.getKey());
			kvSB.append(" = ");
			kvSB.append("?");
			// Values are bound as parameters; String.valueOf turns a null value into the text
			// "null".
			bindArgs.add(String.valueOf(entry.getValue()));
			kvSB.append(", ");
		}
		String kvString = kvSB.toString();
		sb.append(kvString.substring(0, kvString.length() - 2));
		if(null != where){
			// The where text is appended straight after the last assignment with no keyword or
			// space, so the caller must supply something like " where id=3".
			sb.append(where);
		}
		
		try {
			sqlDatabase.execSQL(sb.toString(), bindArgs.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新列为给定的表达式
	 * @param tabName 表名
	 * @param values key为列名，value为不加引号写入的表达式
	 * @param where
	 * @return
	 */
	public boolean updateFun(String tabName, Map<String, String> values, String where) {
		this.openOrCreateDB();
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(tabName);
		sb.append(" set ");
		
		StringBuffer kvSB = new StringBuffer();
		for (Entry<String, String> entry : values.entrySet()) {
			kvSB.append(entry.getKey());
			kvSB.append(" = ");
			// Values are written unquoted as SQL expressions: {cnt:"cnt*2"} gives "update T set
			// cnt = cnt*2"; a null value is written as null.
			kvSB.append(String.format("%s", entry.getValue()));
			kvSB.append(", ");
		}
		String kvString = kvSB.toString();
		sb.append(kvString.substring(0, kvString.length() - 2));
		if (null != where) {
			sb.append(where);
		}
		try {
			sqlDatabase.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新列为列+某个数
	 * @param tabName 表名
	 * @param values key为列名，value为要累加的值
	 * @param where
	 * @return
	 */
	public boolean updateColumnNumber(String tabName, Map<String, String> values, String where) {
		this.openOrCreateDB();
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(tabName);
		sb.append(" set ");
		
		StringBuffer kvSB = new StringBuffer();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			kvSB.append(entry.getKey());
			kvSB.append(" = ");
			// The value is appended directly after the column name, so it must carry its own
			// operator: {num:"+1"} gives "num = num+1" and {num:"-3"} gives "num = num-3".
			kvSB.append(entry.getKey() + entry.getValue());
			kvSB.append(", ");
		}
		String kvString = kvSB.toString();
		sb.append(kvString.substring(0, kvString.length() - 2));
		if (null != where) {
			sb.append(where);
		}
		
		try {
			sqlDatabase.execSQL(sb.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public String querySchudeleType(String scheduletype){
		String result = "";
		this.openOrCreateDB();
		Cursor cursor = null;
		try {
			// The argument is placed into the SQL as written, so it must be a valid literal there;
			// any failure leaves the result "".
			String sql = "select * from WorkPlanType where id="+scheduletype;
			cursor = sqlDatabase.rawQuery(sql, null);
			// Only the first matching row's name is returned.
			if(cursor.moveToFirst()){
				result = this.getValue(cursor, "name");
			}
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return result;
	}
	
	public CalType queryFirstType(){
		this.openOrCreateDB();
		CalType calType = new CalType();
		
		Cursor cursor = null;
		try {
			// Takes the lowest id among 0 and those from 7 up: with ids 0 to 9 it returns 0, and
			// without 0 it returns 7. With no rows the CalType is returned with nothing set.
			cursor = sqlDatabase.rawQuery("select * from WorkPlanType where id=0 or id>=7 order by id",null);
			if(cursor.moveToFirst()){
				calType.setId(this.getValue(cursor, "id"));
				calType.setName(this.getValue(cursor, "name"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return calType;
	}
	
	
	public ArrayList<CaItem> queryCalType(String value,String where){
		this.openOrCreateDB();
		// A null value becomes "", which then matches only rows whose id reads as empty through
		// getValue.
		if(value==null) value = "";
		ArrayList<CaItem> calTypes = new ArrayList<CaItem>(1);
		
		Cursor cursor = null;
		try {
			String sql = "";
			if(where == null || "".equals(where)){
				sql = "select * from WorkPlanType";
			}else{
				sql = "select * from WorkPlanType where "+where;
			}
			cursor = sqlDatabase.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				for(int i = 0;i < cursor.getCount();i ++){
					// moveToFirst followed by move(i) leaves the cursor on row i.
					cursor.moveToFirst();
					cursor.move(i);
					
					CaItem caItem = new CaItem();
					
					String id = this.getValue(cursor, "id");
					String name = this.getValue(cursor, "name");
					// Marks as checked the item whose id equals the given value.
					if(value.equals(id)){
						caItem.setChecked(true);
					}
					caItem.setValue(id);
					caItem.setName(name);
					
					calTypes.add(caItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		
		return calTypes;
	}
	
	
	public List<CalInfo> queryCal(String tabName,ArrayList<String> _colNames,String where,String ext,String orderName){
		this.openOrCreateDB();
		
		List<CalInfo> calInfos = new ArrayList<CalInfo>(1);
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		
		StringBuffer colName = new StringBuffer();
		if(_colNames != null && _colNames.size() > 0){
			for(int i = 0;i < _colNames.size();i++){
				colName.append(_colNames.get(i));
				if(i < _colNames.size() - 1){
					colName.append(", ");
				}
			}
			sb.append(colName.toString());
		}else{
			sb.append(" * ");
		}
		sb.append(" from ");
		sb.append(tabName);
		// Unlike query, this method adds the " where " and " order by " keywords itself, so
		// callers pass bare conditions and column names.
		if (where!=null) 
			sb.append(" where "+where);
		if(ext!=null)
			sb.append(" " + ext);
		if(orderName!=null){
		sb.append(" order by ");
		sb.append(orderName);
		}
		Cursor cursor = null;
		try {
			cursor = sqlDatabase.rawQuery(sb.toString(), null);
			if(cursor.moveToFirst()){
				for(int i = 0;i < cursor.getCount();i ++){
					cursor.moveToFirst();
					cursor.move(i);
					
					CalInfo calInfo = new CalInfo();
					String id = this.getValue(cursor, "id");
					// Title and notes are read with the unescape flag; the other fields come back
					// as stored.
					String title = this.getValue(cursor, "title",true);
					String startdate = this.getValue(cursor, "startdate");
					String enddate = this.getValue(cursor, "enddate");
					String createdate = this.getValue(cursor, "createdate");
					String creatorid = this.getValue(cursor, "creatorid");
					String creator = this.getValue(cursor, "creator");
					String notes = this.getValue(cursor, "notes",true);
					String urgentlevel = this.getValue(cursor, "urgentlevel");
					String touser = this.getValue(cursor, "touser");
					String scheduletype = this.getValue(cursor, "scheduletype");
					String alarmtype = this.getValue(cursor, "alarmtype");
					String alarmstart = this.getValue(cursor, "alarmstart");
					String alarmend = this.getValue(cursor, "alarmend");
					String canFinish = this.getValue(cursor, "canFinish");
					String canEdit = this.getValue(cursor, "canEdit");
					String calId = this.getValue(cursor, "calId");
					
					
					calInfo.setId(id);
					calInfo.setTitle(title);
					calInfo.setStartdate(startdate);
					calInfo.setEnddate(enddate);
					calInfo.setCreatedate(createdate);
					calInfo.setCreatorid(creatorid);
					calInfo.setCreator(creator);
					calInfo.setNotes(notes);
					calInfo.setUrgentlevel(urgentlevel);
					calInfo.setTouser(touser);
					calInfo.setScheduletype(scheduletype);
					calInfo.setAlarmtype(alarmtype);
					calInfo.setAlarmstart(alarmstart);
					calInfo.setAlarmend(alarmend);
					calInfo.setCanFinish(canFinish);
					calInfo.setCanEdit(canEdit);
					calInfo.setCalId(calId);
					
					calInfos.add(calInfo);
				}
			}
		} catch (Exception e) {
		}finally{
			// The empty catch means a failure returns whatever rows were already added, possibly
			// none.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return calInfos;
	}
	

	
	private String getValue(Cursor cursor,String name){
		try {
			// A missing column or any read error falls into the catch and yields "".
			String columnValue = cursor.getString(cursor.getColumnIndex(name));
			// Both SQL NULL and the literal text "null" become "".
			if(columnValue == null || "null".equals(columnValue))
				columnValue = "";
			return columnValue;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private String getValue(Cursor cursor,String name,boolean flag){
		try {
			String columnValue = cursor.getString(cursor.getColumnIndex(name));
			if(columnValue == null || "null".equals(columnValue)){
				columnValue = "";
			}else if(flag){
				// Undoes slash escaping: "//" becomes "/", "''" becomes "'", and a slash before [
				// ] % & _ ( ) is removed. For example "50/% off" reads as "50% off".
				columnValue = columnValue.replace("//", "/").replace("''", "'")
						.replace("/[", "[").replace("/]", "]")
						.replace("/%", "%").replace("/&", "&")
						.replace("/_", "_").replace("/(", "(")
						.replace("/)", ")");
			}
			return columnValue;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 复杂查询
	 * @param tabName 表名
	 * @param _colNames 列名
	 * @param where 查询条件
	 * @param ext 扩展
	 * @param orderName 排序列
	 * @return
	 */
	public ArrayList<WorkCenterBean> queryForAddress(
			String tabName, ArrayList<String> _colNames, String where,
			String ext, String orderName) {
		this.openOrCreateDB();

		ArrayList<WorkCenterBean> result = new ArrayList<WorkCenterBean>();
		StringBuffer sb = new StringBuffer();
		sb.append("select ");

		StringBuffer colName = new StringBuffer();
		if (_colNames != null && _colNames.size() > 0) {
			for (int i = 0; i < _colNames.size(); i++) {
				colName.append(_colNames.get(i));
				if (i < _colNames.size() - 1) {
					colName.append(", ");
				}
			}
			sb.append(colName.toString());
		} else {
			sb.append(" * ");
		}
		sb.append(" from ");
		sb.append(tabName);
		// where, ext and orderName are each appended after a single space only, so callers must
		// include keywords such as "where" and "order by".
		if (null != where) {
			sb.append(" ");
			sb.append(where);
		}
		if (null != ext) {
			sb.append(" ");
			sb.append(ext);
		}
		if (null != orderName) {
			sb.append(" ");
			sb.append(orderName);
		}
		Cursor cursor = null;
		try {
			cursor = sqlDatabase.rawQuery(sb.toString(), null);
			WorkCenterBean bean = null;
			while(cursor.moveToNext()){
			    // Reads the columns "Name" and "ID"; NumberUtils.toInt turns an empty or
			    // non-numeric ID into 0.
			    String name = getValue(cursor, "Name");
				String id1 = getValue(cursor, "ID");
				bean = new WorkCenterBean(name, NumberUtils.toInt(id1));
				result.add(bean);
			}
		} catch (Exception e) {
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 复杂查询
	 * @param tabName 表名
	 * @param _colNames 列名
	 * @param where 查询条件
	 * @param ext 扩展
	 * @param orderName 排序列
	 * @return
	 */
	public ArrayList<Map<String,String>> query(String tabName,ArrayList<String> _colNames,String where,String ext,String orderName){
		this.openOrCreateDB();
		
		ArrayList<Map<String,String>> result = new ArrayList<Map<String,String>>();
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		
		StringBuffer colName = new StringBuffer();
		if(_colNames != null && _colNames.size() > 0){
			for(int i = 0;i < _colNames.size();i++){
				colName.append(_colNames.get(i));
				if(i < _colNames.size() - 1){
					colName.append(", ");
				}
			}
			sb.append(colName.toString());
		}else{
			sb.append(" * ");
		}
		sb.append(" from ");
		sb.append(tabName);
		// As in queryForAddress, the SQL keywords are expected inside the caller's strings.
		if (null != where) {
			sb.append(" ");
			sb.append(where);
		}
		if (null != ext) {
			sb.append(" ");
			sb.append(ext);
		}
		if (null != orderName) {
			sb.append(" ");
			sb.append(orderName);
		}
		
		Cursor cursor = null;
		try {
			cursor = sqlDatabase.rawQuery(sb.toString(), null);
			int colLength = cursor.getColumnCount();
			Map<String,String> _map = null;
			// moveToNext starts before the first row, so an empty result skips the loop and
			// returns an empty list.
			while(cursor.moveToNext()){
				_map = new HashMap<String,String>();
				for(int i = 0;i < colLength;i ++){
					// Reads through getString directly, so SQL NULL stays null in the map, unlike
					// the getValue-based methods. Keys are result column names, so a repeated name
					// keeps the last column's value.
					_map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				result.add(_map);
				_map = null;
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * 复杂查询
	 * @param tabName 表名
	 * @param _colNames 列名
	 * @param where 查询条件
	 * @param ext 扩展
	 * @param orderName 排序列
	 * @return
	 */
	public List<PushSetBean> queryPushSet(String tabName,ArrayList<String> _colNames,String where,String ext,String orderName){
		this.openOrCreateDB();
		
		List<PushSetBean> pushSetBeans = new ArrayList<PushSetBean>(1);
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		
		StringBuffer colName = new StringBuffer();
		if(_colNames != null && _colNames.size() > 0){
			for(int i = 0;i < _colNames.size();i++){
				colName.append(_colNames.get(i));
				if(i < _colNames.size() - 1){
					colName.append(", ");
				}
			}
			sb.append(colName.toString());
		}else{
			sb.append(" * ");
		}
		sb.append(" from ");
		sb.append(tabName);
		// Adds the " where " and " order by " keywords itself, as queryCal does.
		if (where!=null) 
			sb.append(" where "+where);
		if(ext!=null)
			sb.append(" " + ext);
		if(orderName!=null){
		sb.append(" order by ");
		sb.append(orderName);
		}
		
		Cursor cursor = null;
		try {
			cursor = sqlDatabase.rawQuery(sb.toString(), null);
			PushSetBean pushSetBean = null;
			while(cursor.moveToNext()){
				pushSetBean = new PushSetBean();
				pushSetBean.setFlowId(getValue(cursor, "id"));
				pushSetBean.setName(getValue(cursor, "name"));
				pushSetBean.setParentId(getValue(cursor, "parent"));
				// Every bean built here is marked as pushed.
				pushSetBean.setPushed(true);
				// A row is a leaf unless isParent reads "1"; a missing column gives "" and
				// therefore a leaf.
				pushSetBean.setLeaf(!"1".equals(getValue(cursor, "isParent")));//1是父节点0是子节点
				pushSetBeans.add(pushSetBean);
				pushSetBean = null;
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return pushSetBeans;
	}
	
	/**
	 * 按SQL语句查询
	 * @param sql 查询语句
	 * @return
	 */
	public ArrayList<Map<String,String>> queryBySql(String sql){
		this.openOrCreateDB();
		
		ArrayList<Map<String,String>> result = new ArrayList<Map<String,String>>();
		
		Cursor cursor = null;
		try {
			// Runs the caller's SQL unchanged; errors are printed and any rows collected before
			// them are returned.
			cursor = sqlDatabase.rawQuery(sql.toString(), null);
			int colLength = cursor.getColumnCount();
			Map<String,String> _map = null;
			while(cursor.moveToNext()){
				_map = new HashMap<String,String>();
				for(int i = 0;i < colLength;i ++){
					_map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				result.add(_map);
				_map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * 清空整张表的数据
	 * @param tabName 表名
	 */
	public boolean delteTable(String tabName) {
		this.openOrCreateDB();
		// Removes every row but keeps the table and its schema.
		String sql = "delete from " + tabName;
		try {
			sqlDatabase.execSQL(sql);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 删除表，并将对应的_temp表重命名为该表
	 * @param tabName 表名
	 */
	public boolean dropTableAndRename(String tabName){
		this.openOrCreateDB();
		try {
			// The table is dropped before tabName_temp is renamed, so if the rename fails, false
			// is returned after the original table is already gone.
			sqlDatabase.execSQL("DROP TABLE IF EXISTS " + tabName);
			sqlDatabase.execSQL("ALTER TABLE " + tabName + "_temp  RENAME TO " + tabName);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 修改表名
	 * @param old_name
	 * @param new_name
	 * @return
	 */
	public boolean reName(String old_name,String new_name){
		this.openOrCreateDB();
		try {
			// The finally block marks the transaction successful and ends it, so a failed rename
			// is only printed and the method still returns true.
			sqlDatabase.beginTransactionNonExclusive();
			sqlDatabase.execSQL("ALTER TABLE " + old_name + "  RENAME TO " + new_name);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlDatabase.setTransactionSuccessful();
			sqlDatabase.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * 更新列为某个值
	 * @param tabName 表名
	 * @param values key为列名，value为要设置的值
	 * @param where
	 * @return
	 */
	public boolean updateColumnNumber2(String tabName, Map<String, String> values, String where) {
		this.openOrCreateDB();
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(tabName);
		sb.append(" set ");
		
		StringBuffer kvSB = new StringBuffer();
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		// Builds the same parameterized statement as update; the where text must likewise begin
		// with its own leading space and keyword.
		for (Entry<String, String> entry : values.entrySet()) {
			kvSB.append(entry.getKey());
			kvSB.append(" = ");
			kvSB.append("?");
			bindArgs.add(String.valueOf(entry.getValue()));
			kvSB.append(", ");
		}
		String kvString = kvSB.toString();
		sb.append(kvString.substring(0, kvString.length() - 2));
		if (null != where) {
			sb.append(where);
		}
		
		try {
			sqlDatabase.execSQL(sb.toString(), bindArgs.toArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
