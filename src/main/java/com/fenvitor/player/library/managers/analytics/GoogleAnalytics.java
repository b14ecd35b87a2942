/*
 * Sends Google Analytics screen views through two trackers, one built from the configured
 * analytics id and one from the configured global id. Both share the app id, advertising-id
 * collection and user id, and each screen view goes to both.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.DataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics
{
    private static final String TAG = GoogleAnalytics.class.getSimpleName();

    private Tracker tracker;
    private com.google.android.gms.analytics.GoogleAnalytics analytics;
    private String appId;
    private Tracker globalTracker;
    private String globalId;

    /**
     * appId and globalId must be read before setAnalyticsId, which uses them.
     */
    GoogleAnalytics(Context context) {
        Log.d(TAG, "construct");
        analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        appId = context.getString(R.string.cfg_application_name);
        globalId = context.getString(R.string.cfg_google_analytics_global);
        setAnalyticsId(context.getString(R.string.cfg_google_analytics));
        Log.d(TAG, "/construct");
    }

    /**
     * Replaces both trackers, the global one too; the user id is read now, so later changes reach
     * the trackers only after another call.
     */
    void setAnalyticsId(String id) {
        Log.d(TAG, "setId app");
        tracker = analytics.newTracker(id);
        tracker.setAppId(appId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.set("&uid", DataManager.getInstance().getUserId());

        Log.d(TAG, "setId global");
        globalTracker = analytics.newTracker(globalId);
        globalTracker.setAppId(appId);
        globalTracker.enableAdvertisingIdCollection(true);
        globalTracker.set("&uid", DataManager.getInstance().getUserId());
    }

    /**
     * The screen name stays set on each tracker for later hits.
     */
    public void trackScreenView(String name) {
        tracker.setScreenName(name);
        globalTracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        globalTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
