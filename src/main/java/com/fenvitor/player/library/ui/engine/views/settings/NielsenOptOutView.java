/*
 * Shows Nielsen's opt-out page in an embedded, JavaScript-enabled WebView. It watches that page's
 * navigation and, once a URL starting with "nielsen" is requested, hands the URL to NielsenManager
 * and leaves the screen. createUIObject supplies the descriptor used to open this view, as
 * ApplicationSettingsView does for its Nielsen row.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

public class NielsenOptOutView extends UIComponent {

    public final static String TYPENAME = "nielsen_optout";

    private static final String TAG = "NielsenOptOutView";

    private WebView webView;

    public NielsenOptOutView (AppCompatActivity applicationInterface, UIComponent parent, FragmentManager fragmentManager,
                              UIObject params, UIObject privateParams) {
        super(applicationInterface, parent, fragmentManager, params, privateParams);
    }

    /**
     * Reports the URL the page navigated to, then pops this view with goBack.
     */
    private void bailOut(String url) {
        NielsenManager.getInstance().bailOut(url);
        goBack();
    }

    @Override
    protected View generateView() {

        final View root = getLayoutInflater().inflate(R.layout.an_nielsen_optout_fragment, null);
        webView = root.findViewById(R.id.webview);
        // An initial scale of 1, combined with overview mode and a wide viewport, lets the page
        // zoom out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // setDisplayZoomControls exists only from Honeycomb on, so it is called only there. Pinch
        // zoom stays on while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new MonitorWebView());
        webView.setWebChromeClient(new WebChromeClient());
        // The opt-out URL comes from NielsenManager and is loaded as soon as the view is built.
        String optOutUrl = NielsenManager.getInstance().getOptOutUrl();
        webView.loadUrl(optOutUrl);

        return root;
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME,parent);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
    /**
     * Monitors the navigation that happens within the webview and bails out
     * when a url starting with "nielsen" is reached.
     */
    private class MonitorWebView extends WebViewClient {

        @Override
        public void onPageFinished(WebView wv, String url) {
            Log.d(TAG, "onPageFinished " + url);
        }

        /**
         * Returning false lets the WebView load the URL itself. A null URL returns true, so
         * nothing is loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            Log.d(TAG, "shouldOvveride " + url);
            boolean ret = url == null;

            // indexOf == 0 means the URL starts with "nielsen". Such a URL triggers bailOut and
            // returns false.
            if(url != null && url.indexOf("nielsen") == 0 ){

                bailOut(url);
                ret = false;
            }
            return ret;
        }
    }

}
