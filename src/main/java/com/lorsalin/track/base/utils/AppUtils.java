/*
 * Two device checks: whether an su binary exists at a fixed set of paths, and whether a permission
 * is granted.
 */
package com.lorsalin.track.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 应用/设备状态
 */
public class AppUtils {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    /**
     * @return 设备上是否有su(已root)
     */
    public static boolean isRoot() {
        // Returns true at the first existing path, and only these eight paths are looked at.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 应用是否已获得该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // checkCallingOrSelfPermission tests the calling process during an IPC call, and this app
        // otherwise.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
