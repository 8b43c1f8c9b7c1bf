/*
 * Gives the SDK one shared writable handle on the helper's database, used to store and query order
 * records, per-order temperature samples and temperature profiles. A record is identified
 * everywhere by operate plus device id (mmc_id) plus order number (express_id); the model's
 * getters map onto columns under different names, such as getRecord_id to express_id,
 * getDevices_id to mmc_id and getOrder_id to server_id. Callers obtain the manager from
 * getInstance, add a record, then patch its server id, commit state or order number. Temperatures
 * are saved in batches and read back by time window. After close, the next getInstance call opens
 * a fresh connection.
 */
package com.galnenor.iot.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleProfile;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseManager {
    /**
     * Static so that every manager instance and getInstance's open check share a single
     * connection.
     */
    private static SQLiteDatabase database;
    private static DatabaseManager instance;
    private final String tag = "DBManager";

    private DatabaseManager(Context context) {
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        try {
            database = databaseHelper.getWritableDatabase();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the instance when none exists or when the shared connection has been closed,
     * checking twice so that concurrent callers create it only once. A null context skips creation
     * and returns whatever instance already exists, which may be null.
     */
    public static DatabaseManager getInstance(Context context) {
        if (context != null) {
            if (instance == null || !database.isOpen()) {
                synchronized (DatabaseManager.class) {
                    if (instance == null || !database.isOpen()) {
                        instance = new DatabaseManager(context.getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Both bounds are inclusive. The aggregate query always yields one row, but min and max are
     * NULL when no sample matches, and that case returns null instead of {0, 0}.
     */
    public float[] getTemperatureRange(String device_id, String order_id, long start_time, long end_time) {
        Cursor cursor = database.rawQuery("select min(temperature), max(temperature) from temperature where " +
                "mmc_id=? and express_id=? and time>=? and time<=?", new String[]{device_id, order_id, String.valueOf(start_time), String.valueOf(end_time)});
        if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)) {
            float[] minMax = new float[2];
            minMax[0] = cursor.getFloat(0);
            minMax[1] = cursor.getFloat(1);
            cursor.close();
            return minMax;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Copies the order's server-side id into server_id on the matching record; the log line is
     * written only if some row changed.
     */
    public synchronized void updateServerId(ModuleOrder order) {
        ContentValues values = new ContentValues();
        values.put("server_id", order.getOrder_id());
        // 当前的操作状态、发送的快递单号
        String whereClause = "operate=? and express_id=? and mmc_id=?";
        String[] args = {String.valueOf(order.getOperate()),  order.getRecord_id() ,order.getDevices_id()};
        // 返回修改的条数
        if (database.update("record", values, whereClause, args) > 0) {
            Log.i(tag, "updateServerId: ");
        }
    }

    /**
     * Maps one record row back into a ModuleOrder. Several fields are renamed on the way:
     * receiver_name becomes client_id, client_id becomes sdk_client_id, and receiver_contacts
     * becomes contact_id. Any exception while reading returns null, so callers must handle a null
     * order.
     */
    private ModuleOrder buildOrder(Cursor cursor) {
        try {
            ModuleOrder order = new ModuleOrder();
            order.setOrder_id(cursor.getString(cursor.getColumnIndex("server_id")));
            order.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
            order.setStart_time(new Date(cursor.getLong(cursor.getColumnIndex("start_time"))));
            order.setEnd_time(new Date(cursor.getLong(cursor.getColumnIndex("end_time"))));
            order.setRecord_id(cursor.getString(cursor.getColumnIndex("express_id")));
            order.setDevices_id(cursor.getString(cursor.getColumnIndex("mmc_id")));
            // out_of_temp is stored inverted: 0 means abnormal, and the column default of 1 means
            // normal, matching what addOrderRecord writes.
            order.setIs_abnormal(cursor.getInt(cursor.getColumnIndex("out_of_temp")) == 0);
            order.setDataSize(cursor.getInt(cursor.getColumnIndex("record_size")));
            order.setCommit_state(cursor.getInt(cursor.getColumnIndex("commit_state")));
            order.setConn_temp(cursor.getFloat(cursor.getColumnIndex("temp_on_connect")));
            order.setGood_type(cursor.getString(cursor.getColumnIndex("goods_name")));
            order.setUser_token(cursor.getString(cursor.getColumnIndex("client_token")));
            order.setSdk_client_id(cursor.getString(cursor.getColumnIndex("client_id")));
            order.setClient_id(cursor.getString(cursor.getColumnIndex("receiver_name")));
            order.setCompany_address(cursor.getString(cursor.getColumnIndex("receiver_address")));
            order.setContact_id(cursor.getString(cursor.getColumnIndex("receiver_contacts")));
            order.setContact_number(cursor.getString(cursor.getColumnIndex("receiver_phone")));
            order.setRecord_interval(cursor.getFloat(cursor.getColumnIndex("record_interval")));
            order.setReset_start_times(cursor.getInt(cursor.getColumnIndex("reset_start_times")));
            String model_num = cursor.getString(cursor.getColumnIndex("device_type"));
            if (TextUtils.isEmpty(model_num) ||model_num.contains("DA")){
                //设备类型为空或含 DA 时写入 MOT-U201
                model_num = "MOT-U201";
            }
            order.setModel_num(model_num);
            order.setVersion(cursor.getInt(cursor.getColumnIndex("profile_version")));
            order.setHigh_temp(cursor.getFloat(cursor.getColumnIndex("safe_temp_high")));
            order.setLow_temp(cursor.getFloat(cursor.getColumnIndex("safe_temp_low")));
            if (order.getVersion() == 1) {
                // Profile content is read only for profile version 1, which mirrors the condition
                // under which addOrderRecord stores it.
                order.setContent(cursor.getString(cursor.getColumnIndex("profile_content")));
            }
            order.setSoftware_ver(cursor.getString(cursor.getColumnIndex("software_ware")));
            order.setDelayed(cursor.getInt(cursor.getColumnIndex("record_delayed")));
            order.getOperate();

            order.setBattery_level(cursor.getInt(cursor.getColumnIndex("send_battery_level")));
            // Negative stored battery levels are reported as 0.
            if (order.getBattery_level() < 0) {
                order.setBattery_level(0);
            }
            order.setSend_coordinate(cursor.getString(cursor.getColumnIndex("send_location")));
            order.setReceive_coordinate(cursor.getString(cursor.getColumnIndex("receive_location")));
            return order;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires a non-null start time, otherwise the call throws. commit_time is stamped only when
     * the new state is 1, so other states keep any earlier commit time. The logged value is the
     * number of rows updated, not a row id.
     */
    public synchronized void updateRecordState(ModuleOrder order) {
        ContentValues values = new ContentValues();
        values.put("commit_state", order.getCommit_state());
        values.put("reset_start_times", order.getReset_start_times());
        values.put("start_time", order.getStart_time().getTime());
        values.put("server_id", order.getOrder_id());
        applyCommitTime(order.getCommit_state(), values);
        String whereClause = "operate=? and express_id=? and mmc_id=?";
        String[] args = {String.valueOf(order.getOperate()), order.getRecord_id(), order.getDevices_id()};
        long rowId = database.update("record", values, whereClause, args);
        Log.i(tag, "updateRecordState: rowId= " + rowId);
    }

    /**
     * Returns one {profile_id, profile_type} object per profile row, with profile_type taken from
     * delivery_of_goods. No rows give an empty array; a null cursor or any exception gives null.
     */
    public synchronized JSONArray queryProfilesJson() {
        JSONArray profileJsons = null;
        try {
            profileJsons = new JSONArray();
            Cursor cursor = database.query("profile", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("profile_id", cursor.getInt(cursor.getColumnIndex("profile_id")));
                    jsonObject.put("profile_type", cursor.getString(cursor.getColumnIndex("delivery_of_goods")));
                    profileJsons.put(jsonObject);
                }
                cursor.close();
                return profileJsons;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty or null ids drop their filter, so only the first matching row is returned. For
     * example, findOrder(2, "A1", "") queries "where (operate = ? and mmc_id = ?)" with ["2",
     * "A1"] and returns the first such record. If the row cannot be mapped, the result is null.
     */
    public ModuleOrder findOrder(int operate, String device_id, String order_id) {
        String sql = "select * from record where (operate = ?";
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(operate));
        if (!TextUtils.isEmpty(device_id)) {
            sql += " and mmc_id = ?";
            args.add(device_id);
        }
        if (!TextUtils.isEmpty(order_id)) {
            sql += " and express_id = ?";
            args.add(order_id);
        }
        sql += ")";
        String[] arr = new String[args.size()];
        args.toArray(arr);
        Cursor cursor = database.rawQuery(sql, arr);
        if (cursor.moveToFirst()) {
            ModuleOrder order = buildOrder(cursor);
            cursor.close();
            return order;
        } else {
            cursor.close();
            return null;
        }
    }


    /**
     * The order number is stripped of whitespace exactly as saveTemperatures stores it; otherwise
     * the lookup would miss. Times are inclusive and results come in sample-index order. No match
     * gives an empty list, never null.
     */
    public ArrayList<ModuleTemperature> findTemperatures(String device_id, String orderNum, long start_time, long end_time) {
        ArrayList<ModuleTemperature> temperatures = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from temperature where( mmc_id = ? and " +
                "express_id = ? and time between ? and ? ) order by index_ ASC", new String[]{device_id, ConvertUtils.removeWhitespace(orderNum),
                String.valueOf(start_time), String.valueOf(end_time)});
        ModuleTemperature temperature;
        while (cursor.moveToNext()) {
            temperature = new ModuleTemperature();
            temperature.setDevices_id(cursor.getString(cursor.getColumnIndex("mmc_id")));
            temperature.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            temperature.setTemperature(cursor.getFloat(cursor.getColumnIndex("temperature")));
            temperature.setSeq_no(cursor.getInt(cursor.getColumnIndex("index_")));
            temperatures.add(temperature);
        }
        cursor.close();
        return temperatures;
    }

    /**
     * Writes all samples in one transaction through a single compiled statement, cleared and
     * rebound per sample. Samples with an already stored index for the same device and order
     * replace the old row. If any insert throws, the transaction is not marked successful and
     * everything is rolled back, yet the returned count still includes the rows counted before the
     * failure. A null or empty list returns 0 without touching the database.
     */
    public synchronized long saveTemperatures(List<ModuleTemperature> temperatures, String device_id, String express_id) {
        long tempCount = 0;
        if (temperatures != null && temperatures.size() != 0) {
            express_id = ConvertUtils.removeWhitespace(express_id);
            database.beginTransaction();
            SQLiteStatement statement = database.compileStatement("insert or replace into temperature(mmc_id,express_id,time,temperature,index_) values(?,?,?,?,?)");
            try {
                long rowID;
                for (ModuleTemperature temp : temperatures) {
                    statement.clearBindings();
                    statement.bindString(1, device_id);
                    statement.bindString(2, express_id);
                    statement.bindLong(3, temp.getTime());
                    statement.bindDouble(4, temp.getTemperature());
                    statement.bindLong(5, temp.getSeq_no());
                    rowID = statement.executeInsert();
                    if (rowID >= 0) {
                        tempCount++;
                    } else {
                        Log.i(tag, "rowID:" + rowID + "   " + "DBHelper.INDEX:" + temp.getSeq_no());
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
        return tempCount;
    }

    /**
     * Returns true only when operate is 2 and a record was deleted; in that case all temperature
     * samples of that device and order are removed too. An operate-1 delete can succeed and still
     * return false.
     */
    public synchronized boolean deleteRecord(String orderNum, String device_id, int operate) {
        boolean result = false;
        boolean deleted = database.delete("record", "express_id = ? and mmc_id = ? AND operate = ?", new String[]{orderNum, device_id, "" + operate}) > 0;
        if (deleted && operate == 2) {
            int tempCount = database.delete("temperature", "express_id = ? and mmc_id = ? ", new String[]{orderNum, device_id});
            Log.i(tag, "deleteRecord: tempCount= " + tempCount);
            result = true;
        }
        return result;
    }


    /**
     * Operate 1 stores send-side fields and operate 2 stores receive-side fields; any other value
     * returns -1 without writing, as does a null order. The battery level goes to the send or
     * receive column depending on operate. Because of the unique index, an existing row with the
     * same operate, device and order number is deleted and rewritten, so columns not set here
     * revert to their defaults or null. A thrown exception, such as from a null start or end time,
     * returns -2.
     */
    public synchronized long addOrderRecord(ModuleOrder order) {
        long rowID = -1;
        if (order == null) {
            return rowID;
        }
        int operate = order.getOperate();
        ContentValues values = new ContentValues();
        try {
            if (operate == 1) {
                values.put("send_battery_level", order.getBattery_level());
                values.put("send_location", order.getSend_coordinate());
            } else if (operate == 2) {
                values.put("end_time", order.getEnd_time().getTime());
                values.put("receive_location", order.getReceive_coordinate());
                values.put("out_of_temp", order.is_abnormal() ? 0 : 1);
                values.put("record_size", order.getDataSize());
                values.put("receive_battery_level", order.getBattery_level());
            } else {
                Log.e(tag, "addOrderRecord: wrong operate= " + operate);
                return rowID;
            }
            values.put("server_id", order.getOrder_id());
            values.put("start_time", order.getStart_time().getTime());
            values.put("operate", operate);
            values.put("express_id", order.getRecord_id());
            values.put("mmc_id", order.getDevices_id());
            values.put("profile_version", order.getVersion());
            values.put("safe_temp_low", order.getLow_temp());
            values.put("safe_temp_high", order.getHigh_temp());
            // Content is kept only for version 1 profiles, the same rule buildOrder applies when
            // reading.
            if (order.getVersion() == 1) {
                values.put("profile_content", order.getContent());
            }
            values.put("client_token", order.getUser_token());
            values.put("commit_state", order.getCommit_state());
            values.put("temp_on_connect", order.getConn_temp());
            values.put("client_id", order.getSdk_client_id());
            values.put("goods_name", order.getGood_type());
            values.put("record_delayed", order.getDelayed());
            values.put("record_interval", order.getRecord_interval());
            values.put("device_type",order.getModel_num());
            values.put("software_ware",order.getSoftware_ver());
            values.put("receiver_name",order.getClient_id());
            values.put("receiver_address",order.getCompany_address());
            values.put("receiver_contacts",order.getContact_id());
            values.put("receiver_phone",order.getContact_number());

            rowID = database.insertWithOnConflict("record", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            rowID = -2;
        }
        return rowID;
    }

    /**
     * Truncates the order's new number to at most 99 characters, also changing the passed order: a
     * 120-character id keeps its first 99. It then renames the record found under oldRecordId.
     * Only the record table changes; temperature rows keep the old express_id.
     */
    public void updateOrderNumber(ModuleOrder order,String oldRecordId) {
        ContentValues values = new ContentValues();
        order.setRecord_id(order.getRecord_id().substring(0, Math.min(99, order.getRecord_id().length())));
        values.put("express_id", order.getRecord_id());
        String whereClause = "operate=? and express_id=? and mmc_id=?";
        String[] args = {String.valueOf(order.getOperate()), oldRecordId, order.getDevices_id()};
        int rows = database.update("record", values, whereClause, args);
        Log.i(tag, "updateOrderNumber: rows= " + rows);
    }

    /**
     * Only state 1 sets commit_time, using the current wall-clock time in milliseconds.
     */
    private void applyCommitTime(int commit_state, ContentValues values) {
        if (commit_state == 1) {
            values.put("commit_time", System.currentTimeMillis());
        }
    }

    /**
     * Closes the shared connection for every holder of the manager; getInstance then sees it
     * closed and builds a new one.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Inserts or fully replaces the profile with the same profile_id. Returns the row id, or -1 if
     * the insert fails.
     */
    public synchronized long saveProfile(ModuleProfile profile) {
        ContentValues values = new ContentValues();
        values.put("profile_id", profile.getProfile_id());
        values.put("delivery_of_goods", profile.getDelivery_of_goods());
        values.put("low_temperature", profile.getLow_temperature());
        values.put("high_temperature", profile.getHigh_temperature());
        values.put("delayed", profile.getDelayed());
        values.put("record_interval", profile.getRecord_interval());
        values.put("profile_content",profile.getContent());
        values.put("profile_version",profile.getVersion());
        return database.insertWithOnConflict("profile", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no profile has that id. The returned object does not have its profile_id
     * set, so callers must keep the id they asked for.
     */
    public synchronized ModuleProfile findProfile(int profile_id) {
        Cursor cursor = database.query("profile", null, "profile_id = ?", new String[]{profile_id + ""}, null, null, null);
        ModuleProfile profile;
        if (cursor != null && cursor.moveToFirst()) {
            profile = new ModuleProfile();
            profile.setVersion(cursor.getInt(cursor.getColumnIndex("profile_version")));
            profile.setDelayed(cursor.getInt(cursor.getColumnIndex("delayed")));
            profile.setContent(cursor.getString(cursor.getColumnIndex("profile_content")));
            profile.setDelivery_of_goods(cursor.getString(cursor.getColumnIndex("delivery_of_goods")));
            profile.setHigh_temperature(cursor.getFloat(cursor.getColumnIndex("high_temperature")));
            profile.setLow_temperature(cursor.getFloat(cursor.getColumnIndex("low_temperature")));
            profile.setRecord_interval(cursor.getFloat(cursor.getColumnIndex("record_interval")));
            cursor.close();
        } else {
            profile = null;
        }
        return profile;

    }
}
