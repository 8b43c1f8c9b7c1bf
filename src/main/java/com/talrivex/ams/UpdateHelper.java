/*
 * Runs the app version check after the AMS decision is known. checkVersionUpdate asks AMSHelper to
 * install and stores the reported flag in amsEnabled. If the activity is still alive, it creates a
 * new Update and passes it an UpdateI callback object. That object supplies the download name and
 * path, the request beans and URL, the base request, the view resources and an unknown-sources
 * permission dialog. amsEnabled selects between the AMS endpoint and the other endpoint, and both
 * sUpdate and amsEnabled are static, shared by every callback.
 */
package com.talrivex.ams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.utils.LKDeviceIdUtil;
import com.lorsalin.lib.update.Update;
import com.lorsalin.lib.update.UpdateI;
import com.lorsalin.lib.update.model.SysUpdateViewBean;
import com.lorsalin.lib.update.model.UpdateBaseRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean4AMS;
import com.lorsalin.lib.update.model.UpdateViewBean;
import com.lorsalin.utils.file.FileUtil;

public class UpdateHelper {

    private static String TAG = "UpdateHelper";

    /**
     * Kept static so the permission dialog's confirm button can reach the Update that is currently
     * running.
     */
    private static Update sUpdate;

    /**
     * Written by the AMS listener before doCheckAppVersion runs, and read later by getRequest and
     * requestUrl.
     */
    public static boolean amsEnabled;

    /**
     * 由调用方Activity进行检查
     */
    public static void checkVersionUpdate(final Activity context) {
        AMSHelper.getInstance().install(new AMSHelper.OnAmsEnabledListener() {
            @Override
            public void onAmsNativeEnabled(boolean enabled) {
                amsEnabled = enabled;
                // 页面存活时才检查版本
                if (context != null && !context.isFinishing()) {
                    // Skipped when the activity is null or finishing; the cast to Activity in
                    // doCheckAppVersion relies on this caller passing an Activity.
                    doCheckAppVersion(context);
                }
            }
        }, context);
    }

    private static void doCheckAppVersion(final Context context) {
        sUpdate = new Update();
        sUpdate.doCheckAppVersion((Activity) context, false, new UpdateI() {

            @Override
            public String getDownloadName() {
                return "lk_oa";
            }

            @Override
            public boolean isAarch64() {
                return true;
            }

            @Override
            public int getSysUpdateApiLevel() {
                return 28;
            }

            @Override
            public String getDownloadPath() {
                String downloadPath = FileUtil.getCachePath(context);
                Log.d(TAG, "getDownloadPath " + downloadPath);
                return downloadPath;
            }

            @Override
            public UpdateRequestBean getRequest() {
                // Under AMS no plain request is built; getRequest4AMS builds the AMS bean from the
                // package name, the device id and the stored username.
                if (amsEnabled) {
                    return null;
                }
                String empId = EMobileApplication.mPref.getString(
                        "username", "");
                Log.d("lchttp empId", empId);
                return new UpdateRequestBean(842, empId);
            }

            @Override
            public UpdateRequestBean4AMS getRequest4AMS() {
                String empId = EMobileApplication.mPref.getString(
                        "username", "");
                return new UpdateRequestBean4AMS("luckyoaandroid", "8.4.2", 0.0, 0.0, context.getPackageName(),
                        LKDeviceIdUtil.getDeviceId(EMobileApplication.mApplication), empId, null);
            }

            @Override
            public String requestUrl() {
                // The path must match the bean chosen in getRequest, so both read the same
                // amsEnabled value.
                if (amsEnabled) {
                    return "resource/ams/version/client";
                } else {
                    return "resource/s/sys/oaStart";
                }
            }

            @Override
            public UpdateBaseRequestBean getBaseRequest() {
                return new UpdateBaseRequestBean(DomainConfig.getSapiBaseURL(), "YOUR_APP_ID", EnvConfig.apiGateway.getSecretKey());
            }

            @Override
            public UpdateViewBean getUpdateView() {
                UpdateViewBean updateViewBean = new UpdateViewBean();
                updateViewBean.titleDrawable = R.drawable.update_bg_top;
                return updateViewBean;
            }

            @Override
            public void setUid(String uid) {

            }

            @Override
            public String getUid() {
                return "";
            }

            // Asks the user to allow installs from unknown sources; confirming calls
            // checkPermission on the shared sUpdate. Limited to API 26 and up by the annotation.
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public Dialog dialog(Context context) {
                UpdateSingleBtnDialog mPermissionDialog = new UpdateSingleBtnDialog(context);
                mPermissionDialog.setDialogTitle("");
                mPermissionDialog.setDialogMsg("安装应用需要打开未知来源权限，请去设置中开启权限");
                mPermissionDialog.setDiaLogBtnClickListener(new UpdateSingleBtnDialog.OnDiaLogBtnClickListener() {
                    @Override
                    public void confirm(View view) {
                        sUpdate.checkPermission();
                    }
                });
                mPermissionDialog.show();
                return mPermissionDialog;
            }

            @Override
            public SysUpdateViewBean getSysUpdateView() {
                SysUpdateViewBean bean = new SysUpdateViewBean();
                bean.contentString = R.string.sys_update_content;
                return bean;
            }

            @Override
            public void sysUpdateCallback(boolean status) {

            }

        });
    }
}
