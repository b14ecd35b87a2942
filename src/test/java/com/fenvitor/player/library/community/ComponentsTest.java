package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.web.WebAppActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The generic components as the sample layout uses them: menu, pages, containers. */
public class ComponentsTest extends HostAndBackend {

    @Test
    public void theMenuDoesWhatItsItemsSay() {
        // list > linear > icon, text, icon...: the top bar
        Launch.firstStation(host);
        Community.openMenu(host);
        // items_list of actions: close the menu, then open the target...
        host.clickText("Social");
        host.await("the social list", () -> host.shows("Contact us"));
        host.await("the menu closed", () -> !Community.menuOpen(host));
        Community.close(host);
        // ... or run the action
        Community.openMenu(host);
        host.clickText("Listen live");
        host.await("the live stream", () -> PlayerManager.getInstance().isPlaying()
                && "st1-live".equals(PlayerManager.getInstance().getLastEvent().getEntry().getId()));
        host.await("the menu closed", () -> !Community.menuOpen(host));
    }

    @Test
    public void webPagesAndTheirLinks() {
        Launch.firstStation(host);
        // the carousel's last card, an image, opens its web page in the browser's custom tab
        RecyclerView carousel = ancestor(host.findText("Our shows"), RecyclerView.class);
        carousel.scrollBy(2 * carousel.getWidth(), 0);
        host.click(host.find(view -> view instanceof android.widget.ImageView && view.hasOnClickListeners()
                && ancestor(view, RecyclerView.class) == carousel));
        host.await("the page", () -> Community.left(host).size() == 1);
        assertEquals("https://www.example.com/about", Community.left(host).get(0).getDataString());

        // a page of the layout's own content, with links
        host.scrollTo("Our website");
        WebView page = (WebView) ((ViewGroup) host.find(R.id.webpage_content)).getChildAt(0);
        assertTrue(follow(page, "mailto://studio@allsbc.example"));
        Intent mail = Community.left(host).get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("studio@allsbc.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(follow(page, "sms://+15550101"));
        assertEquals("sms:+15550101", Community.left(host).get(2).getDataString());
        assertTrue(follow(page, "an://share_article/https://www.example.com/news"));
        Intent share = Community.left(host).get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/news", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(follow(page, "an://category/cat-culture"));
        host.await("the press category", () -> host.find(R.id.back) != null && host.shows("Culture"));
        Community.close(host);

        // the web app opens full screen
        host.click(host.scrollTo("Our website"));
        host.await("the web app", () -> host.activity() instanceof WebAppActivity);
        assertEquals("https://www.example.com/", host.activity().getIntent().getStringExtra("url"));

        // a user signed in with Facebook logs in to the web app: the page gets the name as it is
        Profile.setCurrentProfile(new Profile("fb-ana", "Ana", null, "O'Neil", "Ana O'Neil", null));
        AccessToken.setCurrentAccessToken(new AccessToken("token-ana", FacebookSdk.getApplicationId(), "fb-ana",
                Arrays.asList("public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null));
        WebAppActivity webApp = host.activity();
        WebView web = (WebView) ((ViewGroup) webApp.findViewById(R.id.webview)).getChildAt(0);
        ((WebAppActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("MobileApp")).login();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript()
                .startsWith("onLoginSuccess(\"fb-ana\", \"Ana O'Neil\", "));
        // closed, it lets its web view go
        webApp.finish();
        host.run(Duration.ZERO);
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void containersShowTheirParts() {
        Launch.firstStation(host);
        host.scrollTo("Our channels");
        host.clickText("Our channels");
        host.await("its target", () -> host.find(R.id.back) != null && host.shows("Channels"));
        Community.close(host);

        // the pager turns its pages by itself
        ViewPager pager = (ViewPager) host.scrollTo(ViewPager.class::isInstance);
        assertEquals(0, pager.getCurrentItem());
        host.await("the next page", () -> pager.getCurrentItem() == 1);
        // the frame lays its text over its image
        View text = host.scrollTo("Listen live, wherever you are");
        Rect words = new Rect();
        text.getGlobalVisibleRect(words);
        assertTrue(host.find(view -> {
            Rect image = new Rect();
            return view instanceof android.widget.ImageView && view.getGlobalVisibleRect(image) && image.contains(words);
        }) != null);

        // the expandable list shows one answer at a time
        host.scrollTo("How do I listen offline?");
        assertTrue(host.shows("Open an episode and tap download."));
        host.clickText("How do I reach the studio?");
        host.await("the other answer", () -> host.shows("Call the studio") && !host.shows("Open an episode and tap download."));
    }

    /** The web view engine's part when a link is tapped: it asks the page's client first. */
    private boolean follow(WebView page, String link) {
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        host.run(Duration.ZERO);
        return handled;
    }

    private static <T> T ancestor(View view, Class<T> type) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }
}
