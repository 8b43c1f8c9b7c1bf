package com.calvivik.view.util;

import android.app.Activity;

/**
 * A body-temperature device (a BLE thermometer) the app can read. Each vendor SDK gets its own
 * subclass (MiaoMiaoCe for the Zenm "秒秒测" thermometer). Results come back through the callbacks.
 */
public abstract class TemperatureDevice {

    /**
     * Reads the current temperature of the device with this MAC address.
     */
    public abstract void requestCurrentTemperature(Activity activity, String deviceMac,
            GetCurrentTemperatureCallback getCurrentTemperatureCallback);

    /**
     * Reads the battery level (percent) of the device with this MAC address.
     */
    public abstract void requestCurrentBatteryLevel(Activity activity, String deviceMac,
            GetCurrentBatteryCallback getCurrentBatteryCallback);

    /**
     * Reports the temperatures the device logged between startTime and endTime.
     */
    public abstract void reportHistoryTemperature(Activity activity, String deviceMac, String startTime,
            String endTime, ReportTemperatureCallback reportTemperatureCallback);
}
