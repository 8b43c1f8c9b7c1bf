/*
 * Persists report messages in an SQLite table through MessageDBHelper, encrypting each body with
 * AES on insert and decrypting it on read. start opens the writable database and marks the store
 * initialized and ready for IO, which the cache workers wait for before writing; stop closes the
 * database and clears both flags. Reads return parsed JSON maps keyed by row id, assign an
 * upload_id to rows that lack one, and delete rows that fail to decrypt or parse. Each write runs
 * in a transaction, and failures are caught and logged or printed rather than thrown.
 */
package com.lorsalin.upload.storage.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lorsalin.upload.storage.cache.IMessageCache;
import com.lorsalin.upload.utils.AESUtils;
import com.lorsalin.upload.utils.LogUtil;
import com.lorsalin.upload.utils.UploadIncrementId;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultMessageLocalStorager implements IMessageLocalStorager {

    private static final String TAG = "DefaultMessageLocalStorager";
    /**
     * 数据库文件最大10M
     */
    private static final long MAX_DB_LENGTH = 10 * 1024 * 1024;
    /**
     * AES秘钥
     */
    private static final String AES_KEY = AESUtils.encoderKey("YOUR_AES_KEY");

    /**
     * Set only after start finishes without an exception; the cache workers read it through
     * isInitialize.
     */
    private boolean initialized;
    private boolean ioState;

    private MessageDBHelper messageDBHelper;
    private SQLiteDatabase database;
    private IMessageCache messageCache;

    private Context context;

    @Override
    public void start(){
        try {
            // The database is opened once; a second start reuses it and only rechecks the file
            // size.
            if(database == null){
                database = messageDBHelper.getWritableDatabase();
                ioState = true;
            }
            // An exception from getWritableDatabase skips both this check and the setting of
            // initialized, so the store keeps reporting itself as not initialized.
            checkDBLength();
            initialized = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void checkDBLength(){
        File databasePath = context.getDatabasePath(MessageDBHelper.DB_NAME);
        long length = databasePath.length();
        // Once the file reaches the limit, the configured cache is stopped, so cache no longer
        // queues new messages.
        if(length >= MAX_DB_LENGTH){
            if(messageCache != null){
                messageCache.stop();
            }
        }
    }

    @Override
    public void stop(){
        // Stopping the cache first flushes its pending batches while the database is still open;
        // the reference is then cleared so later size checks skip it.
        if(messageCache != null){
            messageCache.stop();
            messageCache = null;
        }
        if(messageDBHelper != null){
            messageDBHelper.close();
            database = null;
        }
        initialized = false;
        ioState = false;
    }

    public DefaultMessageLocalStorager(Context context){
        this.context = context;
        this.messageDBHelper = new MessageDBHelper(context);
    }

    @Override
    public void storeMsgList(List<String> msgList) {
        // All inserts share one transaction: if any encryption or insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        try{
            database.beginTransaction();
            LogUtil.i(TAG, "storeMsgList ," + msgList.size());
            for (String msgBody : msgList){
                ContentValues values = new ContentValues();
                values.put(MessageDBHelper.FIELD_NAME, AESUtils.encrypt(AES_KEY, msgBody));
                database.insert(MessageDBHelper.TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            recordException(e);
        }finally {
            try{
                database.endTransaction();
            }catch (Exception e){
                recordException(e);
            }
        }
    }

    private void recordException(Exception e){
        LogUtil.exception(e);
    }

    @Override
    public boolean isInitialize() {
        return initialized;
    }

    @Override
    public boolean isIoState() {
        return ioState;
    }

    @Override
    public IMessageLocalStorager configMessageCache(IMessageCache messageCache) {
        this.messageCache = messageCache;
        return this;
    }

    @Override
    public Map<Integer, Map<String, String>> getStoredMsgList(int limit) {
        // The initial map capacity is the limit, except that limits above 128 start from capacity
        // 0. For example, limit 50 gives 50 and limit 200 gives 0, and the map grows as needed.
        Map<Integer, Map<String, String>> data4Upload = new HashMap<>(limit > 128 ? 0 : limit);
        Cursor cursor = null;
        try{
            database.beginTransaction();
            cursor = database.query(MessageDBHelper.TABLE_NAME,
                    new String[]{MessageDBHelper.FIELD_ID, MessageDBHelper.FIELD_NAME},
                    null, null, null, null, null, "0," + limit);
            while (cursor.moveToNext()){
                int id = cursor.getInt(0);
                String msg = cursor.getString(1);
                msg = AESUtils.decrypt(AES_KEY, msg);
                // A row whose body cannot be decrypted is deleted in a nested transaction and left
                // out of the result.
                if(msg == null){
                    /**
                     * 无效数据直接从数据库删除
                     */
                    deleteSingleMessage(id);
                    continue;
                }
                Map<String, String> body = null;
                try{
                    body = JSONObject.toJavaObject(JSONObject.parseObject(msg), Map.class);
                }catch (JSONException e){
                    LogUtil.e(TAG, "json parse fail: " + msg);
                    deleteSingleMessage(id);
                    continue;
                }
                /**
                 * 发现上传ID为空的情况下，在代表第一次被上一层读取的情况
                 * 给该条消息标上唯一的一个ID，并且更新数据库中消息的数据
                 */
                String uploadId = body.get("upload_id");
                // The new upload_id is written back into the encrypted row, so a later read of the
                // same row returns the same id.
                if(TextUtils.isEmpty(uploadId)){
                    uploadId = UploadIncrementId.getInstance().getNextId();
                    body.put("upload_id", uploadId);
                    ContentValues values = new ContentValues();
                    values.put(MessageDBHelper.FIELD_NAME, AESUtils.encrypt(AES_KEY, JSON.toJSONString(body)));
                    database.update(MessageDBHelper.TABLE_NAME, values,
                            "message_id = ?", new String[]{String.valueOf(id)});
                }
                if(body != null){
                    data4Upload.put(id, body);
                }
            }
            // Marking the outer transaction successful commits the upload_id updates and the
            // nested deletes together.
            database.setTransactionSuccessful();
        }catch (Exception e){
            recordException(e);
        }finally {
            if(cursor != null){cursor.close();}
            try{
                database.endTransaction();
            }catch (Exception e){
                recordException(e);
            }
        }
        return data4Upload;
    }

    @Override
    public void deleteUploadSuccessMsg(String msgBody) {
        try{
            database.beginTransaction();
            // Rows are matched by ciphertext, so a row is deleted only if encrypting msgBody now
            // gives exactly the stored value.
            database.delete(MessageDBHelper.TABLE_NAME,
                    MessageDBHelper.FIELD_NAME + " = ?",
                    new String[]{AESUtils.encrypt(AES_KEY, msgBody)});
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.endTransaction();
            }catch (Exception e){
                recordException(e);
            }
        }
    }

    @Override
    public void deleteUploadSuccessMsg(List<Integer> successIds) {
        try{
            database.beginTransaction();
            // Each id is deleted by its own statement inside one transaction; an id that is not in
            // the table deletes nothing.
            for(int i=0; i<successIds.size(); i++){
                database.delete(MessageDBHelper.TABLE_NAME,
                        MessageDBHelper.FIELD_ID + " = ?",
                        new String[]{String.valueOf(successIds.get(i))});
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.endTransaction();
            }catch (Exception e){
                recordException(e);
            }
        }
    }

    private void deleteSingleMessage(int id){
        try{
            database.beginTransaction();
            database.delete(MessageDBHelper.TABLE_NAME,
                    MessageDBHelper.FIELD_ID + " = ?",
                    new String[]{String.valueOf(id)});
            database.setTransactionSuccessful();
        }catch (Exception e){
            recordException(e);
        }finally {
            try{
                database.endTransaction();
            }catch (Exception e){
                recordException(e);
            }
        }
    }

}
