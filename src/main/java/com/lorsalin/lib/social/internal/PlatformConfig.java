/*
 * Keeps one app id per sharing platform in a static EnumMap shared by the whole process. init
 * takes the application context and reads the WeChat id from the manifest meta-data. The same id
 * is stored for both WX and WX_TIMELINE. Calling init after setAppId overwrites those two entries
 * when the meta-data is present, and getContext returns null until init has run.
 */
package com.lorsalin.lib.social.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * 各平台的appId. init从应用清单的meta-data读取(微信为"WX_APPID"), 也可用setAppId设置; 未配置时为null.
 */
public class PlatformConfig {

    public static final String META_WX_APPID = "WX_APPID";

    private static final Map<PlatformType, String> APP_IDS = new EnumMap<>(PlatformType.class);
    private static Context sContext;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept rather than the caller's, so a static field does not pin
        // an Activity.
        sContext = context.getApplicationContext();
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_WX_APPID) != null) {
                // Manifest meta-data that looks numeric comes back as a number, so String.valueOf
                // turns any stored type into text.
                String wxAppId = String.valueOf(meta.get(META_WX_APPID));
                APP_IDS.put(PlatformType.WX, wxAppId);
                APP_IDS.put(PlatformType.WX_TIMELINE, wxAppId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 没有配置时各平台appId为空
        }
    }

    public static void setAppId(PlatformType type, String appId) {
        APP_IDS.put(type, appId);
    }

    public static String getAppId(PlatformType type) {
        return APP_IDS.get(type);
    }

    public static Context getContext() {
        return sContext;
    }
}
