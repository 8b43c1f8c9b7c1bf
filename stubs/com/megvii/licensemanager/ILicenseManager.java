// Stand-in for the Megvii licence manager (com.megvii.licensemanager), which no registry serves.
package com.megvii.licensemanager;

public interface ILicenseManager {
    String getContext(String uuid);

    long setLicense(String license);
}
