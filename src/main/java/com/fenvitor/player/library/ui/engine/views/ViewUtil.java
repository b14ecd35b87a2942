package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.engine.views.utils.WebViewUtil;

/**
 * Helpers for the containers that open components.
 */
public class ViewUtil {

    /**
     * Opens the component some other way than as a detail view of the presenter, if it has one:
     * web pages go to Custom Tabs or the system browser. Returns true when it was handled.
     */
    public static boolean executeCustomAction(UIComponent presenter, UIComponent component) {
        // Only a web view with a URL is handled; anything else returns false so the caller opens
        // it as usual.
        if (component instanceof WebView && ((WebView) component).getUrl() != null) {
            return WebViewUtil.openWebViewWithCustomTabs(presenter.getContext(), presenter, (WebView) component);
        }
        return false;
    }
}
