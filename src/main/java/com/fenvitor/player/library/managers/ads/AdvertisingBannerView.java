package com.fenvitor.player.library.managers.ads;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  Banner business logic should be put here
 */
public abstract class AdvertisingBannerView {
    /**
     * Each banner subclass creates its ad view in displayBanner(); this base class owns the
     * container reset, label and close-button visibility, and the log-level-gated tracking.
     */
    protected static final String TAG = AdvertisingBannerView.class.getSimpleName();

    AdvertisingConfig adConfig;
    AppCompatActivity activityContext;
    protected AdsManager.AdsListener listener;
    // parent layout current placed on
    ViewGroup parentContainer;
    int bannerWidthDimension;
    /**
     * Set by the subclass in displayBanner() and cleared on every showAdContainer(); its hashCode
     * is the instance id sent with tracking events, or -1 while null.
     */
    Object adBanner; // grab the admob,mgid,dfp banner when created
    List<WeakReference<Object>> banners;

    // hide/display label if ad is visible
    private TextView adLabel;

    private ImageView adClose;

    private int adLogLevel = 0;

    private static final int BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL = 4;
    private static final int BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL = 5;

    /**
     * adConfig and parentContainer are dereferenced without null checks by displayAdBanner(),
     * isAdAlreadyAttached() and the visibility helpers, so both must be non-null before display.
     */
    AdvertisingBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer,
                          TextView adLabel, ImageView adClose, AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {

        this.adConfig = adConfig;
        this.listener = listener;
        this.activityContext = activityContext;
        this.parentContainer = parentContainer;
        this.banners = banners;
        this.adLabel = adLabel;
        this.adClose = adClose;
        // Only used for the label and close-button padding maths; subclasses replace it with the
        // dimension matching the configured banner size.
        this.bannerWidthDimension = R.dimen.an_banner_small_width; // set default width for calculation

        // With no ApplicationManager instance the level stays 0, which turns off all banner
        // tracking below.
        adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    // just return ad unit id so we can match listener events for specific views
    public String getAdUnitId() {
        return adConfig != null ? adConfig.getAdUnit() : null;
    }

    /**
     * Displays ad if configuration present, call overriden create method (admob, mgid, dfp, etc)
     */
    void displayAdBanner() {
        // if the same code is called multiple times does nothing the second time
        if (isAdAlreadyAttached()) {
            return;
        }

        // A missing or empty ad unit hides the whole container instead of leaving an empty slot
        // visible.
        if (adConfig != null && !TextUtils.isEmpty(adConfig.getAdUnit())) {
            Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());

            // restore parent container visibility for reuse
            showAdContainer();

            // create new banner
            displayBanner();

            // position the ad label and close button
            setupText();

        } else {
            hideAdContainer();
        }
    }

    // check if same adunit is already set attached as first child
    protected boolean isAdAlreadyAttached() {
        // Only an AdView that is the first child is recognised; any other first child lets
        // displayAdBanner() clear the container and build a new banner.
        return (this.parentContainer.getChildCount() > 0 &&
                this.parentContainer.getChildAt(0) instanceof AdView &&
                ((AdView)this.parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit()));
    }

    // impression tracking
    void trackBannerImpression() {
        // Impressions are tracked only from level 4 up; the extra check for 0 never changes the
        // result because 0 is already below 4.
        if (adLogLevel < BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL || adLogLevel == 0) {
            return;
        }

        AnalyticsManager.getInstance().trackAdImpression(getStation(), adConfig.getId(), bannerInstanceId());
    }

