/*
 * A connectivity broadcast receiver that asks the message poster to post when a network is
 * available. registerTriger and unregisterTriger are guarded by a flag, so repeated calls do
 * nothing. The receiver is registered on the context passed in, so it must be unregistered from
 * that same context.
 */
package com.lorsalin.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorsalin.upload.post.IMessagePoster;
import com.lorsalin.upload.utils.LogUtil;
import com.lorsalin.upload.utils.NetworkUtil;

/**
 * 网络恢复时触发一次上传, 让断网期间积压在本地的消息尽快发出
 */
public class DefaultPostTriger extends BroadcastReceiver {

    private static final String TAG = "DefaultPostTriger";

    private final Context context;
    private final IMessagePoster messagePoster;
    /**
     * Tracks registration so each register is paired with at most one unregister.
     */
    private boolean registered;

    public DefaultPostTriger(Context context, IMessagePoster messagePoster) {
        this.context = context;
        this.messagePoster = messagePoster;
    }

    public void registerTriger() {
        if (registered) {
            return;
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void unregisterTriger() {
        if (!registered) {
            return;
        }
        // The flag is cleared first, so even when the context does not know this receiver and
        // throws, the state reads as unregistered and the error is only logged.
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "unregisterTriger: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the action and real availability are checked, so a broadcast for a lost network
        // with no other connection triggers nothing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && NetworkUtil.isNetworkAvailable(context)) {
            LogUtil.d(TAG, "网络已连接, 触发上传");
            messagePoster.trigerPost();
        }
    }
}
