/*
 * Acts as the SDK's entry object. Every request builds a fresh worker from the stored context and
 * the caller's callback and returns that worker's start result, while the outcome arrives later
 * through the callback. The user object built by setToken is shared state read by configDevice,
 * getDeviceProfiles, showChart and syncDeviceTemperatures; getCurrentTemperature uses only the
 * MAC.
 */
package com.galnenor.iot.sdk.sdk_manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.ZenmChartActivity;
import com.galnenor.iot.sdk.sync.ConfigDeviceImp;
import com.galnenor.iot.sdk.sync.GetCurrentTempImp;
import com.galnenor.iot.sdk.sync.GetProfilesImplementor;
import com.galnenor.iot.sdk.sync.SyncTempImplementor;
import com.galnenor.iot.sdk.data_module.ModuleUser;

/**
 * SDK功能入口
 * 使用前必须先调用setToken方法
 */

public class ZenmSDKManager {
    private Context context;
    private ModuleUser user;
    public static final String SDK_SP_NAME = "mmc_sdk_sp";

    public ZenmSDKManager(Context context) {
        this.context = context;
        Log.i(ZenmSDKManager.class.getSimpleName(), "version_name: 2.0.8 1906211");
    }

    /**
     * Builds the user from id and cookie, then accepts baseUrl only if it is non-empty and
     * contains a fixed substring; a rejected URL shows a toast and returns false without saving
     * anything, though the new user is already kept. Any exception also yields false.
     */
    public boolean setToken(@NonNull String userId, @NonNull String userCookie, String baseUrl) {
        try {
            user = new ModuleUser();
            user.setUser_id(userId);
            user.setUser_cookie(userCookie);
            if (TextUtils.isEmpty(baseUrl)||!baseUrl.contains("examplecorp")){
                Toast.makeText(context.getApplicationContext(),"错误的URL",Toast.LENGTH_SHORT).show();
                return false;
            }
            SharedPreferences sp = context.getSharedPreferences(SDK_SP_NAME, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the method returns without waiting for the write.
            sp.edit().putString("base_url", baseUrl).apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean getCurrentTemperature(@NonNull String mac, @NonNull MMCCallBacks.GetCurrentTemperatureCallback callback) {
        GetCurrentTempImp mWorker = new GetCurrentTempImp(context, callback);
        return mWorker.startTempRead(mac);
    }

    public boolean configDevice(String mac, int configType, MMCCallBacks.ConfigDeviceCallback callback) {
        ConfigDeviceImp mWorker = new ConfigDeviceImp(context, callback);
        return mWorker.startConfig(user.getUser_id(), user.getUser_cookie(), mac, configType);
    }

    public boolean getDeviceProfiles(MMCCallBacks.GetDeviceProfilesCallback callback) {
        GetProfilesImplementor worker = new GetProfilesImplementor(context, callback);
        return worker.fetchProfiles(user);
    }

    public boolean showChart(@NonNull String mac, @NonNull String deviceId) {
        try {
            Intent mIntent = new Intent(context, ZenmChartActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", mac);
            bundle.putString("recordId", deviceId);
            bundle.putParcelable("user", user);
            mIntent.putExtras(bundle);
            context.startActivity(mIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean syncDeviceTemperatures(@NonNull String mac, @NonNull String recordId, int profileId, @NonNull long startTime, long endTime, @NonNull MMCCallBacks.SyncDeviceTemperaturesCallback callback) {
        // Rejects an empty or reversed range before any worker is made: startTime 1000 with
        // endTime 1000 fails at once with MmcErrCodeCommon through onSyncFailed, and the method
        // returns false.
        if (startTime >= endTime) {
            callback.onSyncFailed(MmcErrCode.MmcErrCodeCommon, context.getResources().getString(R.string.err_wrong_time_range));
            return false;
        }
        SyncTempImplementor syncTempImplementor = new SyncTempImplementor(context, callback);
        return syncTempImplementor.startSync(user.getUser_id(), user.getUser_cookie(), mac, recordId, startTime, endTime, profileId);
    }
}
