/*
 * Starts a temperature read once the BLE service binds. It stores the messenger on
 * GetCurrentTempImp, sends message 21 carrying the MAC, and posts the owner's shared 30 second
 * GetTempTimeoutTask. Exceptions are only printed, so nothing is armed if one is thrown before the
 * post.
 */
package com.galnenor.iot.sdk.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

class GetTempServiceConnection implements ServiceConnection {
    final GetCurrentTempImp owner;
    final String mac;

    GetTempServiceConnection(GetCurrentTempImp owner, String mac) {
        this.owner = owner;
        this.mac = mac;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            owner.serviceMessenger = new Messenger(service);
            Message message = new Message();
            message.what = 21;
            message.obj = mac;
            message.replyTo = owner.replyMessenger;
            owner.sendMessage(message);
            if(owner.timeoutTask == null){
                owner.timeoutTask = new GetTempTimeoutTask(this);
            }
            owner.handler.postDelayed(owner.timeoutTask,30000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.serviceMessenger = null;
    }
}
