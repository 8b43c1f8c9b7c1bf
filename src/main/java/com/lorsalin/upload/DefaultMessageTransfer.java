/*
 * Routes log messages to local storage and a network poster, and wires them to the post trigger so
 * stored messages get uploaded later. The constructor reads UploadOption once to pick a TCP or an
 * HTTP poster, then builds the storage and the trigger. start() hands the storage to the poster
 * before starting anything, because the poster's upload loop reads stored messages through it.
 * Plain messages go straight to storage. Real-time and crash messages are posted at once on the
 * poster's pool, and the callbacks decide what stays in storage.
 */
package com.lorsalin.upload;

import android.app.Application;
import android.content.Context;

import com.lorsalin.upload.post.HttpMessagePoster;
import com.lorsalin.upload.post.IMessagePoster;
import com.lorsalin.upload.post.IPostCallback;
import com.lorsalin.upload.post.SocketMessagePoster;
import com.lorsalin.upload.storage.DefaultMessagStorager;
import com.lorsalin.upload.storage.IMessageStorager;
import com.lorsalin.upload.utils.SharePreferenceUtil;

/**
 * The type Default message transfer.
 */
public class DefaultMessageTransfer implements IMessageTransfer {

    /**
     * Static, so the most recently constructed instance sets it for the whole process.
     * BaseMessagePoster reads it for its network check.
     */
    public static Context sharedContext;
    private IMessageStorager messageStorager;
    private IMessagePoster messagePoster;
    private DefaultPostTriger postTriger;

    /**
     * Instantiates a new Default message transfer.
     *
     * @param context the context
     */
    public DefaultMessageTransfer(Application context) {
        UploadOption.getInstance().setContext(context);
        SharePreferenceUtil.init(context);

        messageStorager = new DefaultMessagStorager(context);

        // The flag is read only here, so UploadOption.setUseTcp must be called before this
        // constructor runs. Changing it later does not replace an existing poster.
        if(UploadOption.getInstance().isUseTcp()){
            messagePoster = new SocketMessagePoster();
        }else{
            messagePoster = new HttpMessagePoster();
        }

        postTriger = new DefaultPostTriger(context, messagePoster);

        sharedContext = context;
    }

    @Override
    public boolean start() {
        // Must come before messagePoster.start(). That start queues the first MSG_POST, whose
        // handler calls getStoredMessages on this storage.
        messagePoster.configStorager(messageStorager);

        messageStorager.start();
        messagePoster.start();
        postTriger.registerTriger();

        return true;
    }

    @Override
    public boolean stop() {
        messageStorager.stop();
        messagePoster.stop();
        postTriger.unregisterTriger();

        return true;
    }

    @Override
    public void transferMessage(String msg) {
        messageStorager.storeMessage(msg, false);
    }

    @Override
    public void transferRealTimeMessage(String msg) {
        // A real-time message is stored only when the post reports failure. The poster reports
        // success for text that does not parse as JSON, so such text is neither sent nor stored.
        messagePoster.postRealTimeMessage(msg, new IPostCallback() {
            @Override
            public void complete(boolean postSuc) {
                if(!postSuc){
                    messageStorager.storeMessage(msg, false);
                }
            }
        });
    }

    @Override
    public void transferCrashMessage(final String msg, final ITransferCrashMessageCallBack transferCrashMessageCallBack) {
        messagePoster.postRealTimeMessage(msg, new IPostCallback() {
            @Override
            public void complete(boolean postSuc) {
                if(postSuc){
                    // Removes the copy stored by the storeMessage call below, so a crash message
                    // that was delivered does not go out again in a batch.
                    messageStorager.deleteUploadSuccessMsg(msg);
                }
                transferCrashMessageCallBack.transferCrashMessageCallBack(postSuc);
            }
        });

        // Runs on the caller's thread right after the post is queued on the pool. The post itself
        // runs on a pool thread, separately from this call.
        messageStorager.storeMessage(msg, true);
    }

}
