// Stand-in for the Huawei push entry com.huawei.hms.push.HmsMessaging (vendor SDK served by no registry).
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private boolean autoInit;

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInit;
    }
}
