/*
 * Title-less activity that hosts the app-update dialog. lunchActivity packs the view bean, the
 * download directory and name, the store and aarch64 flags and the upgrade response into intent
 * extras. onCreate unpacks them into a VersionUpdateUtil, which builds and shows the dialog, and
 * then registers the activity with Update so that the unknown-sources permission flow can return
 * here. onDestroy unregisters it, which clears Update's static state, and dismisses the dialog.
 */
package com.lorsalin.lib.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.lorsalin.lib.update.dialog.VersionUpdateUtil;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;
import com.lorsalin.lib.update.model.UpdateViewBean;

import java.io.File;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class UpdateActivity extends Activity {

    /**
     * Extra keys shared by lunchActivity and init; both sides must use the same constants.
     */
    private static final String VIEW_BEN_KEY = "viewBean";
    private static final String DOWNLOAD_PATH_KEY = "downloadPath";
    private static final String DOWNLOAD_NAME_KEY = "downloadName";
    private static final String IS_AARCH_64_KEY = "isAarch64Key";
    private static final String UPDATE_RESPONSE_KEY = "updateResponse";

    private static final String IS_STORE_KEY = "isStore";

    private VersionUpdateUtil versionUpdateUtil;
    private String downloadFilePath;

    public static void lunchActivity(Context context, UpdateViewBean viewBean, String downloadPath, boolean isStore, String downloadName, boolean isAarch64, UpdateResponse4AMS updateResponse4AMS) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(VIEW_BEN_KEY, viewBean);
        intent.putExtra(DOWNLOAD_PATH_KEY, downloadPath);
        intent.putExtra(IS_STORE_KEY, isStore);
        intent.putExtra(DOWNLOAD_NAME_KEY, downloadName);
        intent.putExtra(IS_AARCH_64_KEY, isAarch64);
        intent.putExtra(UPDATE_RESPONSE_KEY, updateResponse4AMS);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no active check there is no UpdateI to serve the dialog, so the activity closes.
        if (Update.sUpdateI == null) {
            finish();
            return;
        }
        init(getIntent());
        // Registered after init so that Update.checkPermission can start the settings screen from
        // this activity.
        Update.setUpdateAct(this);
    }

    private void init(Intent intent) {
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        UpdateResponse4AMS updateResponse4AMS = (UpdateResponse4AMS) extras.getSerializable(UPDATE_RESPONSE_KEY);

        downloadFilePath = extras.getString(DOWNLOAD_PATH_KEY, "");
        versionUpdateUtil = new VersionUpdateUtil();
        // Makes the download directory end with a separator so a file name can be appended:
        // "/sdcard/app" becomes "/sdcard/app/".
        if (!downloadFilePath.endsWith(File.separator)) {
            downloadFilePath += File.separator;
        }
        // The OkHttp client handed to the dialog speaks only HTTP/1.1.
        versionUpdateUtil.initDialog(this, new OkHttpClient.Builder().protocols(Collections.singletonList(Protocol.HTTP_1_1)).build(), (UpdateViewBean) extras.getSerializable(VIEW_BEN_KEY), downloadFilePath, extras.getBoolean(IS_STORE_KEY));
        versionUpdateUtil.showUpdateDialog(extras.getString(DOWNLOAD_NAME_KEY, ""), extras.getBoolean(IS_AARCH_64_KEY), updateResponse4AMS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installation resumes only when the unknown-sources screen opened by
        // Update.checkPermission returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Update.REQUEST_PERMISSION_CODE) {
                versionUpdateUtil.install();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This also nulls Update.sUpdateI, so later launches of either update activity finish
        // until a new check runs.
        Update.setUpdateAct(null);
        if (versionUpdateUtil != null) {
            versionUpdateUtil.dismiss();
        }
        super.onDestroy();
    }
}
