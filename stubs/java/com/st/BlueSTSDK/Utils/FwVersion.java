package com.st.BlueSTSDK.Utils;

/**
 * Stand-in of BlueSTSDK's firmware version: major.minor.patch, ordered.
 */
public class FwVersion implements Comparable<FwVersion> {
    protected final int majorVersion;
    protected final int minorVersion;
    protected final int patchVersion;

    public FwVersion(int major, int minor, int patch) {
        majorVersion = major;
        minorVersion = minor;
        patchVersion = patch;
    }

    @Override
    public int compareTo(FwVersion o) {
        if (majorVersion != o.majorVersion) {
            return Integer.compare(majorVersion, o.majorVersion);
        }
        if (minorVersion != o.minorVersion) {
            return Integer.compare(minorVersion, o.minorVersion);
        }
        return Integer.compare(patchVersion, o.patchVersion);
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion + "." + patchVersion;
    }
}
