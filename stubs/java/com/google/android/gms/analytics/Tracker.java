package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (see {@link GoogleAnalytics}): keeps its fields and
 * sends no hit.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setAppId(String appId) {
        set("&aid", appId);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void send(Map<String, String> hit) {
    }
}
