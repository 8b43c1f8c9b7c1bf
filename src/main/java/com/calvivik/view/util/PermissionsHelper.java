/*
 * Wraps runtime permission checks for activities and fragments: each requestPermissions overload
 * returns true when everything is already granted, and otherwise starts the system permission
 * request and returns false, with the user's answer arriving later in onRequestPermissionsResult
 * under the given requestCode. The array overloads share hasPermissions, and isLocServiceEnable
 * separately reports whether GPS or network location is switched on.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionsHelper {
    /**
     * 申请权限
     * @param activity
     * @param permission 权限名称
     * @param requestCode 权限值
     * @return
     */
    public static boolean requestPermissions(Activity activity, String permission, int requestCode) {
        // A false return only means a request was started, not that the user refused.
        boolean success = true;
        int granted = ContextCompat.checkSelfPermission(activity, permission);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            success = false;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return success;
    }
    /**
     * 申请权限
     * @param fragment
     * @param permission 权限名称
     * @param requestCode 权限值
     * @return
     */
    public static boolean requestPermissions(Fragment fragment, String permission, int requestCode) {
        boolean success = true;
        // The permission check runs against the fragment's host activity.
        int granted = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            success = false;
            // Asking through the fragment sends the result to the fragment's own
            // onRequestPermissionsResult rather than to the activity's.
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return success;
    }
    /**
     * 申请多个权限
     * @param activity
     * @param permissions 权限名称集合
     * @param requestCode 权限值
     * @return
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean success = true;
        if (!hasPermissions(activity, permissions)) {
            success = false;
            // Every listed permission is requested again, including ones already granted.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return success;
    }
    /**
     * 申请多个权限
     * @param fragment
     * @param permissions 权限名称集合
     * @param requestCode 权限值
     * @return
     */
    public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        boolean success = true;
        if (!hasPermissions(fragment.getActivity(), permissions)) {
            success = false;
            fragment.requestPermissions(permissions, requestCode);
        }
        return success;
    }
    /**
     * 是否具有指定权限
     * @param ctx
     * @param permissions 权限名称集合
     * @return
     */
    public static boolean hasPermissions(Context ctx, String[] permissions) {
        // A null or empty array counts as granted, so the request overloads then return true
        // without asking.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                int granted = ContextCompat.checkSelfPermission(ctx, permission);
                // Stops at the first permission that is not granted.
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断定位开关是否打开.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough; the location permission itself is not checked here.
        if (gps || network) {
            return true;
        }
        return false;
    }
}
