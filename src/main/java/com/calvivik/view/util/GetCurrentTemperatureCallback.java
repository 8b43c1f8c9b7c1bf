package com.calvivik.view.util;

/**
 * Result of TemperatureDevice.requestCurrentTemperature.
 */
public interface GetCurrentTemperatureCallback {

    /** @param temperature degrees Celsius */
    void onGetCurrentTemperatureSuccess(float temperature);

    /** @param errorCode the device SDK's error code */
    void onGetCurrentTemperatureFailed(int errorCode);
}
