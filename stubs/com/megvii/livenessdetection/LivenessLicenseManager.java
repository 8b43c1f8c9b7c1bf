// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// The licence check stays in force: no licence can be had here, so the cached licence is always
// missing (0) and a licence handed in is refused.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    /** Expiry time of the cached licence, or 0 when there is none. */
    public long checkCachedLicense() {
        return 0;
    }

    @Override
    public String getContext(String uuid) {
        return "";
    }

    /** Takes a licence from the licence server's answer; the stand-in accepts none. */
    @Override
    public long setLicense(String license) {
        return 0;
    }
}
