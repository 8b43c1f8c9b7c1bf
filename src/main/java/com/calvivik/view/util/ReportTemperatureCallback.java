package com.calvivik.view.util;

/**
 * Result of TemperatureDevice.reportHistoryTemperature.
 */
public interface ReportTemperatureCallback {

    /** @param count number of readings reported */
    void onReportTemperatureSuccess(int count);

    /** @param errorCode the device SDK's error code */
    void onReportTemperatureFailed(int errorCode);
}
