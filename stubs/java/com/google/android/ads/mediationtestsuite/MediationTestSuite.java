// Stand-in for the Google Mobile Ads Mediation Test Suite (com.google.android.ads:mediation-test-suite), not served
// in a usable form. There is no mediation to test: launching it only logs that.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the suite that checks the app's mediation setup, on the given test devices.
 */
public final class MediationTestSuite {

    private static final String TAG = "MediationTestSuite";
    private static final List<String> testDevices = new ArrayList<>();

    private MediationTestSuite() {
    }

    /** Marks a device (its hashed id) as a test device. */
    public static synchronized void addTestDevice(String deviceId) {
        if (!testDevices.contains(deviceId)) {
            testDevices.add(deviceId);
        }
    }

    public static synchronized void launch(Context context) {
        // This only logs, while the real suite opens its own screen.
        Log.i(TAG, "Mediation Test Suite is not available in this build (test devices: " + testDevices + ")");
    }
}
