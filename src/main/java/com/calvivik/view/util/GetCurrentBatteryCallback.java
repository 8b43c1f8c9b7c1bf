package com.calvivik.view.util;

/**
 * Result of TemperatureDevice.requestCurrentBatteryLevel.
 */
public interface GetCurrentBatteryCallback {

    /** @param batteryLevel percent */
    void onGetCurrentBatterySuccess(int batteryLevel);

    /** @param errorCode the device SDK's error code */
    void onGetCurrentBatteryFailed(int errorCode);
}
