package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (Universal Analytics, play-services-analytics): the served build
 * (8.4.0) calls Play services internals that the newer play-services-basement the rest of the app
 * needs no longer has, so it can't run. It measures and sends nothing: trackers keep what is set.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        return tracker;
    }
}
