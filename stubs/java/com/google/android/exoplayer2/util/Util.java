// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.util.Util (exoplayer-core, not served in this shape):
// only the user agent helper the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Miscellaneous helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * Returns "applicationName/versionName (Linux;Android release) ExoPlayerLib/2.9.6".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.9.6";
    }
}
