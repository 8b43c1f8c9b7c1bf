/*
 * Creates and versions the SDK's SQLite file at schema version 2, with four tables: order records,
 * devices, temperature samples and temperature profiles. onCreate builds every table and index,
 * then seeds profile 1 with default thresholds. Upgrading only re-seeds that default profile, and
 * only when coming from version 1. Downgrading just stamps the new version number without touching
 * the schema.
 */
package com.galnenor.iot.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // Version 2 is what triggers onUpgrade or onDowngrade on files created under another
        // number.
        super(context, "acmesense_iot_sdk.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table record (operate integer(1) not null," +
                "start_time bigint not null,end_time bigint," +
                "express_id varchar(24),mmc_id varchar(18)," +
                "out_of_temp integer(1) DEFAULT 1," +
                "safe_temp_high float,safe_temp_low float,profile_version int DEFAULT 0,reset_start_times int DEFAULT 0," +
                "profile_content varchar,record_size int,server_id varchar(18),commit_state integer(1) not null,temp_on_connect float," +
                "send_battery_level int,receive_battery_level int,send_location varchar(150),receive_location varchar(150)," +
                "client_id varchar(50),client_token nvarchar,commit_time bigint,goods_name varchar(50),receiver_name nvarchar,receiver_address nvarchar," +
                "receiver_contacts nvarchar(30),receiver_phone varchar(30),device_type varchar(30),software_ware varchar(10),record_interval float," +
                "record_delayed int)");
        // One record row per (operate, device, order number); DatabaseManager's insert-or-replace
        // relies on this index to overwrite rather than duplicate.
        sqLiteDatabase.execSQL("create unique index u_record_index on record(operate,mmc_id,express_id)");
        sqLiteDatabase.execSQL("create table device (mmc_id varchar(18) PRIMARY KEY ,device_id int,create_time char(30),update_time char(30),users_id int,user varchar)");
        sqLiteDatabase.execSQL("create table temperature (mmc_id varchar(18),express_id varchar(50),time bigint,temperature float,index_ int)");
        // Lets the same sample index of one device and order be replaced instead of stored twice.
        sqLiteDatabase.execSQL("create unique index u_temp_index on temperature(mmc_id,express_id,index_)");
        sqLiteDatabase.execSQL("create table profile (profile_id int(3) PRIMARY KEY," +
                "delivery_of_goods varchar,low_temperature float,high_temperature float,delayed float," +
                "profile_version int DEFAULT 0,profile_content varchar,record_interval float)");
        insertDefaultProfile(sqLiteDatabase);
        // These calls read the version the file reports during creation, so onUpgrade only
        // re-seeds the profile if that value is 1; onDowngrade stamps version 2.
        onUpgrade(sqLiteDatabase, sqLiteDatabase.getVersion(), 2);
        onDowngrade(sqLiteDatabase, sqLiteDatabase.getVersion(), 2);
    }


    /**
     * Writes profile 1 with a 0–30 degree range, no delay and an interval of 5, replacing any
     * existing profile 1.
     */
    private void insertDefaultProfile(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put("profile_id",1);
        values.put("delayed",0);
        values.put("low_temperature",0.0f);
        values.put("high_temperature",30.0f);
        values.put("delivery_of_goods", "示例sdk-default");
        values.put("record_interval",5);
        values.put("profile_version",0);
        sqLiteDatabase.insertWithOnConflict("profile", null, values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 1){
            insertDefaultProfile(sqLiteDatabase);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Accepts any downgrade by rewriting the stored version and keeping the existing tables
        // and data, where the base class would otherwise refuse.
        sqLiteDatabase.setVersion(newVersion);
    }

}
