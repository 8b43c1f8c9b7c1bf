/*
 * Sends message batches over a persistent socket connection managed by MonitorConnectionHelper.
 * Each send blocks until the server acknowledges it or about 31.5 s pass. start() opens the
 * connection before the base upload loop begins. After a successful write, the message's uuid is
 * added to a shared pending list. The helper's response callback removes the uuid, and postMsgList
 * polls that list with growing sleeps to decide the callback's result.
 */
package com.lorsalin.upload.post;

import com.alibaba.fastjson.JSON;
import com.lorsalin.upload.UploadOption;
import com.lorsalin.upload.post.socket.MonitorConnectionHelper;
import com.lorsalin.upload.post.socket.monitorSDK.SendMessageResult;
import com.lorsalin.upload.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The type Socket message poster.
 */
public class SocketMessagePoster extends BaseMessagePoster {

    private static final String TAG = "SocketMessagePoster";
    private static final int SOCKET_WRITE_DATA_TIME_OUT = 30 * 1000;
    private static final int SOCKET_CHECK_RESPONSE_INTERVAL_MIN = 500;
    private static final int SOCKET_CHECK_RESPONSE_INTERVAL_MAX = 8 * 1000;
    private MonitorConnectionHelper mMonitorConnectionHelper;
    /**
     * Runs on whatever thread the helper uses for responses. Removing a uuid is what signals to
     * the waiting sender that the server acknowledged it.
     */
    private MonitorConnectionHelper.MessageStatusCallback mMessageCallback = new MonitorConnectionHelper.MessageStatusCallback() {
        @Override
        public void onPackagingMessageSuccess(String uuid) {
            //封装消息成功后的消息uuid
            LogUtil.i(TAG, "onPackagingMessageSuccess:" + uuid);
        }

        @Override
        public void onMessageResponse(String uuid) {
            //获取服务器返回的消息uuid
            uuidList.remove(uuid);
        }
    };

    /**
     * Touched by the upload handler thread, the real-time pool threads and the response callback.
     * The copy-on-write list lets them add, remove and check without extra locking.
     */
    private CopyOnWriteArrayList<String> uuidList = new CopyOnWriteArrayList<>();


    public SocketMessagePoster() {

    }

    @Override
    public boolean start() {
        // The connection is set up before super.start(), which queues the first upload pass.
        connectSocket();

        return super.start();
    }

    private void connectSocket() {
        mMonitorConnectionHelper = MonitorConnectionHelper.getInstance();
        mMonitorConnectionHelper.initConnection(UploadOption.getInstance().getHost(), String.valueOf(UploadOption.getInstance().getPort()));
        mMonitorConnectionHelper.setMessageStatusCallback(mMessageCallback);
    }

    @Override
    protected void postMsgList(List<Map<String, String>> dataList, boolean isRealTimeMsg, IPostCallback callback) {

        LogUtil.i(TAG, "begin upload, netty connected ? " + MonitorConnectionHelper.getInstance().isConnected());

        // isRealTimeMsg is not used here. Real-time messages are also sent as a JSON array holding
        // one map.
        SendMessageResult sendResult = MonitorConnectionHelper.getInstance().sendMessage(msgListToJson(dataList));

        LogUtil.d(TAG, "over upload, future info  --  success=" + sendResult.isSuccess() + " packaging msg uuid=[" + sendResult.getUuid() + "]");

        String uuid = sendResult.getUuid();

        if (sendResult.isSuccess()) {

            // The uuid is added before waiting, so the wait can see the server's acknowledgement
            // remove it.
            uuidList.add(uuid);

            if (checkSendSuccessByUuid(uuid)) {
                LogUtil.d(TAG, "post msg once success");
                callback.complete(true);
            } else {
                LogUtil.d(TAG, "post msg once failed ----- wait server response timeout");
                callback.complete(false);
            }
        } else {

            LogUtil.d(TAG, "post msg once failed ----- channel write msg,future return error directly");

            callback.complete(false);
        }
    }

    protected String msgListToJson(List<Map<String, String>> dataList) {

        // An empty batch is serialized as an empty string instead of "[]".
        if (dataList.size() <= 0) {
            return "";
        }

        return JSON.toJSONString(dataList);
    }

    private boolean checkSendSuccessByUuid(final String uuidPackagingMsg) {

        //在指定的时间内没有发现有收到服务器响应,认为发送失败
        //拉锯式判断,每次sleep消息会逐渐变长,减少遍历次数
        int sleepSum = 0;
        int sleepSingle = SOCKET_CHECK_RESPONSE_INTERVAL_MIN;
        // The sleeps double from 500 ms up to a cap of 8000 ms: 500, 1000, 2000, 4000, 8000, 8000,
        // 8000. The running sum reaches 31 500 ms on the seventh sleep, so an unacknowledged
        // message blocks this thread about 31.5 s. The check happens only after each sleep, so
        // even an immediate response waits 500 ms.
        while (sleepSum < SOCKET_WRITE_DATA_TIME_OUT) {
            try {
                Thread.sleep(sleepSingle);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (uuidList.contains(uuidPackagingMsg)) {
                //服务器还未返回检测到的uuid
                sleepSum += sleepSingle;
                sleepSingle = Math.min(sleepSingle * 2, SOCKET_CHECK_RESPONSE_INTERVAL_MAX);
            } else {
                break;
            }
        }

        if (sleepSum < SOCKET_WRITE_DATA_TIME_OUT) {
            return true;
        } else {
            // On timeout the uuid is dropped from the pending list, so it does not grow. A late
            // response then removes nothing.
            uuidList.remove(uuidPackagingMsg);
            return false;
        }
    }

}
