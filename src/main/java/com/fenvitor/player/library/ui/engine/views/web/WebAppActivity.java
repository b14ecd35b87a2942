/*
 * Hosts a web app in a WebView, opening either the address from the launch intent or a saved
 * override for it, with a banner ad area and an interstitial ad. onCreate reads the intent extras
 * and then calls setupAds and setupWebView in that order, and every load first passes through
 * formatUrl to add a lang parameter. Page scripts call the activity through the MobileApp bridge
 * to show the interstitial, start a Facebook login or close the screen. The activity answers by
 * calling the page's global onLoginSuccess, onLoginCancel and onBack functions. The ad callbacks
 * and the bridge share interstitialAd and isInterstitialLoading, and handler holds delayed reload
 * retries until onDestroy clears them.
 */
package com.fenvitor.player.library.ui.engine.views.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

public class WebAppActivity extends AppCompatActivity {

    private static final String TAG = WebAppActivity.class.getSimpleName();

    /**
     * Prefix of the preference key for an override address; the full key is the prefix plus the
     * intent's address, so an original address "x" is stored under "url_x" and each launched web
     * app keeps its own override.
     */
    private static final String KEY_URL = "url_";

    private String url;
    /**
     * Intent address, kept unchanged as the key suffix even after url is replaced by an override.
     */
    private String originalUrl;
    private String adUnitBanner;
    private String adUnitInterstitial;
    /**
     * A loaded interstitial that has not been shown yet, or null. With isInterstitialLoading it
     * limits the activity to one load in flight.
     */
    private InterstitialAd interstitialAd;

    private WebView webView;
    private FrameLayout webHolder;
    private FrameLayout adHolder;

    /**
     * Created on the main thread in onCreate; it runs the one-minute interstitial retries.
     */
    private Handler handler;

