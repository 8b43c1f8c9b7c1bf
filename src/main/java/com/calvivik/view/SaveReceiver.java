/*
 * Handles a save broadcast by committing a true save flag and the intent's SavePath extra to
 * EMobileApplication.mPref, as two separate commits.
 */
package com.calvivik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SaveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String openFile = intent.getExtras().getString("OpenFile");
        String isPackage = intent.getExtras().getString("ThirdPackage");
        String savePath = intent.getExtras().getString("SavePath");

        EMobileApplication.mPref.edit().putBoolean("isWpsSave", true).commit();
        EMobileApplication.mPref.edit().putString("wpsSavePath", savePath).commit();
    }
}
