package com.nielsen.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for Nielsen's com.nielsen.app.sdk.AppSdk (measurement SDK): it measures and sends
 * nothing. It is valid when its config names an "appid"; play/loadMetadata/stop/end and the
 * playhead are logged only. The user's opt-out choice is kept (in SharedPreferences): the opt-out
 * page is a local one whose links go to "nielsenappsdk://1" (opt out) and "nielsenappsdk://0"
 * (opt back in), which userOptOut takes.
 */
public class AppSdk {

    private static final String TAG = "AppSdk";
    private static final String PREFS = "nielsen_appsdk_stub";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final String OPT_OUT_PAGE = "data:text/html,"
            + "<html><body style='font-family:sans-serif;padding:16px'>"
            + "<p>Audience measurement</p>"
            + "<p><a href='nielsenappsdk://1'>Opt out</a></p>"
            + "<p><a href='nielsenappsdk://0'>Opt in</a></p>"
            + "</body></html>";

    private final SharedPreferences preferences;
    private final boolean valid;

    /**
     * The notifier is ignored, so this stub never calls onAppSdkEvent, whereas Nielsen's SDK
     * reports its events through it.
     */
    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        valid = config != null && config.optString("appid", "").length() > 0;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean getOptOutStatus() {
        return preferences.getBoolean(KEY_OPT_OUT, false);
    }

    public String userOptOutURLString() {
        return OPT_OUT_PAGE;
    }

    /**
     * Takes "nielsenappsdk://1" (opt out) or "nielsenappsdk://0" (opt in); false for anything else.
     */
    public boolean userOptOut(String optOut) {
        if ("nielsenappsdk://1".equals(optOut) || "nielsenappsdk://0".equals(optOut)) {
            preferences.edit().putBoolean(KEY_OPT_OUT, optOut.endsWith("1")).apply();
            return true;
        }
        return false;
    }

    public void loadMetadata(JSONObject metadata) {
        Log.d(TAG, "loadMetadata " + metadata);
    }

    public void play(JSONObject channelInfo) {
        Log.d(TAG, "play " + channelInfo);
    }

    public void setPlayheadPosition(long playheadPosition) {
        Log.d(TAG, "setPlayheadPosition " + playheadPosition);
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void end() {
        Log.d(TAG, "end");
    }
}
