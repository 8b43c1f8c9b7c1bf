/*
 * Ends a configuration that has not reached the connected state within 30 seconds. It sends -22,
 * reports a connect timeout, unbinds the connection and unregisters the result receiver.
 */
package com.galnenor.iot.sdk.sync;

import android.os.Message;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

class ScanTimeoutTask implements Runnable{
    final BleServiceConnection connection;

    ScanTimeoutTask(BleServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = -22;
        connection.impl.sendMessage(message);
        connection.impl.callback.onConfigDeviceFailed(MmcErrCode.MmcErrCodeTimeout,connection.impl.context.getResources().getString(R.string.err_ble_scan_connect_timeout));
        connection.impl.context.unbindService(connection.impl.serviceConnection);
        connection.impl.unregisterResultReceiver();
    }
}
