/*
 * Gives each caller a new AppPermission bound to the activity, for runtime permission requests.
 */
package com.talrivex.view.share;

import android.app.Activity;

/**
 * Description: 动态权限申请入口
 *
 * @see AppPermission
 */

public class LcPermissionWrapper {
    public static AppPermission get(Activity act) {
        return AppPermission.newPermissions(act);
    }
}
