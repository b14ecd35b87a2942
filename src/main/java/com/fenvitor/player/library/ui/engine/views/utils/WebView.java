/*
 * Hosts either a configured URL or inline HTML in a platform web view, wrapped in a layout with an
 * error panel and a retry button. The constructor reads the attributes and sizes the view.
 * generateView builds the layout, sets up the clients and the JavaScript bridge, appends app and
 * station query parameters to the URL, and waits for the first layout pass before the first load.
 * Link clicks are routed by prefix: the dialer, email, SMS, category views or a share chooser,
 * same-host links load in place, and other hosts open in a new component. The error and
 * isRefreshing flags are shared by the retry button, the loading callbacks and back handling, and
 * clean tears the web view down so nothing may use it afterwards.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebView extends UIComponent {

    public static final String TYPENAME = "web_view";

    private static final String PHONE_PREFIX_URL = "tel:";
    private static final String MAIL_PREFIX_URL = "mailto";
    private static final String SMS_PREFIX_URL = "sms";
    private static final String WebInterfaceName = "MobileApp";
    private static final String PDF_EXTENSION = ".pdf";
    /**
     * Put in front of any URL ending in .pdf, so the document is rendered through this viewer
     * page.
     */
    private static final String DRIVE_URL = "http://drive.google.com/viewerng/viewer?embedded=true&url=";
    private static final String CATEGORY_PREFIX_URL = "an://category/";
    private static final String SHARE_ARTICLE_PREFIX_URL = "an://share_article/";

    private String url;
    private String htmlContent;
    /**
     * Height in pixels once the constructor has run: -1 for MATCH_PARENT, WRAP_CONTENT, or a
     * configured dp value scaled by screen density.
     */
    private int height;
    private String title;

    // contains all our html/js content from the config
    private android.webkit.WebView webView;
    private FrameLayout content;
    private FloatingActionButton retryBtn;
    private FABProgressCircle fabProgressCircle;
    private View errorView;
    /**
     * isRefreshing blocks repeat retries until a main-frame error ends the spinner; error is
     * cleared by each loadUrl and set by the error callbacks, and it decides whether the error
     * panel stays and whether back presses go to the page.
     */
    private boolean isRefreshing = false;
    private boolean error = false;
    private WebAppInterface webAppInterface;
    private boolean blockNavigation;

    public WebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // Read without a default, unlike the optional attributes below; generateView shows nothing
        // if both url and content are empty.
        url = getUIAttributeStringValue("url");
        htmlContent = getUIAttributeStringValue("content", null);
        height = getUIAttributeIntValue("height", -1); // Set to MatchParent by default
        title = getUIAttributeStringValue("title", null);
        Log.d(TAG, "title=" + title);
        if (height == -1 && parent instanceof ListView) {
            // inside a list the web view wraps its content height
            height = LayoutParams.WRAP_CONTENT;
        }
        // Configured heights are in dp, so 200 at density 2.0 becomes 400 px; zero and the
        // negative layout constants stay unchanged.
        if (height > 0) {
            height = (int) (height * context.getResources().getDisplayMetrics().density);
        }
        // When set, the page may only request its own exact url; see shouldOverrideUrlLoading.
        blockNavigation = getUIAttributeBooleanValue("block_navigation", false);

        Log.d(TAG, "height=" + height);
    }

    @Override
    protected View generateView() {
        // no content available -> don't display this web view
        if (StringUtil.isStringEmpty(url) && StringUtil.isStringEmpty(htmlContent))
            return null;

        // track webAppView event only when displaying url
        if (!StringUtil.isStringEmpty(url)) {
            AnalyticsManager.getInstance().trackWebAppView(getStation(), url);
        }

        // Defining a Layout with a ProgressBar and a WebView
        final View linearLayout = getLayoutInflater().inflate(R.layout.an_webpage_view, null);
        // The error panel starts hidden and only the main-frame error callbacks show it.
        errorView = linearLayout.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        retryBtn = (FloatingActionButton) linearLayout.findViewById(R.id.refresh_btn);
        fabProgressCircle = (FABProgressCircle) linearLayout.findViewById(R.id.fab_circle);
        // Retry reloads the current url or HTML, and the guard ignores taps while the progress
        // ring is already running.
        retryBtn.setOnClickListener(view -> {
            if (isRefreshing)
                return;

            isRefreshing = true;
            fabProgressCircle.show();
            loadUrl();
        });
        content = (FrameLayout) linearLayout.findViewById(R.id.webpage_content);
        // Only the default -1 makes the container fill its parent; otherwise the container keeps
        // its inflated height and the web view itself carries the requested height.
        if (height == -1) {
            content.getLayoutParams().height=LayoutParams.MATCH_PARENT;
        }

        // set up the webview
        webView = new android.webkit.WebView(getContext());

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the MobileApp bridge and the onBackPressed probe to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The suffix goes out with every request, so servers and page scripts can tell this
        // embedded view from a normal browser.
        String userAgent = settings.getUserAgentString() + " web_view_android";
        Log.d(TAG, "userAgent=" + userAgent);
        settings.setUserAgentString(userAgent);

        // The web view gets the computed height directly, which is where WRAP_CONTENT and pixel
        // heights take effect.
        content.addView(webView, LayoutParams.MATCH_PARENT, height);


        webView.setWebViewClient(new WebViewClient() {
            // This is called when the page finished loading
            @Override
            public synchronized void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");
                // re-measure so the height wraps the loaded content
                if (height == LayoutParams.WRAP_CONTENT) {
                    webView.requestLayout();
                }
                // If a main-frame error happened during this load, the error panel stays visible
                // after the page finishes.
                if (!error) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public synchronized void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError resourceError) {
                super.onReceivedError(view, request, resourceError);
                // Failures of sub-resources such as images are ignored; only the page itself can
                // trigger the error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                Log.d(TAG, "onReceivedError");
                // ERROR_UNKNOWN is ignored as well, leaving the page as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && resourceError.getErrorCode() == ERROR_UNKNOWN) {
                    return;
                }

                // Records the failure, shows the panel, and finishes the spinner if a retry
                // started this load.
                error = true;
                errorView.setVisibility(View.VISIBLE);
                if (isRefreshing)
                    fabProgressCircle.beginFinalAnimation();
                isRefreshing = false;
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError");
                // Older callback form with the same handling, but with no main-frame check.
                if (errorCode == ERROR_UNKNOWN) {
                    return;
                }

                error = true;
                errorView.setVisibility(View.VISIBLE);
                if (isRefreshing)
                    fabProgressCircle.beginFinalAnimation();
                isRefreshing = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String requestUrl) {
                // when navigation is blocked, stay on the original page
                if (blockNavigation && !url.equals(requestUrl)) {
                    return true;
                }

                // phone links open the dialer
                if (requestUrl.startsWith(PHONE_PREFIX_URL)) {
                    // tel:0123 splits into an empty string and 0123, and the second part is
                    // dialled.
                    String phoneNumber = requestUrl.split(PHONE_PREFIX_URL)[1];
                    Actions.openPhoneDialer(getContext(), phoneNumber);
                    return true;
                }
                if (requestUrl.startsWith(MAIL_PREFIX_URL)) {
                    // both mailto:address and the stations' mailto://address
                    String address = requestUrl.substring(MAIL_PREFIX_URL.length() + 1);
                    Actions.sendEmail(getContext(), address.startsWith("//") ? address.substring(2) : address);
                    return true;
                }
                if (requestUrl.startsWith(SMS_PREFIX_URL)) {
                    // Everything after the first six characters is passed on, so smsto:555 yields
                    // 555.
                    Actions.sendSms(getContext(), requestUrl.substring(6));
                    return true;
                }
                if (requestUrl.startsWith(CATEGORY_PREFIX_URL)) {
                    String categoryId = requestUrl.substring(CATEGORY_PREFIX_URL.length());
                    if (getStation() != null) {
                        openView(PressCategoryView.createUIObject(WebView.this, getStation().getNewsSource(), categoryId));
                    }
                    return true;
                }
                if (requestUrl.startsWith(SHARE_ARTICLE_PREFIX_URL)) {
                    // The rest of the link is shared as plain text through the system chooser
                    // rather than opened.
                    String articleUrl = requestUrl.substring(SHARE_ARTICLE_PREFIX_URL.length());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);
                    getContext().startActivity(Intent.createChooser(sendIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title)));
                    return true;
                }

                // A link on the same host, or one where either URL cannot be parsed, is left to
                // the default handling and loads in this view.
                if (sameDomain(url, requestUrl)) {
                    return super.shouldOverrideUrlLoading(view, requestUrl);
                }
                // link to new url was called, we should have a new webview opened
                return openNewWebView(requestUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d(TAG, "onReceivedTitle " + title);
                // The page's own title is used only when the config supplied none.
                if (WebView.this.title == null) {
                    Log.d(TAG, "setTitle=" + title);
                    WebView.this.setTitle(title);
                }
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
                // The dialog does not block, and the result is confirmed at once, so page script
                // continues without waiting for OK.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("OK",
                                (dialog, which) -> {
                                })
                        .create()
                        .show();

                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, "console message: " + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the message as handled once it is logged.
                return true;
            }
        });
        // Exposed to page script as window.MobileApp; the interface holds this component only
        // weakly.
        webAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(webAppInterface, WebInterfaceName);

        // add all important parameters from player to angular app
        if (!StringUtil.isStringEmpty(url)) {
            // PDF files are shown through the Drive viewer
            if (url.endsWith(PDF_EXTENSION)) {
                url = DRIVE_URL + url;
            }
            url = addParameter(url, "an_app_id", getContext().getString(R.string.cfg_application_name));
            url = addParameter(url, "an_app_name", getContext().getString(R.string.app_name));
            url = addParameter(url, "an_language", LocalizationManager.getInstance().getLanguage());
            url = addParameter(url, "an_user_id", ProfileManager.getInstance().getUid());
            url = addParameter(url, "an_station_id", getStationId());
            if (getStation() != null) {
                url = addParameter(url, "an_station_name", getStation().getName());
            }
        }

        // LOAD THE PAGE WHEN WE ARE ACTUALLY SHOWING IT so we will compute the right SDK width for browser width and not invalid value
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Removed on the first layout change, so the page loads once here; later loads
                // come only from retry.
                webView.removeOnLayoutChangeListener(this); // auto remove onLayoutChangeListener
                loadUrl();
            }
        });

        return linearLayout;
    }

    /**
     * Appends name=value unless the name's text appears anywhere in url; the value is added
     * unencoded, starting a query with ? if there is none and otherwise joining with &.
     */
    private String addParameter(String url, String parameterName, String parameterValue) {
        if (url.contains(parameterName)) {
            return url;
        } else {
            // No other parameters found
            if (!url.contains("?")) {
                url = url + "?";
            } else {
                url = url + "&";
            }

            url = url + parameterName + "=" + parameterValue;
        }
        return url;
    }

    @Override
    public void clean() {
        super.clean();
        if (content != null) {
            content.removeAllViews();
            content = null;
        }
        if (webView != null) {
            webView.removeJavascriptInterface(WebInterfaceName);

            webView.clearView();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            // Replacing the page with about:blank unloads the current document before the view is
            // destroyed.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (retryBtn != null) {
            retryBtn.setOnClickListener(null);
            retryBtn = null;
        }
        if (webAppInterface != null) {
            webAppInterface.clean();
            webAppInterface = null;
        }
    }

    /**
     * Same as the two-argument form, plus an open_external flag that WebViewUtil uses to choose
     * the system browser over a custom tab.
     */
    public static UIObject createUIObject(UIComponent parent, String url, boolean openExternal) {
        UIObject uiObject = createUIObject(parent, url);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("open_external", openExternal));
        return uiObject;
    }

    /**
     * Create a new instance of {@link UIObject} based on this {@link WebView} component.
     *
     * @param parent {@link UIComponent} parent of the new object
     * @param url    url of the web page to display
     * @return the new {@link UIObject} instance
     */
    public static UIObject createUIObject(UIComponent parent, String url) {
        // A null url yields null, so callers must check the result; https links keep their scheme
        // because they also start with http.
        if (url == null) {
            return null;
        }

        // if url has no scheme -> add http
        if (!url.startsWith("http")) url = "http://" + url;

        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("url", url));

        return uiObject;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean onBackPressed() {
        if (!error) {
            // let the page handle the back press
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("(typeof onBackPressed === 'function') ? (onBackPressed(), true) : false;", value -> {
                    if ("false".equals(value)) {
                        goBack();
                    }
                });
            } else {
                // Without evaluateJavascript, the page function is called blindly and there is no
                // fallback to goBack.
                webView.loadUrl("javascript:onBackPressed();");
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the error flag, then loads either the parameter-extended url or the inline HTML; runs
     * on first layout and on each retry.
     */
    private void loadUrl() {
        error = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the app's debuggable flag.
            boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            android.webkit.WebView.setWebContentsDebuggingEnabled(debuggable);
        }
        Log.d(TAG, "loadUrl " + url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per web view, so it needs this instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        // An empty url here means generateView found HTML content; Base64 stops UTF-8 characters
        // and any # or % in the HTML from being read as URL syntax.
        if (StringUtil.isStringEmpty(url)) {
            try {
                byte[] data = htmlContent.getBytes("UTF-8");
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                webView.loadData(base64, "text/html; charset=utf-8", "base64");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Fallback loads the raw HTML with no base URL.
                webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "utf-8", null);
            }
        } else {
            webView.loadUrl(Util.getEncodedUrl(url));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);


    }

    /**
     * Read by WebViewUtil, so a navigation-blocked view is never handed to a custom tab or the
     * browser.
     */
    boolean isBlockNavigation() {
        return blockNavigation;
    }

    //Executes javascript inside the webview
    private void executeJavaScript(String javaScript) {
        // The result is discarded; below KITKAT the script runs as a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javaScript, null);
        } else {
            webView.loadUrl("javascript:" + javaScript);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Called when we should open a new {@link WebView} with a new url, because url was not from the same domain.
     *
     * @param url - New url to be opened
     * @return always true
     */
    private boolean openNewWebView(String url) {
        if (url != null) {
            openView(createUIObject(this, url));
        }

        return true;
    }

    /**
     * Compare two urls to check if they have same domain
     *
     * @param webAppUrl   - Url of web app opened
     * @param responseUrl - Url of link opened in web app
     * @return true if urls have same domain or cannot be parsed, false otherwise
     */
    private boolean sameDomain(String webAppUrl, String responseUrl) {
        try {
            URL urlRes = new URL(webAppUrl);
            URL urlResp = new URL(responseUrl);

            // Check if "webAppUrl" and "responseUrl" have the same domain
            return urlRes.getHost().equalsIgnoreCase(urlResp.getHost());

        } catch (MalformedURLException ex) {
            Log.e(TAG, "Exception occurred when trying to getHost for webAppUrl:" + webAppUrl + " and responseUrl:" + responseUrl, ex);
            return true;
        }
    }

    /**
     * Set in private params by the three-argument createUIObject; false when absent.
     */
    boolean isOpenExternal() {
        return getUIAttributeBooleanValue("open_external", false);
    }


    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Bridge called by page script on a web view background thread, so UI changes are posted to
     * the activity's UI thread.
     */
    public static class WebAppInterface {
        private static final String TAG = "WebAppInterface";

        /**
         * Weak, so the bridge does not keep the component alive; once clean clears it, every
         * bridge method returns early.
         */
        private WeakReference<WebView> webViewRef;

        WebAppInterface(WebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        private WebView getWebView() {
            return webViewRef != null ? webViewRef.get() : null;
        }

        @JavascriptInterface
        public void setActionItems(String items) throws Exception {
            WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            Log.d(TAG, "items=" + items);
            JSONArray itemsArray = new JSONArray(items);
            Log.d(TAG, "array=" + itemsArray);
            if (webView.getDetailView() != null) {
                List<DetailView.ActionItem> actionItems = new LinkedList<>();
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject currentItem = itemsArray.getJSONObject(i);
                    String action = currentItem.getString("action");
                    String image = currentItem.getString("image");
                    View.OnClickListener onClickListener = view -> webView.executeJavaScript(action);
                    actionItems.add(new DetailView.ActionItem(image, onClickListener));
                }
                webView.getContext().runOnUiThread(() -> webView.getDetailView().setActionItems(actionItems));
            }
        }

        // example = MobileApp.trackEvent(JSON.stringify({app:'aa',item:'item',value:'val',message:'message'}))
        @JavascriptInterface
        public void trackEvent(String message) throws Exception {
            WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            Log.d(TAG, "event=" + message);
            JSONObject event = new JSONObject(message);
            AnalyticsManager.getInstance().trackWebAppAction(webView.getStation(),
                    event.getString("app"),
                    event.optString("item", null),
                    event.optString("value", null),
                    event.optString("message", null));
        }

        @JavascriptInterface
        public void exit() {
            WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            webView.getContext().runOnUiThread(() -> webView.goBack());
        }

        /**
         * Called from the component's clean.
         */
        public void clean() {
            webViewRef.clear();
        }
    }
}
