package com.fenvitor.player.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;

/**
 * Tracks the resumed activity by counting resumed activities, so the label interstitial flag is
 * raised whenever an ad activity comes up, from the app's own screen or from the background, and
 * cleared when it goes.
 */
class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppLifecycleTracker";

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is started....");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is resumed....");
        // Counts resumes, not starts. The count goes 0 to 1 only when no other activity is
        // resumed, which marks the app coming to the foreground.
        ++activityReferences;
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            if (AdsManager.getInstance() != null
                    && AdsManager.getInstance().isLabelInterstitialDisplayed(activity.getLocalClassName())
                    && AppStateManager.getInstance() != null)
            // Application came into foreground on an activity that can display label interstitial
            {
                AppStateManager.getInstance().setInterstitialVisible(true);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is paused...");
        // Read before decrementing, so a pause caused by rotation or another configuration change
        // does not count as going to the background. The flag is then checked on the next resume.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
        // Reaching zero means the last resumed activity paused. If the next activity resumes
        // afterwards, the count briefly hits zero and the flag is cleared, then set again.
        if (activityReferences == 0 && !isActivityChangingConfigurations) {
            if (AdsManager.getInstance() != null
                    && AdsManager.getInstance().isLabelInterstitialDisplayed(activity.getLocalClassName())
                    && AppStateManager.getInstance() != null)
            // Application went into background on an activity that can display label interstitial
            {
                AppStateManager.getInstance().setInterstitialVisible(false);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is stopped...");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
