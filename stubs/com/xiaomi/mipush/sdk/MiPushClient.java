// Stand-in for the Xiaomi push SDK entry com.xiaomi.mipush.sdk.MiPushClient (vendor push SDK served by no
// registry). There is no Xiaomi push service here: the device never gets a registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
