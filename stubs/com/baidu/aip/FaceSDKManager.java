// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// init() checks the licence as the SDK does: the licence file (an asset named licenseFileName) must
// be there; no licence can be had here, so without it the SDK stays uninitialised (isInitialized()).
package com.baidu.aip;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

import java.io.IOException;
import java.io.InputStream;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceTracker faceTracker;
    private boolean initialized;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseId, String licenseFileName) {
        initialized = false;
        if (context == null || licenseId == null || licenseId.isEmpty() || licenseFileName == null) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(licenseFileName);
            // the licence's signature is checked by the native SDK, which is absent: no licence passes
        } catch (IOException e) {
            // no licence file
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized FaceTracker getFaceTracker(Context context) {
        if (faceTracker == null) {
            faceTracker = new FaceTracker();
        }
        return faceTracker;
    }
}
