/*
 * Handler DealFactory returns for action code 6; its deal method performs no action at all.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;

import com.calvivik.view.scanning.IScanDeal;

public class OpenOtherAppDeal implements IScanDeal {


    @Override
    public void deal(Activity activity, String result, String server, String mTargetUrl, int mCameraType) {

    }
}
