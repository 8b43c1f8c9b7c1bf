/*
 * Stand-in for the GrowingIO Android agent (com.growingio.android:vds-android-agent), which no
 * registry serves. The woven calls only report an event that the app's own code has already
 * handled (the click ran, the toast/popup/dialog was shown), so this plain stand-in reports
 * nothing and never shows anything a second time.
 */
package com.growingio.android.sdk.autoburry;

import android.view.View;

public class VdsAgent {

    private VdsAgent() {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onItemClick(Object listener, View parent, View view, int position, long id) {
    }

    public static void onLocationChanged(Object listener, Object location) {
    }

    public static void showToast(Object toast) {
    }

    public static void showAtLocation(Object popupWindow, View parent, int gravity, int x, int y) {
    }

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {
    }

    /**
     * The agent checks that the woven call site is the expected class before reporting the show;
     * with no agent there is nothing to report.
     */
    public static boolean isRightClass(String className, String methodName, String methodDesc, String superClass) {
        return false;
    }
}
