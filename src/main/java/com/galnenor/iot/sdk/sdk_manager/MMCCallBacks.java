/*
 * Groups the listener interfaces through which SDK operations report their outcome; each pairs a
 * success method with a failure method that takes an error code and message. The sync listener
 * adds methods for a scanned reading with battery level and for per-record success.
 */
package com.galnenor.iot.sdk.sdk_manager;

import org.json.JSONArray;

public class MMCCallBacks {

    public interface GetCurrentTemperatureCallback {
        void onGetCurrentTemperatureSuccess(float temperature, int batteryLevel);
        void onGetCurrentTemperatureFailed(int errCode, String errMsg);
    }

    public interface ConfigDeviceCallback {
        void onConfigDeviceSuccess(String mac);
        void onConfigDeviceFailed(int errCode, String errMsg);
    }

    public interface SyncDeviceTemperaturesCallback {
        void onSyncSuccess(String orderId);
        void onSyncFailed(int errCode, String errMsg);
        void onScanSuccess(float temperature, int batteryLevel);
        void onSyncProgress(String recordId, boolean success);
    }

    public interface GetDeviceProfilesCallback {
        void onGetDeviceProfilesSuccess(JSONArray profiles);
        void onGetDeviceProfilesFailed(int errCode, String errMsg);
    }
}
