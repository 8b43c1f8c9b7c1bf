/*
 * Holds a major.minor.revision version parsed from dotted text, compares versions part by part,
 * and packs them into one integer.
 */
package com.calvivik.view.common;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MobileVersion {

    public static MobileVersion valueOf(String versionText) {
        return new MobileVersion(versionText);
    }

    private int majorVer = 0;
    private int minorVer = 0;
    private int revisionVer = 0;

    private static int baseMod = 1000;

    public MobileVersion() {

    }

    public MobileVersion(int major, int minor, int revision) {
        this.majorVer = major;
        this.minorVer = minor;
        this.revisionVer = revision;
    }

    /**
     * Null or blank text leaves 0.0.0. Empty tokens are dropped, non-numeric parts become 0 and
     * parts past the third are ignored, so "2.x.5.9" gives 2.0.5.
     */
    public MobileVersion(String versionNo) {
        if (StringUtils.isNotBlank(versionNo)) {
            String[] vers = StringUtils.split(versionNo, '.');
            if (vers.length > 0) {
                this.majorVer = NumberUtils.toInt(vers[0], 0);
            }
            if (vers.length > 1) {
                this.minorVer = NumberUtils.toInt(vers[1], 0);
            }
            if (vers.length > 2) {
                this.revisionVer = NumberUtils.toInt(vers[2], 0);
            }
        }
    }

    @Override
    public String toString() {
        return majorVer + "." + minorVer + "." + revisionVer;
    }

    public int getVersionNo() {
        // Each part is reduced modulo 1000 and packed into three-digit groups: 1.2.3 gives
        // (1*1000+2)*1000+3 = 1002003, while 1.1234.0 gives 1234000.
        return ((majorVer % baseMod * baseMod + minorVer % baseMod) * baseMod) + revisionVer % baseMod;
    }

    /**
     * The result is negative, zero or positive as this version is older, equal or newer, decided
     * by the first part that differs.
     */
    public int compareTo(MobileVersion o) {
        if (this.majorVer != o.majorVer)
            return this.majorVer - o.majorVer;
        if (this.minorVer != o.minorVer)
            return this.minorVer - o.minorVer;
        return this.revisionVer - o.revisionVer;
    }

    public int compareTo(String versionText) {
        MobileVersion otherVersion = new MobileVersion(versionText);
        return compareTo(otherVersion);
    }
}
