/*
 * Shows an MGID widget as a banner. displayBanner makes a JavaScript-enabled WebView, wires its
 * page callbacks to the listener, visibility and tracking, and adds it to the parent container. It
 * then stores the banner in the shared list and in MGIDManager and loads the widget. The page
 * callbacks are the only load signal: a finished page counts as loaded and as an impression, an
 * error as a failure, and a followed link as a click. MGIDManager may later call refresh to reload
 * the same WebView; kill tears it down.
 */
package com.fenvitor.player.library.managers.ads;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * MGID banner: the MGID widget of the ad unit rendered in a WebView inside the parent container.
 * Taps on the ad open in the browser. The banner itself is kept in the shared banner list so
 * AdsManager can resume (play) and destroy (kill) it.
 */
public class MGIDBannerView extends AdvertisingBannerView {

    private WebView webView;
    /**
     * Set by a load error and reset when a new page starts, so the finish callback of a page that
     * errored is not reported as a successful load.
     */
    private boolean failed;

    MGIDBannerView(AppCompatActivity activityContext, AdvertisingConfig bc, ViewGroup viewParent,
                   TextView adLabel, ImageView adClose,
                   AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activityContext, bc, viewParent, adLabel, adClose, listener, banners);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    void displayBanner() {
        final String bannerInfo = "id: " + adConfig.getId() + "/unitId:" + adConfig.getAdUnit();
        Log.d(TAG, "Start building MGID banner with " + bannerInfo);
        // Only the first banner builds the manager; later calls keep the existing one, which
        // register and load below depend on.
        MGIDManager.initialize(activityContext);

        webView = new WebView(parentContainer.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (failed) {
                    return;
                }
                Log.d(TAG, "Banner MGID-LOADED->" + bannerInfo);
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false,
                        String.valueOf(view.hashCode()));
                markBannerVisible();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
                // The widget gives no separate impression signal, so a finished page is tracked as
                // both a load and an impression.
                trackBannerImpression();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onFailed(bannerInfo, errorCode + " " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link the page follows is treated as an ad click and handed to an outside
                // viewer. Returning true keeps the WebView on the widget.
                return openAd(bannerInfo, Uri.parse(url));
            }
        });
        adBanner = webView;

        parentContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner object, not its WebView, goes into the shared list.
        this.banners.add(new WeakReference<>(this));
        MGIDManager.getInstance().register(this);
        load();
    }

    private void load() {
        String adUnit = adConfig.getAdUnit();
        // An ad unit starting with http is loaded as a page. Otherwise it is a widget id, e.g.
        // 12345, wrapped in inline HTML that pulls the script for widget 12345 against the MGID
        // base URL.
        String url = MGIDManager.getInstance().getWidgetUrl(adUnit);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(MGIDManager.getInstance().getWidgetBaseUrl(),
                    MGIDManager.getInstance().getWidgetHtml(adUnit), "text/html", "UTF-8", null);
        }
    }

    private void onFailed(String bannerInfo, String reason) {
        failed = true;
        Log.e(TAG, "Banner MGID ->" + bannerInfo + " FAILED TO LOAD with reason " + reason);
        if (listener != null) {
            listener.onAdFailedToLoad(reason);
        }
        markBannerInvisible();
        trackBannerFailed(reason);
    }

    // a tap on the ad leaves the app for the advertiser's page
    private boolean openAd(String bannerInfo, Uri uri) {
        Log.d(TAG, "Banner MGID-CLICK->" + bannerInfo);
        trackBannerClick();
        try {
            // With no app to handle the link, only a log line follows. The click is tracked either
            // way, because tracking runs first.
            activityContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Could not open MGID ad " + uri, e);
        }
        return true;
    }

    /**
     * Resumes the widget after a pause (tab or screen change).
     */
    public void play() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Reloads the widget so it shows fresh ads.
     */
    void refresh() {
        // After kill the WebView is null, so a refresh from MGIDManager on a killed banner does
        // nothing.
        if (webView != null) {
            load();
        }
    }

    /**
     * Destroys the widget; the banner can not be shown again.
     */
    public void kill() {
        if (MGIDManager.getInstance() != null) {
            MGIDManager.getInstance().unregister(this);
        }
        if (webView != null) {
            // The WebView is removed from the container before it is destroyed, and nulled so play
            // and refresh do nothing afterwards.
            parentContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        adBanner = null;
    }
}
