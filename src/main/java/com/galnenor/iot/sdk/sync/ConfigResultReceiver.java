/*
 * Waits for the upload result broadcast that follows a configuration and turns it into the final
 * callback. It acts only when the broadcast's mac and number equal the current order's device id
 * and record id, so results for other runs are ignored. It then unregisters itself through
 * ConfigDeviceImp and closes the database. It reports success for result 43, or failure with the
 * error code and message the broadcast carries.
 */
package com.galnenor.iot.sdk.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

/**
 * Receiver that handles data upload result.
 */
class ConfigResultReceiver extends BroadcastReceiver {


    final ConfigDeviceImp configurator;
    final MMCCallBacks.ConfigDeviceCallback callback;


    ConfigResultReceiver(ConfigDeviceImp configurator, MMCCallBacks.ConfigDeviceCallback callback) {
        this.configurator = configurator;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("zenm.iot.sdk.action.upload_result".equals(action)) {
            // A missing result extra reads as -1, which takes the failure branch.
            int result = intent.getIntExtra("upload_result", -1);
            String mac = intent.getStringExtra("mac");
            String recordId = intent.getStringExtra("number");
            if (configurator.order != null && configurator.order.getDevices_id().equals(mac) && configurator.order.getRecord_id().equals(recordId)) {
                configurator.unregisterResultReceiver();
                DatabaseManager.getInstance(context).close();
                if (result == 43) {
                    callback.onConfigDeviceSuccess(null);
                } else {
                    // Without an errCode extra, the common error code is reported.
                    int errCode = intent.getIntExtra("errCode", MmcErrCode.MmcErrCodeCommon);
                    String errMsg = intent.getStringExtra("errMsg");
                    callback.onConfigDeviceFailed(errCode, errMsg);
                }
            }

        }
    }
}
