/*
 * Entry point of the in-app update check. doCheckAppVersion records the debug flag, configures the
 * shared HttpManager and sends either the plain request or the AMS request. An offered upgrade
 * opens UpdateActivity; no upgrade, a null response or an error falls through to checkSysUpdate,
 * which may open SysUpdateActivity once per request version. The caller's UpdateI and the live
 * UpdateActivity are kept in static fields that both activities read and that UpdateActivity
 * clears on destroy.
 */
package com.lorsalin.lib.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.lorsalin.lib.update.http.BaseHttpRequest;
import com.lorsalin.lib.update.http.api.UpdateResponse;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;
import com.lorsalin.lib.update.model.UpdateBaseRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean4AMS;

import java.lang.ref.WeakReference;

public class Update {

    /**
     * Request code for the unknown-sources settings screen; UpdateActivity.onActivityResult
     * installs only for a result carrying this code.
     */
    public static final int REQUEST_PERMISSION_CODE = 100001;
    /**
     * Set on every check in doHttp and cleared by setUpdateAct(null); both update activities
     * finish immediately while it is null.
     */
    public static UpdateI sUpdateI;
    /**
     * Weak so that the static field does not keep a destroyed UpdateActivity alive.
     */
    public static WeakReference<UpdateActivity> sActivityWeakReference;
    private HttpManager httpManager = HttpManager.getInstance();
    private boolean isDebug;

    public void doCheckAppVersion(@NonNull Activity activity, boolean isDebug, boolean phoneStore, @NonNull UpdateI updateI) {
        // Stored before doHttp because configHttp passes it to HttpManager.setLog.
        this.isDebug = isDebug;
        UpdateLog.setIsDebug(isDebug);

        UpdateUtil.checkNoNull(updateI, "参数异常，不能传入非空参数");

        doHttp(activity, updateI, phoneStore);

    }

