// Stand-in for Huawei's HMS Scan Kit (com.huawei.hms:scan), which Maven Central does not serve.
// The kit's scanner runs inside HMS Core, a service this device does not have: startScan()
// answers ERROR_ABNORMAL_RESTRICTED, as the kit does where HMS Core is missing, and starts nothing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /** Intent extra holding the HmsScan result. */
    public static final String RESULT = "SCAN_RESULT";
    public static final int SUCCESS = 0;
    public static final int ERROR_ABNORMAL_RESTRICTED = 1;
    public static final int ERROR_INVALID_PARAM = 2;

    private ScanUtil() {
    }

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        if (activity == null) {
            return ERROR_INVALID_PARAM;
        }
        return ERROR_ABNORMAL_RESTRICTED;
    }
}
