/*
 * Sends analytics events to the AppsFlyer SDK, but only when the configured AppsFlyer id string
 * resource is non-empty. The constructor reads that id, initialises and starts the SDK with a
 * listener that only writes results to the debug log, and sets a flag. Each track method checks
 * the flag and logs one named event with a small map of values, using the context kept from
 * construction. When the id is empty, every track call does nothing.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager {

    private static final String TAG = "AppsFlyerManager";

    /**
     * Set only when the id is non-empty; it guards every track method, because contextRef stays
     * null otherwise.
     */
    private boolean used = false;
    /**
     * Held weakly so the manager does not keep the context alive; once that context is collected,
     * get() returns null and the null is passed to logEvent as is.
     */
    private WeakReference<Context> contextRef;

    public AppsFlyerManager(Context context) {
        String appsFlyerId = context.getResources().getString(R.string.cfg_appsflyer_id);
        if(!StringUtil.isStringEmpty(appsFlyerId)) {
            used = true;
            this.contextRef = new WeakReference<>(context);

            // Conversion and attribution callbacks store nothing; they only log each key and
            // value, or the error message.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet())
                        Log.d(TAG, "conversion_attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d(TAG, "error onConversionFailure : " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet())
                        Log.d(TAG, "onAppOpen_attribute: " + attrName + " = " + attributionData.get(attrName));
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                }
            };


            AppsFlyerLib.getInstance().init(appsFlyerId, conversionListener, context);
            // Initialisation uses the constructor's context, while start uses the application
            // instance.
            AppsFlyerLib.getInstance().start(PlayerApplication.getInstance());
        }

    }

    public void trackLoadScreenView(long time) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("time", time);
            AppsFlyerLib.getInstance().logEvent(contextRef.get(), "load_screen", eventValue);
        }
    }

    public void trackCallToListen(String number) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("number", number);
            AppsFlyerLib.getInstance().logEvent(contextRef.get(), "call_to_listen", eventValue);
        }
    }

    public void trackStream(Stream stream, long duration) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("live", stream.getLive());
            eventValue.put("duration", duration);
            // The event name depends on the stream type: a stream that Util.isVideo accepts gives
            // "stream_video", and any other gives "stream_audio".
            AppsFlyerLib.getInstance().logEvent(contextRef.get(), "stream_" + (Util.isVideo(stream) ? "video" : "audio"), eventValue);
        }
    }

    public void trackSocialItem(SocialItem item) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("name", item.getName());
            eventValue.put("id", item.getId());
            eventValue.put("url", item.getUrl());
            AppsFlyerLib.getInstance().logEvent(contextRef.get(), "social", eventValue);
        }
    }

    public void trackPurchase() {
        if(used) {
            HashMap<String, Object> eventValue = new HashMap<>();
            // The purchase event carries an empty value map, so only the event name is recorded.
            AppsFlyerLib.getInstance().logEvent(contextRef.get(), "af_purchase", eventValue);
        }
    }
}
