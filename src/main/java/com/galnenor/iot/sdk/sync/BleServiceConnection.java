/*
 * Links a configuration run to the BLE service. On connect, it stores the service messenger on
 * ConfigDeviceImp, sends message 22 with arg1 100 and the order's device id, and posts a 30 second
 * ScanTimeoutTask on the owner's handler. On disconnect, it sends -22 before clearing the
 * messenger, because sendMessage drops messages once the messenger is null.
 */
package com.galnenor.iot.sdk.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

class BleServiceConnection implements ServiceConnection {
    final ConfigDeviceImp impl;

    BleServiceConnection(ConfigDeviceImp impl) {
        this.impl = impl;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        impl.serviceMessenger = new Messenger(service);
        Message message = new Message();
        message.what = 22;
        message.arg1 = 100;
        message.obj = impl.order.getDevices_id();
        impl.sendMessage(message);
        // The timeout task is created on the first connect and reused on later connects.
        if(impl.timeoutTask == null){
            impl.timeoutTask = new ScanTimeoutTask(this);
        }
        impl.handler.postDelayed(impl.timeoutTask,30000L);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Message message = new Message();
        message.what = -22;
        impl.sendMessage(message);
        impl.serviceMessenger = null;
    }
}
