package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** News (RSS, Twitter, Facebook), press and smart news, and the previews the layouts show them in. */
public class NewsTest extends HostAndBackend {

    @Before
    public void start() {
        Launch.firstStation(host);
    }

    @Test
    public void newsComesFromEachSourceAndOpens() {
        // news_list: a tab per source
        openFromMenu("News");
        host.await("the feed", () -> inDetail("Council approves the new budget"));
        host.clickText("Twitter");
        host.await("the tweets", () -> inDetail("On air now: News Hour with the newsroom. Tune in!"));
        host.clickText("On air now: News Hour with the newsroom. Tune in!");
        assertTrue(lastOutside().getDataString().startsWith("https://twitter.com/allsbcradio/status/tw3"));
        // the page's Graph request fails inside the Facebook SDK here: the tab ends up empty
        host.clickText("Facebook");
        host.await("the Facebook page loaded", () -> {
            RecyclerView list = (RecyclerView) host.find(R.id.list);
            return list != null && list.getAdapter().getItemCount() == 0
                    && ((View) list.getParent()).findViewById(R.id.spin_kit).getVisibility() == View.GONE;
        });
        closeDetail();

        // news_preview merges the RSS feed and the tweets
        scrollTo("Festival photos are up in the app.");
        assertTrue(host.shows("Council approves the new budget"));
        // news_view pages through the feed, starting on the article the layout names
        scrollTo("Local headlines");
        host.clickText("Local headlines");
        host.await("the article page", () -> page().contains("Highs of 28 degrees on Saturday."));
        closeDetail();
        // news_articles_group shows the feed; an article opens in the browser
        scrollTo("Weekend weather: sunny and warm");
        host.clickText("Weekend weather: sunny and warm");
        assertTrue(lastOutside().getDataString().startsWith("https://www.example.com/news/weather"));
    }

    @Test
    public void aFeedPushFillsTheGroupFromItsFirstPreview() {
        scrollTo("Headlines");
        View group = (View) host.findText("Headlines").getParent().getParent();
        TextView first = group.findViewById(R.id.linear).findViewById(R.id.title);
        host.await("the group filled", () -> "Council approves the new budget".contentEquals(first.getText()));
        // the feed has news: the station's push has the app load it again
        host.push(Map.of("resource", "social-news", "type", "rss", "value", backend.base() + "/rss/st1.xml", "uid", "st1"));
        host.run(Duration.ofSeconds(3));
        assertEquals("Council approves the new budget", first.getText().toString());
    }

    @Test
    public void pressShowsCategoriesPostsAndArticlesWithAdSlots() {
        // press_articles_group fills its previews with the category's posts; its header opens the category
        scrollTo("Roadworks: what changes for drivers");
        host.clickText("Local");
        host.await("the category", () -> inDetail("The city's new budget, line by line") && inDetail("Roadworks: what changes for drivers"));
        closeDetail();
        scrollTo("All press categories");
        host.clickText("All press categories");
        host.await("the categories", () -> inDetail("Press") && inDetail("Local") && inDetail("Culture") && inDetail("Sport"));
        closeDetail();

        // press_article: the post's server layout with an ad slot after paragraphs 0 and 2, then the next post
        scrollTo("Top story");
        host.clickText("Top story");
        host.await("the article", () -> inDetail("The city's new budget, line by line"));
        assertEquals(2, count(host.find(R.id.press_article_fragment_content), R.id.ads_container));
        host.find(ViewPager.class).setCurrentItem(1);
        host.await("the next post", () -> inDetail("Roadworks: what changes for drivers"));
    }

    @Test
    public void smartNewsLinksMoveOpenShareAndPlay() {
        openFromMenu("Smart news");
        host.await("the tabs", () -> inDetail("Culture"));
        host.clickText("Local");
        // the category's articles only: the first and the third
        host.await("the Local tab", () -> inDetail("Roadworks on Main Street until Friday")
                && ((RecyclerView) host.find(R.id.list)).getAdapter().getItemCount() == 2);
        host.clickText("Roadworks on Main Street until Friday");
        host.await("the article", () -> page().contains("Expect delays in the city centre this week."));

        followLink("an://next_article");
        host.await("the next article", () -> page().contains("Open seven days a week."));
        followLink("an://prev_article");
        host.await("the first article again", () -> page().contains("Expect delays in the city centre"));

        followLink("an://stream/st1-live");
        host.await("the stream playing", () -> PlayerManager.getInstance().isStreamPlaying("st1-live")
                && PlayerManager.getInstance().isPlaying());
        followLink("an://stream/st1-live");
        host.await("the stream paused", () -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PAUSED);

        followLink("an://open_article");
        assertEquals("https://www.example.com/news/sn1", lastOutside().getDataString());
        followLink("an://share_article");
        Intent shared = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/news/sn1", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void previewsShowAndOpenTheirContent() {
        // carousel > rich_preview: texts and button over the image; a tap opens its target
        assertTrue(host.shows("Summer festival") && host.shows("Three days in pictures") && host.shows("See photos"));
        host.clickText("Three days in pictures");
        host.await("the album", () -> detail() != null && ((TextView) detail().findViewById(R.id.title)).getText().toString().equals("Summer festival"));
        closeDetail();

        // smart_news_preview, and article_preview cards sized by weight in smart_news_articles_group
        scrollTo("Around town");
        assertTrue(host.shows("Summer festival line-up announced"));
        // the preview's images take their height from the cards' width, so the group's cards come further down
        View card = scrollTo(view -> view instanceof CardView && view.findViewById(R.id.article_container) != null
                && ((TextView) view.findViewById(R.id.title)).getText().toString().equals("Roadworks on Main Street until Friday"));
        assertTrue("the card's image", card.findViewById(R.id.image).getHeight() > 0);
        host.click(card);
        host.await("the smart news article", () -> page().contains("Expect delays in the city centre this week."));
    }