    // tracking click events
    void trackBannerClick() {
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    // tracking ad load events
    void trackBannerLoad() {
        // Load and failure events need exactly level 5, unlike clicks and impressions, which
        // accept any level of 4 or more.
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    // tracking failed banner load
    void trackBannerFailed(String reason){
        if (adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(getStation(), adConfig.getId(), reason, bannerInstanceId());
        }
    }

    // current banner instance id
    private String bannerInstanceId() {
        return String.valueOf(adBanner != null ? adBanner.hashCode() : -1);
    }

    abstract void displayBanner();

    // this method mark this specific ad label visible and it's parent container visible
    synchronized void markBannerVisible() {
        // first mark parent visible
        parentContainer.setVisibility(View.VISIBLE);


        if (adLabel != null) {
            // then mark label visible only if exisst
            adLabel.setVisibility(View.VISIBLE);
            adLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
            Log.d(TAG, "markBannerVisible->markLabel visible...." +  adConfig.getAdUnit());
        }

        if (adClose != null) {
            // then mark ad visible only if exisst
            adClose.setVisibility(View.VISIBLE);
            Log.d(TAG, "markBannerVisible->markAdClose visible..." +  adConfig.getAdUnit());
        }
    }

    // this method hides this specific ad label and close button
    protected synchronized void markBannerInvisible() {
        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }

        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    // reposition ad text should display on right of cannter
    private void setupText() {
        if (adLabel != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Screen width in pixels serves as the available banner width.
            activityContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int bannerWidth = displaymetrics.widthPixels;

            try {
                int adWidth = parentContainer.getContext().getResources().getDimensionPixelSize(bannerWidthDimension);
                // Half the free space on each side pushes the label and close button to the edges
                // of the centred ad, e.g. a 1080px screen and 960px ad width give 60px padding.
                adLabel.setPadding(0, 0, (bannerWidth - adWidth) / 2, 0);

                if (adClose != null) {
                    adClose.setPadding((bannerWidth - adWidth) / 2, 0, 0, 0);
                }

            } catch (Exception e) {
                // A missing dimension resource only skips the repositioning; the banner still
                // shows.
                Log.e(TAG, "Could not handle banner dimension:" + bannerWidthDimension, e);
            }
        }
    }

    // hides the container, label and close button
    private void hideAdContainer() {
        parentContainer.setVisibility(View.GONE);

        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }

        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    // reset container from previous use
    private void showAdContainer() {
        parentContainer.setVisibility(View.VISIBLE);
        // remove previous views from container
        parentContainer.removeAllViews();
        // remove previous banner reference
        adBanner = null;
    }

    // retrieve current station
    private Station getStation() {
        // Tracking calls this without a null check, so ApplicationManager must be created by the
        // time any tracking level is on.
        return ApplicationManager.getInstance().getLastStation();
    }

    public static Builder builder(AppCompatActivity activity) {
        return new Builder(activity);
    }

    // creates the banner view matching the config type
    final static class Builder {
        private AdvertisingConfig adConfig;
        private AppCompatActivity activityContext;
        private ViewGroup parentContainer;
        private TextView adLabel;
        private ImageView adClose;
        private AdsManager.AdsListener listener;

        /**
         * Defaults to an empty list, so a builder without withBanners() still hands the view a
         * non-null list.
         */
        List<WeakReference<Object>> banners = new ArrayList<>();

        Builder(AppCompatActivity activityContext) {
            this.activityContext = activityContext;
        }

        Builder withAdConfig(AdvertisingConfig adConfig) {
            this.adConfig = adConfig;
            return this;
        }

        Builder withParentContainer(ViewGroup parentContainer) {
            this.parentContainer = parentContainer;
            return this;
        }

        Builder withAdsLabel(TextView adLabel) {
            this.adLabel = adLabel;
            return this;
        }

        Builder withAdsClose(ImageView adClose) {
            this.adClose = adClose;
            return this;
        }

        Builder withAdListener(AdsManager.AdsListener listener) {
            this.listener = listener;
            return this;
        }

        Builder withBanners(List<WeakReference<Object>> banners) {
            this.banners = banners;
            return this;
        }

        /**
         * The banner type follows the config's simple class name; an unknown name makes valueOf
         * throw, which is logged, and the result is null, just like a null config.
         */
        public AdvertisingBannerView build() {
            if (adConfig == null) {
                return null;
            }

            try {
                AdvertisingConfigEnum ace = AdvertisingConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (ace) {
                    case AdmobBannerConfig: return new AdmobBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case MGIDBannerConfig: return new MGIDBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case DFPBannerConfig: return new DFPBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case FacebookBannerConfig: return new FacebookBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not create adview for:" + adConfig.getAdUnit(), e);
            }

            return null;
        }
    }
}