    private SharedPreferences preferences;
    private boolean isInterstitialLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.webapp);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String tmpUrl = getIntent().getStringExtra("url");
        originalUrl = tmpUrl;
        // A stored non-empty override takes precedence; a missing or empty value falls back to the
        // intent's "url" extra.
        if (StringUtil.isStringEmpty(preferences.getString(KEY_URL + originalUrl, null))) {
            url = tmpUrl;
        } else {
            url = preferences.getString(KEY_URL + originalUrl, null);
        }
        adUnitBanner = getIntent().getStringExtra("ad_unit_banner_android");
        adUnitInterstitial = getIntent().getStringExtra("ad_unit_interstitial_android");
        // The layout must be set before the findViewById calls, and both holders must exist before
        // setupAds and setupWebView add views into them.
        setContentView(R.layout.an_webapp_view);

        webHolder = (FrameLayout) findViewById(R.id.webview);
        adHolder = (FrameLayout) findViewById(R.id.ad);

        setupAds();
        setupWebView();
    }

    /**
     * In the debug configuration a placeholder image takes the banner's place, and tapping it
     * shows URLDialog for the current address. Without a banner unit the ad area is hidden.
     * Otherwise a smart banner is loaded. The interstitial is requested on its own whenever a unit
     * id exists, in debug too.
     */
    private void setupAds() {
        if (getResources().getBoolean(R.bool.an_cfg_debug)) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.imagead);
            imageView.setOnClickListener((v) -> {
                URLDialog.getInstance(url).show(getSupportFragmentManager(), "dialog");
            });
            // The height comes from a dimension resource, so the placeholder takes the banner
            // height.
            adHolder.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height));
        } else if (StringUtil.isStringEmpty(adUnitBanner)) {
            adHolder.setVisibility(View.GONE);
        } else {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitBanner);
            adHolder.addView(adView);
            adView.loadAd(getAdRequest());
        }
        if (!StringUtil.isStringEmpty(adUnitInterstitial)) {
            requestNewInterstitial();
        }
    }

    private AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (getResources().getBoolean(R.bool.an_cfg_debug)) {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceId = Util.md5(android_id).toUpperCase();
        }
        return builder.build();
    }

    private void requestNewInterstitial() {
        // Returns while an ad is held or loading, so calls from setupAds, the retry handler and
        // the dismiss callback never start parallel loads.
        if (interstitialAd != null || isInterstitialLoading) {
            return;
        }
        // Set before the asynchronous load; only the load and full-screen callbacks clear it.
        isInterstitialLoading = true;
        InterstitialAd.load(this, adUnitInterstitial, getAdRequest(), interstitialAdLoadCallback);
    }

    /**
     * On success it keeps the ad and attaches fullScreenContentCallback, so dismissing the ad
     * triggers the next load. On failure it clears the state and schedules another attempt.
     */
    private final InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd adLoaded) {
            Log.d(TAG, "Admob On ad loaded->" + adLoaded + ", " + adUnitInterstitial);
            interstitialAd = adLoaded;
            isInterstitialLoading = false;
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + loadAdError + "->" + adUnitInterstitial);
            isInterstitialLoading = false;
            interstitialAd = null;
            // The delay is 1 * 60 * 1000 = 60000 ms. Posting through handler lets onDestroy cancel
            // the retry.
            handler.postDelayed(() -> {
                requestNewInterstitial();
            }, 1 * 60 * 1000);
        }
    };

    final private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            Log.d(TAG, "Admob On ad clicked->" + adUnitInterstitial);
            // Code to be executed when the user clicks on an ad.
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "Admob On ad closed->" + adUnitInterstitial);
            // Called when fullscreen content is dismissed.
            // Make sure to set your reference to null so you don't
            // show it a second time.
            interstitialAd = null;
            // A shown interstitial cannot be shown again, so once the reference is cleared a fresh
            // one is requested right away and is ready for the next showInterstitial call.
            isInterstitialLoading = false;
            requestNewInterstitial();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + adError + "->" + adUnitInterstitial);
            isInterstitialLoading = false;
            interstitialAd = null;
        }

        @Override
        public void onAdImpression() {
            Log.d(TAG, "Admob On ad impression->" + adUnitInterstitial);
            // Code to be executed when an impression is recorded
            // for an ad.
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(TAG, "Admob On ad opened->" + adUnitInterstitial);
        }
    };

    private void setupWebView() {
        webView = new WebView(getApplicationContext());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the MobileApp bridge and for the scripts the activity
        // evaluates later; DOM storage lets the page keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webHolder.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both clients set the activity title: onReceivedTitle as soon as the page's title
        // arrives, onPageFinished from the finished page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setTitle(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d(TAG, "console message: "
                        + cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                // Returning true marks the message as handled, so it appears only in this log line
                // with its source and line number.
                return true;
            }
        });
        // Page scripts reach WebAppInterface as window.MobileApp. Its annotated methods run on a
        // WebView background thread, so any view work must go through runOnUiThread.
        webView.addJavascriptInterface(new WebAppInterface(), "MobileApp");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Log.d(TAG, "loadUrl " + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        // formatUrl adds the lang parameter before the first load.
        webView.loadUrl(formatUrl(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Methods exposed to page scripts. showInterstitial does nothing if no ad is ready yet. login
     * reuses an existing session or starts the login flow, and reports back through onLoginSuccess
     * or onLoginCancel.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void showInterstitial() {
            runOnUiThread(() -> {
                if (interstitialAd != null) {
                    interstitialAd.show(WebAppActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void login() {
            if (FacebookManagerChat.getInstance().isLoggedIn()) {
                onLoginSuccess();
            } else {
                // The login result arrives through onActivityResult, which forwards it to
                // FacebookManagerChat.
                FacebookManagerChat.getInstance().login(WebAppActivity.this, new FacebookManagerChat.LoginResultListener() {
                    @Override
                    public void onSucccess() {
                        onLoginSuccess();
                    }

                    @Override
                    public void onFail() {
                        onLoginCancel();
                    }
                });
            }
        }

        @JavascriptInterface
        public void exit() {
            // This is how the page closes the screen, because the back key is only passed on to
            // the page.
            WebAppActivity.this.finish();
        }
    }

    /**
     * Builds a call to the page's onLoginSuccess(id, name, pictureUrl, token) and runs it on the
     * UI thread. Each argument is JSON-quoted, so a name like He said "hi" becomes "He said
     * \"hi\"" and cannot break the script.
     */
    private void onLoginSuccess() {
        runOnUiThread(() -> {
            Log.d(TAG, "onLoginSuccess");
            // the token goes only to the web app's own site, not to another page loaded in the web view
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webView.getUrl()).getHost())) {
                onLoginCancel();
                return;
            }
            // Only login() calls this method, after a login succeeds, and it needs the current
            // profile and access token.
            Profile profile = Profile.getCurrentProfile();
            String js = String.format("onLoginSuccess(%s, %s, %s, %s);",
                    JSONObject.quote(profile.getId()),
                    JSONObject.quote(profile.getName()),
                    JSONObject.quote(profile.getProfilePictureUri(150, 150).toString()),
                    JSONObject.quote(AccessToken.getCurrentAccessToken().getToken().toString()));

            // evaluateJavascript exists from KitKat; older versions run the script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js, null);
            } else {
                webView.loadUrl("javascript:" + js);
            }
        });
    }

    private void onLoginCancel() {
        runOnUiThread(() -> {
            Log.d(TAG, "onLoginCancel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("onLoginCancel();", null);
            } else {
                webView.loadUrl("javascript:onLoginCancel();");
            }
        });
    }

    /**
     * Adds lang=<language> unless the address already contains "lang" anywhere, because this is a
     * substring test. "page" becomes "page?lang=en" and "page?x=1" becomes "page?x=1&lang=en". A
     * null address is returned unchanged.
     */
    private String formatUrl(String url) {
        if (url != null && !url.contains("lang")) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            url = url + "lang=" + getLanguage();
        }
        return url;
    }

    /**
     * Passes the language code on unchanged, except that "cpf" is sent to the page as "hat".
     */
    private String getLanguage() {
        String lang = LocalizationManager.getInstance().getLanguage();
        if (lang.equals("cpf")) {
            lang = "hat";
        }
        return lang;
    }

    /**
     * An empty value deletes the saved override and goes back to the intent address. Any other
     * value is stored under the original address's key, so the next launch opens it. Either way
     * the page reloads. It needs the state from onCreate and must run on the UI thread.
     */
    public void updateURL(String newUrl) {
        if (StringUtil.isStringEmpty(newUrl)) {
            preferences.edit().remove(KEY_URL + originalUrl).apply();
            url = getIntent().getStringExtra("url");
        } else {
            preferences.edit().putString(KEY_URL + originalUrl, newUrl).apply();
            url = newUrl;
        }
        webView.loadUrl(formatUrl(url));
    }


    /**
     * The back key only calls the page's onBack and super is not called, so the screen closes only
     * when the page calls MobileApp.exit().
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("onBack();", null);
        } else {
            webView.loadUrl("javascript:onBack();");
        }
    }

    @Override
    protected void onDestroy() {
        // a pending interstitial retry would keep this closed screen and its web view
        handler.removeCallbacksAndMessages(null);
        // The WebView is destroyed after pending retries are removed, and it is not used again.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on so FacebookManagerChat can finish a login that
        // WebAppInterface.login started.
        FacebookManagerChat.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
