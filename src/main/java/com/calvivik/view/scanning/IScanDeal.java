/*
 * Single-method contract that every scan-result handler implements and DealFactory returns.
 */
package com.calvivik.view.scanning;

import android.app.Activity;

public interface IScanDeal {
    void deal(Activity activity, String result, String server, String action_setting, int type);
}
