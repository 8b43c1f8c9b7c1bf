/*
 * Receives upload-result broadcasts during a sync. It turns the one matching the current order
 * into the final callback of the owning SyncTempImplementor, after closing the database and
 * queuing cleanup 1001.
 */
package com.galnenor.iot.sdk.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

class UploadResultReceiver extends BroadcastReceiver {

    final SyncTempImplementor owner;
    UploadResultReceiver(SyncTempImplementor owner) {
        super();
        this.owner=owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("zenm.iot.sdk.action.upload_result".equals(intent.getAction())) {
            int result = intent.getIntExtra("upload_result", -1);
            String mac=intent.getStringExtra("mac");
            String number=intent.getStringExtra("number");

            // Broadcasts whose mac and number differ from the current order's device id and record
            // id are ignored. So is every broadcast once order has been cleared.
            if (owner.order!=null&&owner.order.getDevices_id().equals(mac)&&owner.order.getRecord_id().equals(number)){

                DatabaseManager.getInstance(context).close();
                owner.handler.sendEmptyMessage(1001);

                // Only 43 counts as success. A missing upload_result defaults to -1 and takes the
                // failure path, where errCode falls back to MmcErrCodeCommon.
                if (result == 43) {
                    owner.callback.onSyncSuccess(null);
                    owner.order=null;

                } else {
                    int errCode = intent.getIntExtra("errCode", MmcErrCode.MmcErrCodeCommon);
                    String errMsg = intent.getStringExtra("errMsg");
                    owner.callback.onSyncFailed(errCode, errMsg);

                }

            }
        }

    }

}
