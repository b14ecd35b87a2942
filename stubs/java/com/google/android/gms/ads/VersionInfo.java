// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

/**
 * A version number.
 */
public final class VersionInfo {

    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion + "." + microVersion;
    }
}
