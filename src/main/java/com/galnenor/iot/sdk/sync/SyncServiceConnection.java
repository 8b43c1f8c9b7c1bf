/*
 * Bridges the BleService binding to SyncTempImplementor. On connection it wraps the binder in a
 * Messenger and sends 21, which carries the device id and starts the scan timeout. On
 * disconnection it clears both references and unregisters the upload receiver.
 */
package com.galnenor.iot.sdk.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class SyncServiceConnection implements ServiceConnection{

    final SyncTempImplementor owner;
    SyncServiceConnection(SyncTempImplementor owner){
        this.owner=owner;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        owner.serviceMessenger=new Messenger(iBinder);
        owner.sendToService(21,null);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        owner.serviceMessenger=null;
        owner.serviceConnection=null;

        owner.unregisterReceiver();
    }

}
