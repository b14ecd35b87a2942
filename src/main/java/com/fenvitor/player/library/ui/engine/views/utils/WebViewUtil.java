/*
 * Decides whether a WebView component's url is shown outside the app and, if so, opens it in the
 * system browser or in a Custom Tab styled with the parent's navigation colours. It returns false,
 * leaving display to the caller, for web-app links and navigation-blocked views; otherwise it
 * opens the link, records a web link view and returns true.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.utils.Actions;

public class WebViewUtil {

    private static final String TAG = "NewVersionDialog";

    //return true if has opened the web view, false if not
    public static boolean openWebViewWithCustomTabs(Activity activity, UIComponent parent, WebView webView) {
        // an_web_app = true indicates that this link is a link that opens the interactive quiz which we should open in our apps web view
        if (webView.getUrl().contains("an_web_app=true")) {
            return false;
        }
        if (webView.isBlockNavigation()) {
            return false;
        }
        // open_external sends the url to the system browser with no custom tab styling.
        if (webView.isOpenExternal()) {
            Actions.invokeSystemBrowser(activity, webView.getUrl());
        } else {
            // setup custom tabs style
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setToolbarColor(parent.getColorUIAttribute("navigation_background", Color.WHITE));

            // custom close icon based on setting color
            Bitmap closeIconImg = BitmapFactory.decodeResource(
                    activity.getResources(), R.drawable.ic_navigate_before_white_24dp);
            // The icon is redrawn into a new bitmap through a LightingColorFilter that multiplies
            // each channel by the text colour and adds nothing, so white pixels take exactly that
            // colour and transparency is kept.
            Bitmap closeIconImgResult = Bitmap.createBitmap(closeIconImg.getWidth(), closeIconImg.getHeight(), closeIconImg.getConfig());
            Canvas canvas = new Canvas(closeIconImgResult);
            Paint paint = new Paint();
            paint.setColorFilter(new LightingColorFilter(parent.getColorUIAttribute(
                    "navigation_text_color", Color.BLACK), 0));
            canvas.drawBitmap(closeIconImg, 0, 0, paint);
            builder.setCloseButtonIcon(closeIconImgResult);

            CustomTabsIntent customTabsIntent = builder.build();
            try {
                // check links which has "mailto:name@domain"
                if (!URLUtil.isValidUrl(webView.getUrl())) {
                    showMsg(parent.getContext(), "Invalid link provided:" + webView.getUrl());
                } else {
                    customTabsIntent.launchUrl(parent.getContext(), Uri.parse(webView.getUrl()));
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Exception occurred while trying to open url:" + webView.getUrl(), e);
                showMsg(parent.getContext(), "You don't have any browser to open web page");
            }

        }
        // Tracked on every path that reaches here, including invalid links and devices with no
        // browser.
        AnalyticsManager.getInstance().trackWebLinkView(webView.getStation(), webView.getUrl());
        return true;
    }

    private static void showMsg(AppCompatActivity appCompatActivity, String msg) {
        // Posting to the main looper lets the toast appear even when this is called off the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> Toast.makeText(appCompatActivity, msg, Toast.LENGTH_LONG).show(), 1);
    }
}
