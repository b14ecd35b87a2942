package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * MGID ads are web widgets: each MGIDBannerView renders one in a WebView. This manager keeps the
 * live MGID banners and reloads them whenever MGIDRefreshBus asks for fresh ads.
 */
public class MGIDManager {

    private static final String TAG = MGIDManager.class.getSimpleName();
    private static final String WIDGET_SCRIPT_URL = "https://jsc.mgid.com/site/%s.js";
    private static final String WIDGET_BASE_URL = "https://mgid.com/";
    private static MGIDManager instance;

    private final Context context;
    private final List<WeakReference<MGIDBannerView>> banners = new ArrayList<>();

    private MGIDManager(Context context) {
        // The application context is kept, so this process-wide singleton holds no activity.
        this.context = context.getApplicationContext();
        // Subscribed once for the life of the process. Only a TRUE post refreshes; FALSE or null
        // is ignored.
        MGIDRefreshBus.getInstance().observe().subscribe(refresh -> {
            if (Boolean.TRUE.equals(refresh)) {
                refreshBanners();
            }
        }, throwable -> Log.e(TAG, "Could not handle MGID refresh", throwable));
    }

    /**
     * Called at start and again by AdsManager for stations with MGID ads; only the first call
     * builds the manager.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new MGIDManager(context);
        }
    }

    public static MGIDManager getInstance() {
        return instance;
    }

    Context getContext() {
        return context;
    }

    /**
     * The ad unit of an MGID config is either the widget page URL or the widget id.
     */
    String getWidgetUrl(String adUnit) {
        // Any ad unit starting with "http" counts as a URL; "12345" is taken as a widget id.
        // adUnit must not be null.
        return adUnit.startsWith("http") ? adUnit : null;
    }

    String getWidgetBaseUrl() {
        return WIDGET_BASE_URL;
    }

    /**
     * The id goes into both the div attribute and the script URL; for example, id 123 loads
     * site/123.js.
     */
    String getWidgetHtml(String widgetId) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0\">"
                + "<div data-type=\"_mgwidget\" data-widget-id=\"" + widgetId + "\"></div>"
                + "<script>(function(w,q){w[q]=w[q]||[];w[q].push([\"_mgc.load\"])})(window,\"_mgq\");</script>"
                + "<script src=\"" + String.format(WIDGET_SCRIPT_URL, widgetId) + "\" async></script>"
                + "</body></html>";
    }

    synchronized void register(MGIDBannerView banner) {
        banners.add(new WeakReference<>(banner));
    }

    synchronized void unregister(MGIDBannerView banner) {
        // Walks backwards so removals do not shift entries not yet visited. Cleared references are
        // dropped too.
        for (int i = banners.size() - 1; i >= 0; i--) {
            MGIDBannerView view = banners.get(i).get();
            if (view == null || view == banner) {
                banners.remove(i);
            }
        }
    }

    private synchronized void refreshBanners() {
        // Iterates over a copy, so a banner that changes the list during its refresh cannot break
        // the loop.
        for (WeakReference<MGIDBannerView> ref : new ArrayList<>(banners)) {
            MGIDBannerView banner = ref.get();
            if (banner != null) {
                banner.refresh();
            }
        }
    }
}
