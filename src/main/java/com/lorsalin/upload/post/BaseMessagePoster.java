/*
 * Runs two upload paths on top of a subclass's postMsgList. A dedicated handler thread loops over
 * stored messages in batches. A five-thread pool sends real-time messages one at a time. The loop
 * drains the store quickly while posts succeed and falls back to the configured interval after a
 * failure or when there is no network. The storage must be set through configStorager before
 * start(), since every loop pass reads from it.
 */
package com.lorsalin.upload.post;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lorsalin.upload.DefaultMessageTransfer;
import com.lorsalin.upload.storage.IMessageStorager;
import com.lorsalin.upload.utils.LogUtil;
import com.lorsalin.upload.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * The type Base message poster.
 */
public abstract class BaseMessagePoster implements IMessagePoster {

    private static final String TAG = "BaseMessagePoster";

    private HandlerThread uploadHandlerThread;
    private Handler uploadHandler;
    /**
     * Defaults are 15 messages per batch and 30 000 ms between retries. The config methods replace
     * them, and the loop reads them on each pass.
     */
    private int maxUploadSize = 15;
    private long uploadIntervalTime = 30 * 1000;
    private IMessageStorager messageStorager;
    private ScheduledThreadPoolExecutor mPoolExecutor; // 实时消息上传线程池
    private static final int MSG_POST = 1;
    private static final int MSG_POST_TRIGER = 2;

    public BaseMessagePoster() {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "lucky_track_upload");
                return thread;
            }
        };

        // Real-time posts run here, off the upload handler thread, so they do not wait behind a
        // blocking batch post.
        mPoolExecutor = new ScheduledThreadPoolExecutor(5, threadFactory);

        uploadHandlerThread = new HandlerThread("lucky_hmonitor_upload_handler_thread");
        uploadHandlerThread.start();
        uploadHandler = new Handler(uploadHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_POST:

                        // Clears any delayed MSG_POST so only one pass is pending at a time.
                        // Without this, a trigger could run a pass while a delayed retry is still
                        // queued.
                        removeMessages(MSG_POST);

                        if(!hasNetwork()){
                            sendEmptyMessageDelayed(MSG_POST, uploadIntervalTime);
                            break;
                        }

                        // postLocalMsg runs on this handler thread, and a synchronous postMsgList
                        // finishes before the next message is handled. On success the next batch
                        // is queued immediately. For example, 40 stored messages with a batch size
                        // of 15 go out in three passes back to back.
                        postLocalMsg(new IPostCallback() {
                            @Override
                            public void complete(boolean postSuc) {
                                if(postSuc) {
                                    sendEmptyMessage(MSG_POST);
                                }else {
                                    sendEmptyMessageDelayed(MSG_POST, uploadIntervalTime);
                                }
                            }
                        });
                        break;

                    case MSG_POST_TRIGER:
                        // An external trigger cancels any waiting retry and runs a pass right
                        // away, even if the interval has not elapsed.
                        removeMessages(MSG_POST);
                        sendEmptyMessage(MSG_POST);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public IMessagePoster configStorager(IMessageStorager storagerConfigItf) {
        this.messageStorager = storagerConfigItf;
        return this;
    }

    @Override
    public IMessagePoster configMaxUploadSize(int maxSize) {
        this.maxUploadSize = maxSize;
        return this;
    }

    @Override
    public IMessagePoster configUploadIntervalTime(long intervalTime) {
        this.uploadIntervalTime = intervalTime;
        return this;
    }

    @Override
    public boolean start() {
        // Returns whether the first MSG_POST was queued, as reported by Handler.sendEmptyMessage.
        return uploadHandler.sendEmptyMessage(MSG_POST);
    }

    @Override
    public boolean stop() {
        // Quitting the looper drops pending MSG_POST messages and ends the loop. Real-time posts
        // on the pool are not affected.
        return uploadHandlerThread.quit();
    }

    @Override
    public void trigerPost() {
        uploadHandler.sendEmptyMessage(MSG_POST_TRIGER);
    }

    @Override
    public void postRealTimeMessage(final String msg, final IPostCallback callback) {
        mPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                postRealTimeMsg(msg, callback);
            }
        });
    }

    private boolean hasNetwork(){
        return NetworkUtil.isNetworkAvailable(DefaultMessageTransfer.sharedContext);
    }

    // post realtime msg
    private void postRealTimeMsg(String msg, IPostCallback callback) {
        if(!hasNetwork()){
            callback.complete(false);
        }else {
            LogUtil.i(TAG, "上传实时消息 长度: " + msg.length());

            Map<String, String> data = null;
            try {
                // Parses the whole message as one JSON object and views it as a map. A
                // JSONException is logged and leaves data null.
                data = JSONObject.toJavaObject(JSONObject.parseObject(msg), Map.class);
            } catch (JSONException e) {
                LogUtil.exception(e);
            }
            if(data == null){
                LogUtil.e(TAG, "无效消息 : "+msg);
                // Reports true for unusable text, so callers treat it as done and do not store it
                // for a retry.
                callback.complete(true);
            }else {
                List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
                dataList.add(data);
                postMsgList(dataList, true, callback);
            }
        }
    }

    private void postLocalMsg(IPostCallback callback) {
        Map<Integer, Map<String, String>> msgMap = messageStorager.getStoredMessages(maxUploadSize);
        final List<Integer> msgIdList = new ArrayList<Integer>();
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        // Captures the ids now so that only this batch's rows are deleted once the post succeeds.
        msgIdList.addAll(msgMap.keySet());
        dataList.addAll(msgMap.values());
        LogUtil.i(TAG, "上传本地消息 个数:" + dataList.size());
        postMsgList(dataList, false, new IPostCallback() {
            @Override
            public void complete(boolean postSuc) {
                // Rows stay in storage on failure, and the handler schedules another pass after
                // the interval.
                if(postSuc)
                    messageStorager.deleteUploadSuccessMsg(msgIdList);
                callback.complete(postSuc);
            }
        });
    }

    protected abstract void postMsgList(List<Map<String, String>> dataList, boolean isRealTimeMsg, IPostCallback callback);
    
}
