/*
 * Uploads one stored recording order per intent as a chain of asynchronous requests: create the
 * order if it has no server id, upload its temperature readings in batches, then send the order's
 * final update. Each reply reaches onResponse, which reads its tag to pick the next step. A chain
 * finishes when a result broadcast or an error counts down commitDone, and onHandleIntent blocks
 * its worker thread on that latch, so intents are handled one after another.
 */
package com.galnenor.iot.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.network.RequestErrorListener;
import com.galnenor.iot.sdk.network.VolleyRequestUtil;
import com.galnenor.iot.sdk.util.DelayedThreadPool;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitService extends IntentService implements Response.Listener<JSONObject>, RequestErrorListener {
    private final String TAG = CommitService.class.getSimpleName();
    /**
     * Readings loaded for the current order; batches are index ranges into this list, so it must
     * stay unchanged until the last batch is sent.
     */
    private ArrayList<ModuleTemperature> temperatures;
    /**
     * batchCount is the number of 5000-record batches, batchIndex the next one to send, retryCount
     * the failures so far; retryCount resets only per intent and on giving up, so failures add up
     * across batches and the order update.
     */
    private int batchCount,batchIndex,retryCount;
    private SimpleDateFormat dateFormat;
    private DelayedThreadPool executor;
    private ModuleOrder currentOrder;
    /**
     * Created per intent and counted down to release onHandleIntent; volatile because it is
     * replaced on the worker thread and read from callbacks.
     */
    private volatile CountDownLatch commitDone;
    private VolleyRequestUtil requestUtil;

    public CommitService() {
        super(CommitService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        executor = new DelayedThreadPool();
        RequestQueue queue = Volley.newRequestQueue(this);
        requestUtil = VolleyRequestUtil.getInstance(this, queue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // Each intent gets a zero retry count, its order from the order extra and a new latch
            // before the chain starts, since the callbacks count down whichever latch is current.
            retryCount = 0;
            currentOrder = intent.getParcelableExtra("order");
            commitDone = new CountDownLatch(1);
            dispatchCommit();
            try {
                // Blocks the worker until the chain ends; returning earlier would let the next
                // intent overwrite currentOrder and the batch fields while replies for this one
                // are still due.
                commitDone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            sendResultBroadcast(false, MmcErrCode.MmcErrCodeCommon, null);
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Loads the order's readings for its device, record and time window on the executor, then goes
     * straight to the order update when there are none, or starts batch 0.
     */
    private void queryAndUpload(final ModuleOrder order) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                temperatures = DatabaseManager.getInstance(CommitService.this).findTemperatures(order.getDevices_id(), order.getRecord_id(), order.getStart_time().getTime(), order.getEnd_time().getTime());
                if (temperatures.isEmpty()) {
                    commitOrderUpdate(order);
                } else {
                    // temperatures are uploaded in batches of 5000 records
                    batchIndex = 0;
                    batchCount = 1;
                    // batchCount is the ceiling of size/5000: 12001 readings give 2 plus 1 for the
                    // remainder, so 3 batches; 5000 or fewer give 1.
                    if (temperatures.size() > 5000) {
                        batchCount = temperatures.size() / 5000;
                        if (temperatures.size() % 5000 > 0) {
                            batchCount++;
                        }
                    }
                    uploadTemperatureBatch(order, batchIndex);
                }
            }
        });
    }

    /**
     * Sends the final order update with tag 33: takes lowest and highest temperature from the
     * stored range when one exists, sets status 2, and replaces the times with shifted, formatted
     * strings and is_abnormal with 1 or 0.
     */
    private void commitOrderUpdate(ModuleOrder order) {
        try {
            float[] tempRange = DatabaseManager.getInstance(this).getTemperatureRange(order.getDevices_id(), order.getRecord_id(), order.getStart_time().getTime(), order.getEnd_time().getTime());
            if (tempRange != null) {
                order.setLowest_temp(tempRange[0]);
                order.setHighest_temp(tempRange[1]);
            }
            order.setStatus(2);
            JSONObject jsonObject = new JSONObject(JSON.toJSONString(order));
            jsonObject.put("start_time", dateFormat.format(order.getStart_time().getTime() - ConvertUtils.getTimeZoneOffset()));
            jsonObject.put("is_abnormal", order.is_abnormal() ? 1 : 0);
            jsonObject.put("end_time", dateFormat.format(order.getEnd_time().getTime() - ConvertUtils.getTimeZoneOffset()));
            jsonObject.put("OS", 2);
            requestUtil.sendRequest("/iot/open/update/order/", "33", order.getUser_token(), jsonObject, this,this);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that cannot be built ends the chain with no broadcast; only the latch is
            // released.
            commitDone.countDown();
        }
    }

    /**
     * An order without a server id is created first; one with an id is uploaded only when operate
     * is 2 and commit_state is not 1, and any other case ends at once with no broadcast.
     */
    private void dispatchCommit() {
        if (TextUtils.isEmpty(currentOrder.getOrder_id())) {
            commitNewOrder(currentOrder);
        } else {
            if (currentOrder.getOperate() == 2) {
                if (currentOrder.getCommit_state() != 1) {
                    queryAndUpload(currentOrder);
                } else {
                    commitDone.countDown();
                }
            } else {
                commitDone.countDown();
            }
        }
    }

    /**
     * Creates the order with tag 31. A record_id over 100 characters goes to updateOrderNumber
     * first; putting null for end_time removes that key in org.json, so the body carries no end
     * time.
     */
    private void commitNewOrder(ModuleOrder order) {
        try {
            if (order.getRecord_id().length() > 100) {
                DatabaseManager.getInstance(this).updateOrderNumber(order, order.getRecord_id());
            }
            JSONObject jsonObject = new JSONObject(JSON.toJSONString(order));
            jsonObject.put("goodType", order.getGood_type());
            jsonObject.put("start_time", dateFormat.format(order.getStart_time().getTime() - ConvertUtils.getTimeZoneOffset()));
            jsonObject.put("operation", order.getOperate());
            jsonObject.put("end_time", null);
            jsonObject.put("record_interval", order.getRecord_interval());
            jsonObject.put("OS", 2);
            requestUtil.sendRequest("/iot/open/add/order/", "31", order.getUser_token(), jsonObject, this,this);
        } catch (JSONException e) {
            e.printStackTrace();
            commitDone.countDown();
        }
    }

    /**
     * Sends batch cursor with tag 35 as the slice [cursor*5000, min((cursor+1)*5000, size));
     * cursor 2 of 12001 readings covers indices 10000 to 12000. Each reading's time is replaced by
     * the shifted string.
     */
    private void uploadTemperatureBatch(ModuleOrder order, int cursor) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devices_id", order.getDevices_id());
            jsonObject.put("order_id", order.getOrder_id());
            jsonObject.put("sdk_client_id", order.getSdk_client_id());
            int position_start = cursor * 5000;
            int position_end = (cursor + 1) * 5000;
            if (position_end > temperatures.size()) {
                position_end = temperatures.size();
            }
            List<ModuleTemperature> list = temperatures.subList(position_start, position_end);
            JSONArray jsonArray = new JSONArray();
            for (ModuleTemperature t : list) {
                JSONObject j = new JSONObject(JSON.toJSONString(t));
                j.put("time", dateFormat.format(t.getTime() - ConvertUtils.getTimeZoneOffset()));
                jsonArray.put(j);
            }
            jsonObject.put("temperatures", jsonArray);
            requestUtil.sendRequest("/iot/open/update/temp/", "35", order.getUser_token(), jsonObject, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
            commitDone.countDown();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response == null)
            return;
        try {
            if (currentOrder == null) {
                return;
            }
            int result = Integer.valueOf(response.getString("result"));
            String message = response.getString("message");

            if (result == 4002) {
                //token失效
                sendResultBroadcast(false, MmcErrCode.MmcErrCodeAuthFailed, message);
                return;
            }

            int tag = Integer.valueOf(response.getString("tag"));
            switch (tag) {
                case 31:
                    // 4008 is handled like 0: with operate 2 the server id is saved and the
                    // readings upload starts; with operate 1 the order is marked committed and
                    // success is broadcast.
                    if (result == 0 || result == 4008) {
                        String orderId = response.getString("order_id");
                        currentOrder.setOrder_id(orderId);
                        if (currentOrder.getOperate() == 2) {
                            DatabaseManager.getInstance(this).updateServerId(currentOrder);
                            queryAndUpload(currentOrder);
                        } else if (currentOrder.getOperate() == 1) {
                            currentOrder.setCommit_state(1);
                            DatabaseManager.getInstance(this).updateRecordState(currentOrder);
                            sendResultBroadcast(true, MmcErrCode.MmcErrCodeSuccess, null);
                        }
                    } else {
                        sendResultBroadcast(false, MmcErrCode.MmcErrCodeCommon, message);
                    }
                    break;
                case 35:
                    if (result == 0) {
                        // With 3 batches, success for index 2 makes batchIndex 3, equal to
                        // batchCount, which triggers the order update.
                        batchIndex++;
                        if (batchIndex == batchCount) {
                            commitOrderUpdate(currentOrder);
                        } else {
                            uploadTemperatureBatch(currentOrder, batchIndex);
                        }
                    } else {
                        // Counts 1 and 2 resend the same batch; count 3 resets the counter and
                        // broadcasts MmcErrCodePostTempFailed.
                        retryCount++;
                        if (retryCount < 3) {
                            uploadTemperatureBatch(currentOrder, batchIndex);
                        } else {
                            retryCount = 0;
                            sendResultBroadcast(false, MmcErrCode.MmcErrCodePostTempFailed, null);
                        }
                    }
                    break;
                case 33:
                    if (result == 0) {
                        currentOrder.setCommit_state(1);
                        DatabaseManager.getInstance(this).updateRecordState(currentOrder);
                        sendResultBroadcast(true, MmcErrCode.MmcErrCodeSuccess, null);
                    } else {
                        retryCount++;
                        if (retryCount < 3) {
                            commitOrderUpdate(currentOrder);
                        } else {
                            retryCount = 0;
                            sendResultBroadcast(false, MmcErrCode.MmcErrCodeUpdateFailed, message);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            commitDone.countDown();
        }
    }

    /**
     * Needs a non-null currentOrder. A failure keeps the local record and its readings, and sends
     * 44 with errCode and errMsg. Success sends 43. Both carry the mac and record id.
     */
    private void sendResultBroadcast(boolean result, int errCode, String errMsg) {
        Intent intent = new Intent("zenm.iot.sdk.action.upload_result");
        if (result) {
            intent.putExtra("upload_result", 43);
        } else {
            intent.putExtra("upload_result", 44);
            intent.putExtra("errCode", errCode);
            intent.putExtra("errMsg", errMsg);
        }
        intent.putExtra("mac", currentOrder.getDevices_id());
        intent.putExtra("number", currentOrder.getRecord_id());
        sendBroadcast(intent);
        // Counting down releases the blocked onHandleIntent and so ends handling of this intent.
        if (commitDone != null) {
            commitDone.countDown();
        }
    }

    @Override
    public void onRequestError(String tag, String errMsg) {
        if (currentOrder != null) {
            sendResultBroadcast(false, MmcErrCode.MmcErrCodeNetwork, errMsg);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A reply that is no JSON comes only here, as a plain VolleyError; other errors went
        // through onRequestError, which already ended the commit.
        if (error.getClass() == VolleyError.class && commitDone != null) {
            commitDone.countDown();
        }
    }
}