    /** Scrolls the station's list (the tallest list on screen) until it shows the text. */
    private void scrollTo(String text) {
        RecyclerView list = (RecyclerView) host.onScreen().stream().filter(view -> view instanceof RecyclerView)
                .max(Comparator.comparingInt(View::getHeight)).get();
        for (int i = 0; i < 50 && host.findText(text) == null; i++) {
            list.scrollBy(0, 300);
            host.run(Duration.ofMillis(100));
        }
        host.await(text, () -> host.findText(text) != null);
    }

    /** Scrolls the station's list until it shows a view that matches, and gives that view (or null). */
    private View scrollTo(Predicate<View> match) {
        RecyclerView list = (RecyclerView) host.onScreen().stream().filter(view -> view instanceof RecyclerView)
                .max(Comparator.comparingInt(View::getHeight)).get();
        for (int i = 0; i < 50 && host.find(match) == null; i++) {
            list.scrollBy(0, 300);
            host.run(Duration.ofMillis(100));
        }
        return host.find(match);
    }

    /** Opens the left menu with its button and clicks the item once the drawer is open. */
    private void openFromMenu(String item) {
        host.click(host.find(view -> "left_menu".equals(view.getTag())));
        host.await("the menu", () -> host.findText(item) != null);
        host.run(Duration.ofSeconds(1));
        host.clickText(item);
    }

    /** The detail view on top of the station's screen, or null. */
    private View detail() {
        ViewGroup details = host.activity().findViewById(R.id.detailContent);
        return details.getChildCount() == 0 ? null : details.getChildAt(details.getChildCount() - 1);
    }

    private boolean inDetail(String text) {
        View top = detail();
        return top != null && host.find(view -> view instanceof TextView && ((TextView) view).getText().toString().contains(text)
                && within(view, top)) != null;
    }

    private static boolean within(View view, View root) {
        for (View parent = view; parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            if (parent == root) {
                return true;
            }
        }
        return false;
    }

    private void closeDetail() {
        View top = detail();
        host.back();
        host.await("the detail closed", () -> detail() != top);
    }

    private Intent lastOutside() {
        return host.outside().get(host.outside().size() - 1);
    }

    /** The HTML of the web view on screen. */
    private String page() {
        WebView web = shownWebView();
        return web == null ? "" : html(web);
    }

    private static String html(WebView web) {
        ShadowWebView shown = shadowOf(web);
        return shown.getLastLoadDataWithBaseURL() != null ? shown.getLastLoadDataWithBaseURL().data
                : shown.getLastLoadData() != null ? shown.getLastLoadData().data : "";
    }

    /**
     * The web view with a page in the detail on screen (web views have no size under Robolectric,
     * so it is found through the view holding it).
     */
    private WebView shownWebView() {
        View top = detail();
        List<View> views = host.onScreen();
        for (int i = views.size() - 1; i >= 0 && top != null; i--) {
            if (views.get(i) instanceof ViewGroup && within(views.get(i), top)) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int child = 0; child < group.getChildCount(); child++) {
                    if (group.getChildAt(child) instanceof WebView && !html((WebView) group.getChildAt(child)).isEmpty()) {
                        return (WebView) group.getChildAt(child);
                    }
                }
            }
        }
        return null;
    }

    /** Taps a link of the shown page: the web engine hands it to the app's client. */
    private void followLink(String url) {
        WebView web = shownWebView();
        assertTrue(url, page().contains("href=\"" + url + "\""));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        host.run(Duration.ofMillis(500));
    }

    private static int count(View view, int id) {
        int count = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return count;
    }
}
