/*
 * Defines the shared base for full-screen ads such as interstitial and rewarded formats, holding
 * the config, both contexts, the listener and the station targeting that each subclass uses.
 * Builder.build maps the config's simple class name onto AdvertisingViewConfigEnum and constructs
 * the matching subclass. It returns null for a null config or for any lookup or constructor
 * failure. The listener is set neither by the constructor nor by the Builder, so it stays null
 * until setListener is called, and subclasses check it before each callback. getAdmobBuilder and
 * getDFPBuilder give subclasses a request builder already filled with the config's keywords plus,
 * respectively, the consent flag or the station's custom targeting.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.List;

/**
 * This class handles different types of advertising: Admob, DFP, Facebook, etc
 */
public abstract class AdvertisingView {
    protected static final String TAG = AdvertisingView.class.getSimpleName();

    protected Context appContext;
    protected AdvertisingConfig adConfig;
    protected AdsManager.AdsListener listener;
    protected AppCompatActivity activityContext;
    private StationAdConfig stationAdConfig;
    private String deviceId;
    private boolean showTestAd;

    /**
     * Needs a non-null appContext, since its resources and content resolver are read here.
     * showTestAd is true whenever the cfg_is_on_store flag is false, and deviceId is the
     * ANDROID_ID passed through Util.md5 and upper-cased.
     */
    AdvertisingView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        this.adConfig = adConfig;
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.stationAdConfig = stationAdConfig;

        // used for test ads
        this.showTestAd = !appContext.getResources().getBoolean(R.bool.cfg_is_on_store);
        this.deviceId = Util.md5(Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    // same as for banner
    public AdsManager.AdsListener getListener() {
        return listener;
    }

    public void setListener(AdsManager.AdsListener listener) {
        this.listener = listener;
    }

    // optional extra setup step, does nothing by default
    public void postSetupAd() {};

    /**
     * Only stores the two configs; contexts are added with withAppContext and withActivityContext.
     * A missing app context makes the constructor above throw, which build() catches and turns
     * into null.
     */
    public static Builder builder(AdvertisingConfig config, StationAdConfig stationAdConfig) {
        return new Builder(config, stationAdConfig);
    }

    // all these methods should be overridden by concrete classes,  like Admob, Facebook, DFP, etc

    // this method setup the ad, but doesnt load it
    public abstract void setupAd();

    // this means that the ad is ready to show
    public abstract boolean isLoaded();

    // trigger ad load
    public abstract void load();

    // trigger ad show
    public abstract void show();

    // obtain the hash code of the current ad
    public abstract String adHashCode();

    // is playback interstitial
    public abstract boolean isInterstitial();

    public abstract boolean isTriggeredByPrompt();

    /**
     * Adds every configured keyword and skips a null or empty list. Consent is added only when
     * ApplicationManager reports a non-null value.
     */
    protected AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        // add base builder parameters
        AdRequest.Builder builder = new AdRequest.Builder();

        // add keywords from user config
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String word : config.getKeywords()) {
                builder.addKeyword(word);
            }
        }

        // check desired GDPR
        if (ApplicationManager.getInstance().isGdprUserConsent() != null) {
            // The consent flag is tri-state: true sends npa as "0", false sends "1", and null
            // leaves the extras bundle out entirely.
            Bundle bundle = new Bundle();
            bundle.putString("npa", ApplicationManager.getInstance().isGdprUserConsent() ? "0" : "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder;
    }

    /**
     * Same keyword handling as getAdmobBuilder, but instead of consent it adds custom targeting
     * from the station config. No targeting is added when stationAdConfig or its tag map is null.
     */
    protected AdManagerAdRequest.Builder getDFPBuilder(AdvertisingConfig config) {
        // add base builder parameters
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // add keywords from user config
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String word : config.getKeywords()) {
                builder.addKeyword(word);
            }
        }

        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                // Each map value is cast unchecked to a list of strings, and every string in it is
                // sent as a targeting value for that key.
                builder.addCustomTargeting(key, (List<String>) stationAdConfig.getDfpKeyTags().get(key));
            }
        }

        return builder;
    }

    final static class Builder {
        private AdvertisingConfig adConfig;
        private StationAdConfig stationAdConfig;
        private TriggeredAdConfig.TriggersEnum trigger;
        private AppCompatActivity activityContext;
        private Context appContext;

        Builder(AdvertisingConfig adConfig, StationAdConfig stationAdConfig) {
            this.adConfig = adConfig;
            this.stationAdConfig = stationAdConfig;
        }

        Builder withAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        Builder withActivityContext(AppCompatActivity activityContext) {
            this.activityContext = activityContext;
            return this;
        }

        Builder withTrigger(TriggeredAdConfig.TriggersEnum trigger) {
            this.trigger = trigger;
            return this;
        }

        public AdvertisingView build() {
            if (adConfig == null) {
                return null;
            }

            try {
                // valueOf needs an exact enum constant name, so a config whose class is
                // DFPInterstitialConfig yields a DFPInterstitialView. Any other class name throws
                // IllegalArgumentException, which the catch below logs before build() returns
                // null.
                AdvertisingViewConfigEnum avce = AdvertisingViewConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (avce) {
                    case AdmobInterstitialConfig: return new AdmobInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookInterstitialConfig: return new FacebookInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case DFPInterstitialConfig: return new DFPInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case AdmobRewardedConfig: return new AdmobRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookRewardedConfig: return new FacebookRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case InstreamaticInterstitialConfig: return new InstreamaticInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not create rewarded ad view for:" + adConfig.getAdUnit() + " " + e.getMessage());
            }
            return null;
        }
    }
};