    /**
     * Opens the system screen that allows installs from unknown sources for this package, with the
     * result going back to the registered UpdateActivity. It does nothing when no such activity is
     * alive or the activity is finishing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void checkPermission() {
        if (sActivityWeakReference == null) return;
        if (sActivityWeakReference.get() == null) return;
        if (sActivityWeakReference.get().isFinishing()) return;
        Uri packageURI = Uri.parse("package:" + sActivityWeakReference.get().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        sActivityWeakReference.get().startActivityForResult(intent, REQUEST_PERMISSION_CODE);
    }

    public void doCheckAppVersion(@NonNull Activity activity, boolean isDebug, @NonNull UpdateI updateI) {
        doCheckAppVersion(activity, isDebug, false, updateI);
    }

    /**
     * 发起版本检查请求
     */
    private void doHttp(@NonNull Activity activity, @NonNull UpdateI updateI, boolean isStorePermission) {
        // Published before the request so that the activities launched from the callbacks can find
        // it.
        sUpdateI = updateI;
        // HttpManager is a shared instance, so the base URL, cid and sign key are set again on
        // every check; this throws if the base URL lacks an http or https prefix.
        configHttp(updateI);
        BaseHttpRequest httpRequest = null;
        UpdateRequestBean requestBean = updateI.getRequest();
        UpdateRequestBean4AMS requestBean4AMS = updateI.getRequest4AMS();

        // When both request beans are present, the plain request is used and the AMS one is
        // ignored.
        if (requestBean != null) {
            HttpOnNextListener listener = new HttpOnNextListener<UpdateResponse>() {
                @Override
                public void onNext(UpdateResponse response) {
                    if (response == null) {
                        checkSysUpdate(activity, updateI);
                        return;
                    }
                    if (response.version != null && response.version.upgrade) {
                        // Converts the plain response into the AMS form so that UpdateActivity
                        // receives one response type; newver becomes a string and the version
                        // address becomes the download URL.
                        UpdateResponse4AMS responseAMS = UpdateResponse4AMS.create()
                                .setForce(response.version.force)
                                .setLatestVersion(String.valueOf(response.version.newver))
                                .setUpgrade(response.version.upgrade)
                                .setAddress(null)
                                .setMsg(response.version.msg)
                                .setDownloadUrl(response.version.address);
                        UpdateActivity.lunchActivity(activity, updateI.getUpdateView(), updateI.getDownloadPath(), isStorePermission, updateI.getDownloadName(), updateI.isAarch64(), responseAMS);
                    } else {
                        checkSysUpdate(activity, updateI);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    checkSysUpdate(activity, updateI);
                }
            };
            httpRequest = new UpdateRequestBean(listener, activity, updateI);


        } else if (requestBean4AMS != null) {
            HttpOnNextListener listener = new HttpOnNextListener<UpdateResponse4AMS>() {
                @Override
                public void onNext(UpdateResponse4AMS resp) {

                    if (resp != null && resp.upgrade != null && resp.upgrade) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateActivity.lunchActivity(activity, updateI.getUpdateView(), updateI.getDownloadPath(), isStorePermission, updateI.getDownloadName(), updateI.isAarch64(), resp);
                            }
                        });
                    } else {
                        checkSysUpdate(activity, updateI);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    checkSysUpdate(activity, updateI);
                }
            };
            httpRequest = new UpdateRequestBean4AMS(listener, activity, updateI);
        }
        // With neither request bean, nothing is sent and sysUpdateCallback is not called.
        if (httpRequest == null) return;

        httpRequest.setShowProgress(false);
        httpRequest.setShowToast(false);
        httpManager.doHttpDeal(httpRequest);
    }

    private static final String SP_NAME_UPDATE = "SP_NAME_UPDATE";
    private static final String SP_KEY_SYS_UPDATE = "SP_KEY_SYS_UPDATE";

    /**
     * Decides whether to prompt for a system upgrade and reports the decision through
     * sysUpdateCallback on every path.
     */
    private void checkSysUpdate(@NonNull Activity activity, @NonNull UpdateI updateI) {
        // Devices already at or above the configured API level are never prompted.
        if (activity == null || Build.VERSION.SDK_INT >= updateI.getSysUpdateApiLevel()) {
            updateI.sysUpdateCallback(false);
            return;
        }

        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences(SP_NAME_UPDATE, Context.MODE_PRIVATE);
        // Last request version for which the prompt was shown; -1 when none has been stored.
        int length = sp.getInt(SP_KEY_SYS_UPDATE, -1);

        // Prompts only when the request version is newer than the stored one: with 5 stored,
        // version 5 reports false and version 6 prompts.
        if (updateI.getRequest() == null || updateI.getRequest().version == null || updateI.getRequest().version <= length) {
            updateI.sysUpdateCallback(false);
            return;
        }
        updateI.sysUpdateCallback(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SysUpdateActivity.lunchActivity(activity, updateI.getSysUpdateView());
            }
        });
        // Saving the version stops the prompt from repeating until the request version rises.
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SP_KEY_SYS_UPDATE, updateI.getRequest().version);
        edit.apply();
    }

    /**
     * Asks the caller's UpdateI for a dialog for this activity and shows it if it is not already
     * showing. Returns null when no check is active or the caller supplies no dialog.
     */
    public static Dialog checkPermission(UpdateActivity activity) {
        if (sUpdateI == null) return null;
        Dialog dialog = sUpdateI.dialog(activity);
        if (dialog != null) {
            if (!dialog.isShowing()) dialog.show();
        }
        return dialog;
    }

    /**
     * UpdateActivity.onCreate passes the activity and onDestroy passes null; null also drops
     * sUpdateI, which ends the state of the current check.
     */
    public static void setUpdateAct(UpdateActivity activity) {
        if (activity == null) {
            sActivityWeakReference = null;
            sUpdateI = null;
        } else {
            sActivityWeakReference = new WeakReference<>(activity);
        }

    }

    private void configHttp(@NonNull UpdateI updateI) {
        UpdateBaseRequestBean requestBean = updateI.getBaseRequest();

        UpdateUtil.checkUrl(requestBean.baseUrl);
        httpManager.setBaseUrl(requestBean.baseUrl);
        httpManager.setCid(requestBean.cid);
        httpManager.setSignKey(requestBean.signKey);
        httpManager.setLog(isDebug);
        HttpAesCrypto.setSignKey(requestBean.signKey);
    }


    @Deprecated
    public void clearFile() {

    }
}
