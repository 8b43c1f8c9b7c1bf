package com.calvivik.view.push;

import android.content.Context;

/**
 * The id and key are returned only for the package "com.calvivik.view"; any other package gets "".
 */
public class XiaoMiPushUtil {
    public static String getXIAOMI_APP_ID(Context context){
        String ret = "";
        String packagename = context.getPackageName();
        if("com.calvivik.view".equals(packagename)) {
            ret = "YOUR_XIAOMI_APP_ID";
        }
        return ret;
    }

    public static String getXIAOMI_APP_KEY(Context context){
        String ret = "";
        String packagename = context.getPackageName();
        if("com.calvivik.view".equals(packagename)) {
            ret = "YOUR_XIAOMI_APP_KEY";
        }
        return ret;
    }
}
