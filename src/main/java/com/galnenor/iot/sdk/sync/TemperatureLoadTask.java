/*
 * Runs on the implementor's executor after the last reading arrives and stores the collected
 * readings. On success, or when there were no readings, it continues with loadTemperatures.
 * Otherwise it posts 42, which fails the sync as a save failure.
 */
package com.galnenor.iot.sdk.sync;

import com.galnenor.iot.sdk.db.DatabaseManager;

class TemperatureLoadTask implements Runnable {

    final SyncTempImplementor owner;

    TemperatureLoadTask(SyncTempImplementor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        long id = DatabaseManager.getInstance(owner.context).saveTemperatures(owner.temperatures,owner.order.getDevices_id(),owner.order.getRecord_id());

        if (id > 0||owner.temperatures.size()==0) {
            owner.order.setDataSize(owner.temperatures.size());
            owner.order.setOperate(2);
            owner.loadTemperatures();
        } else {
            owner.handler.sendEmptyMessage(42);
        }
    }

}
