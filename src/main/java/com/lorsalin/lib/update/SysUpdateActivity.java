/*
 * Title-less activity that shows a SysUpdateDialog built from a serialized SysUpdateViewBean
 * passed in the launch intent, and finishes when the dialog's close button is pressed.
 * Update.checkSysUpdate starts it, and it refuses to run once Update.sUpdateI has been cleared.
 */
package com.lorsalin.lib.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.lorsalin.lib.update.dialog.SysUpdateDialog;
import com.lorsalin.lib.update.model.SysUpdateViewBean;

public class SysUpdateActivity extends Activity {

    private static String viewBenKey = "viewBean";

    public static void lunchActivity(Context context, SysUpdateViewBean viewBean) {
        Intent intent = new Intent();
        intent.setClass(context, SysUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(viewBenKey, viewBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Update.setUpdateAct(null) clears sUpdateI, so a launch arriving after that finishes at
        // once.
        if (Update.sUpdateI == null) {

            finish();
            return;
        }
        init(getIntent());
    }

    private void init(Intent intent) {
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        SysUpdateDialog dialog = new SysUpdateDialog(this, (SysUpdateViewBean) extras.getSerializable(viewBenKey));
        dialog.setonBtnClickListener(new SysUpdateDialog.IBtnClickListener() {
            @Override
            public void close(View v) {

                finish();
            }
        });
        dialog.show();
    }
}
