/*
 * Runs when the 30-second scan window set by scheduleTimeout expires without being cancelled. It
 * sends -22 to the service, reports MmcErrCodeTimeout, then queues cleanup 1001, which unregisters
 * the receiver and unbinds.
 */
package com.galnenor.iot.sdk.sync;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

class ScanTimeoutTask2 implements Runnable{

    final SyncTempImplementor owner;
    ScanTimeoutTask2(SyncTempImplementor owner){
        this.owner=owner;
    }

    @Override
    public void run() {

        owner.sendToService(-22,null);
        owner.callback.onSyncFailed(MmcErrCode.MmcErrCodeTimeout, owner.context.getResources().getString(R.string.err_ble_scan_connect_timeout));
        owner.handler.sendEmptyMessage(1001);
    }

}
