package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings list and the screens it opens, from the settings icon of the first station. */
public class SettingsTest extends HostAndBackend {

    @Before
    public void start() {
        Launch.firstStation(host);
    }

    @Test
    public void theSettingsListOpensEachSetting() {
        openSettings();
        assertTrue(host.texts().toString(), host.shows("Premium") && host.shows("Subscribe now"));
        assertTrue("the listening time of the restriction", host.shows("120 minutes left"));
        assertTrue(host.shows("Stream quality") && host.shows("English"));

        // A single tap turns autoplay on only if it starts off.
        host.tap(host.find(R.id.autoplay_switch));
        assertTrue("autoplay is kept", ApplicationManager.getInstance().getAutoPlay());

        // about, privacy and terms are web pages the system's browser opens
        scroll(800);
        host.clickText("About");
        Intent browser = host.outside().get(host.outside().size() - 1);
        assertTrue(browser.toString(), browser.getDataString().startsWith(host.activity().getString(R.string.an_about_url)));

        // Nielsen's opt-out page ends on a "nielsen..." link: the SDK keeps the choice, the page closes
        host.clickText("Nielsen measurement");
        // Waiting for a loaded URL as well as a shown page, so the page's client is set before it
        // is called.
        host.await("the opt-out page", () -> optOutPage() != null && shadowOf(optOutPage()).getLastLoadedUrl() != null);
        // The client gets the link directly, as if the page had navigated to it.
        shadowOf(optOutPage()).getWebViewClient().shouldOverrideUrlLoading(optOutPage(), "nielsenappsdk://1");
        host.await("the page closed", () -> optOutPage() == null);
        assertTrue(host.activity().getSharedPreferences("nielsen_appsdk_stub", Context.MODE_PRIVATE).getBoolean("opt_out", false));

        host.longClick(host.findText("Version"));
        host.await("the version dialog", () -> host.shows("Version: 4.7.9 (2024072701)"));
        host.back();

        // seven quick taps on the version open the admin entry, which stays for later visits
        assertFalse(host.shows("Open admin"));
        // Exactly seven clicks, back to back, with no clock run between them.
        for (int i = 0; i < 7; i++) {
            host.clickText("Version");
        }
        scroll(800);
        assertTrue(host.texts().toString(), host.shows("Admin") && host.shows("Open admin"));

        // the station's notifications, switched on by the app on its first start (after 8 s), topics and categories
        scroll(-3000);
        // The await runs the clock past the 8 s, so it waits for the app's own switch-on rather
        // than the user's.
        host.await("the station switched on", () -> paths("notification-status").contains("PUT notifications/status/st1/true"));
        // Clicking before the row has a listener would do nothing.
        host.await("the row open", () -> host.find(R.id.notifications_row).hasOnClickListeners());
        host.clickText("Notifications");
        assertTrue(host.texts().toString(), host.shows("Breaking news") && host.shows("Local") && host.shows("ALLSBC TV"));

        // Tapping the station's row turns its notifications off, so false is sent.
        host.clickText("ALLSBC Radio");
        host.await("the switch sent", () -> paths("notification-status").contains("PUT notifications/status/st1/false"));
        host.clickText("Breaking news");
        host.clickText("Local");
        // Topics of st1 and of press1 are both sent under topics/, in any order.
        host.await("the topics sent", () -> paths("topics").containsAll(
                List.of("PUT topics/st1-news", "PUT topics/press1-local")));
    }

    @Test
    public void aLanguageIsChosenAndTheAppRestartsInIt() {
        openSettings();
        Activity first = host.activity();
        host.clickText("Language");
        host.clickText("Español");
        // A restart gives a new activity, so the first one must be replaced.
        host.await("the station again, in Spanish", () -> host.activity() != first && Launch.stationShown(host) && host.shows("En directo"));
        // The language is kept as a three-letter code.
        assertEquals("spa", LocalizationManager.getInstance().getLanguage());
    }

    @Test
    public void theNewsSourcesAreListedFromTheMenu() {
        host.click(host.find(view -> "left_menu".equals(view.getTag())));
        host.await("the menu open", () -> host.shows("Listen live"));
        // the entry is the menu's last: the user scrolls down to it
        for (View view = host.findText("Listen live"); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view instanceof RecyclerView) view.scrollBy(0, 3000);
        }
        host.await("the entry", () -> host.shows("News sources"));
        host.clickText("News sources");
        host.await("the sources", () -> host.shows("Facebook") && host.shows("Twitter") && host.shows("RSS"));
        host.clickText("Twitter");
        assertEquals("Twitter", ShadowToast.getTextOfLatestToast());
    }

    private void openSettings() {
        host.click(host.find(view -> "settings".equals(view.getTag())));
    }

    /** The player API calls of a kind the backend got: "METHOD path" relative to the API. */
    private List<String> paths(String kind) {
        List<String> paths = new ArrayList<>();
        for (JsonNode call : backend.received(kind)) {
            // Only a leading "/api/" is removed: "/api/topics/st1-news" becomes "topics/st1-news".
            paths.add(call.path("method").asText() + " " + call.path("path").asText().replaceFirst("^/api/", ""));
        }
        return paths;
    }

    /** Nielsen's opt-out page (a web view: Robolectric gives web views no size, so none is "on screen"). */
    private WebView optOutPage() {
        WebView page = host.activity().findViewById(R.id.webview);
        // findViewById gives null when no page is open; a page that is there but hidden also
        // counts as closed.
        return page != null && page.isShown() ? page : null;
    }

    private void scroll(int dy) {
        View list = host.find(R.id.list);
        // Fails here rather than on the cast when the list is missing.
        assertNotNull(list);
        ((RecyclerView) list).scrollBy(0, dy);
        host.run(Duration.ofMillis(500));
    }
}
