/*
 * Gives the app's display label, falling back to the package name when the label is empty or the
 * lookup throws.
 */
package com.lorsalin.module.crash_module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * @return 应用名称(取不到时为包名)
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            // An empty label counts as missing, so a label of "" returns the package name.
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (Exception e) {
            // 取不到应用名时用包名
        }
        return context.getPackageName();
    }
}
