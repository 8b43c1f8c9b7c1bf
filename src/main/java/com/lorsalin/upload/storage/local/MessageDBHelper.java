/*
 * Opens the hmonitor.db SQLite database at version 1 and creates its single message table on first
 * use. The table has an autoincrementing integer key and a text column, which
 * DefaultMessageLocalStorager fills with encrypted message bodies.
 */
package com.lorsalin.upload.storage.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsalin.upload.utils.LogUtil;

public class MessageDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public static final String DB_NAME = "hmonitor.db";

    public static final String TABLE_NAME = "app_msg";

    public static final String FIELD_ID = "message_id";

    public static final String FIELD_NAME = "message_body";

    public MessageDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // Builds the statement: create table if not exists app_msg (message_id integer primary key
        // autoincrement, message_body text).
        sql.append("create table if not exists ").append(TABLE_NAME).append(" ")
                .append("(").append(FIELD_ID).append(" ").append("integer primary key autoincrement").append(", ")
                .append(FIELD_NAME).append(" ").append("text")
                .append(")");
        LogUtil.d("MessageDBHelper", "sql: " + sql.toString());
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
