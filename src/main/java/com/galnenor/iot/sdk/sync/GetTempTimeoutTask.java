/*
 * Fires after 30 seconds with no reply: it sends -21 to the service, reports a scan timeout
 * through the owner's callback, and unbinds.
 */
package com.galnenor.iot.sdk.sync;

import android.os.Message;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

class GetTempTimeoutTask implements Runnable{
    final GetTempServiceConnection owner;

    GetTempTimeoutTask(GetTempServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = -21;
        // Reaches GetCurrentTempImp through the connection's owner field.
        message.replyTo = owner.owner.replyMessenger;
        owner.owner.sendMessage(message);
        owner.owner.callback.onGetCurrentTemperatureFailed(MmcErrCode.MmcErrCodeTimeout,owner.owner.context.getResources().getString(R.string.err_ble_scan_timeout));
        owner.owner.context.unbindService(owner.owner.serviceConnection);
        // A reply that still comes is dropped by the handler, as no connection is left.
        owner.owner.serviceConnection = null;
    }
}
