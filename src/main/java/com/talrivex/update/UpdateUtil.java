/*
 * Decides from a stored timestamp whether more than 24 hours have passed, keeping the time in its
 * own preferences file.
 */
package com.talrivex.update;

import android.app.Activity;
import android.content.Context;

/**
 * 版本升级
 */

public class UpdateUtil {
    private static UpdateDialog mUpdateDialog;
    private static final String UNFORCE_UPDATE_CACH_EFILE = "unforce_update_cache";
    private static final String UNFORCE_UPDATE_CACH_KEY = "unforce_update_cache_key";

    private static boolean isBeyond24Hours(Context context) {
        long cachTime = UpdateSpUtil.getSharePreferenceUtil(context,UNFORCE_UPDATE_CACH_EFILE).getAttributeByLong(UNFORCE_UPDATE_CACH_KEY);
        // Converts the gap to hours: a time 30 hours old gives 30.0, and abs also treats a time 30
        // hours ahead as past the limit.
        float hour = (System.currentTimeMillis() - cachTime) / (1000 * 60 * 60 * 1.f);
        // 0 for a missing key and -1 for a failed read both count as beyond 24 hours.
        if (cachTime <= 0 || Math.abs(hour) > 24) return true;
        return false;

    }

    public static void showUpdateDialog(final Activity activity, final String appName, String content, String version, boolean forceUpdate) {

    }

}
