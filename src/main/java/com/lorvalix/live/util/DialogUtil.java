/*
 * Wraps an Activity to show a non-cancelable alert, titled with the message, whose only button
 * finishes that Activity; onDestory drops the reference.
 */
package com.lorvalix.live.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil{
    private Activity activity;
    public DialogUtil(Activity activity){
        this.activity=activity;
    }

    public void showDialog(String message) {
        new AlertDialog.Builder(activity).setTitle(message)
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }

                }).setCancelable(false).create().show();
    }

    /**
     * Call last: showDialog and the dialog's button both use the activity field that this sets to
     * null.
     */
    public void onDestory(){
        activity = null;
    }
}
