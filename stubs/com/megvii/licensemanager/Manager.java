// Stand-in for the Megvii licence manager (com.megvii.licensemanager), which no registry serves.
// The vendor's licence server can't be reached and the check stays in force: takeLicenseFromNetwork
// gets no licence, so the registered managers keep none.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager manager) {
        if (manager != null) {
            managers.add(manager);
        }
    }

    /** Asks the licence server for the licences of the registered managers. Refused: none given. */
    public void takeLicenseFromNetwork(String uuid) {
        for (ILicenseManager manager : managers) {
            manager.getContext(uuid);
        }
    }
}
