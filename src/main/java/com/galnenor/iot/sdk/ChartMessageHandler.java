/*
 * Handles the chart activity's messages on the main thread: codes 32 and 34 report request
 * failures, 40 rebuilds the processor from freshly stored readings, and 41 completes the screen
 * and closes the loading dialog.
 */
package com.galnenor.iot.sdk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galnenor.iot.sdk.db.DatabaseManager;

class ChartMessageHandler implements Handler.Callback {
    final ZenmChartActivity activity;
    ChartMessageHandler(ZenmChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 32:
            case 34:
                // loadingDialog is only created on the remote path, so an order loaded from the
                // local database gets a toast instead of the error dialog.
                if (activity.loadingDialog == null) {
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    activity.showErrorDialog();
                }
                break;
            case 40:
                activity.loadTemperatures(true);
                break;
            case 41:
                // The flag comes from the argument of loadTemperatures, so after a server sync the
                // abnormal flag and reading count are written back to the stored order.
                if (activity.processor.isNeedUpdateOrder()) {
                    activity.order.setIs_abnormal(activity.processor.isAbnormal());
                    activity.order.setDataSize(activity.processor.getAll_data().size());
                    DatabaseManager.getInstance(activity).addOrderRecord(activity.order);
                }

                activity.initViews();
                activity.drawChart();

                //释放掉db资源
                DatabaseManager.getInstance(activity).close();

                if (null != activity.loadingDialog) {
                    activity.loadingDialog.dismiss();
                }
                break;
        }
        return true;
    }
}
