package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.analytics.StatisticEvent;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.google.android.gms.ads.BaseAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Ads through the stand-ins (no fill), the ad report, GDPR consent, the listening-time restriction and premium. */
public class AdsTest extends HostAndBackend {

    /**
     * No ad network fills a request here, so every ad fails to load, and the app must carry on
     * without it.
     */
    @Test
    public void adsWithoutFillStepAsideAndAShownAdCanBeReported() {
        // a user past the ad-free time after the install: navigating shows an interstitial first
        preferences("AdsManager").edit().putLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
        backend.setApplication("adLogLevel", 3); // the app then tracks ad loads and failures
        Launch.firstStation(host);
        host.clickText("Our shows");
        host.await("the screen opened after the interstitial", () -> host.shows("All episodes"));
        // Failures are stored per placement id, here the station's interstitial.
        assertTrue("the interstitial had no fill", stored("ad_load_failure", "st1-interstitial"));

        // the ads_preview banner had no fill: no label, no report button
        host.back();
        // The banner sits two levels below the preview container that holds ads_label. The check
        // walks up two parents, so it breaks if that nesting changes.
        BaseAdView banner = (BaseAdView) scrollTo(view -> view instanceof BaseAdView
                && ((View) view.getParent().getParent()).findViewById(R.id.ads_label) != null);
        View preview = (View) banner.getParent().getParent();
        // Until an ad loads, the close/report button stays hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.ads_close).getVisibility());

        // when the network does fill it (the SDK's part), the ad can be reported
        banner.getAdListener().onAdLoaded();
        // Scrolled into view first so the click lands on a visible button.
        reveal(preview);
        host.click(preview.findViewById(R.id.ads_close));
        assertTrue("the unpaid user may remove ads", host.shows("Remove ads"));
        host.clickText("Report this ad");
        host.tap(host.findText("Seen too often"));
        host.clickText("Send");
        host.await("the report kept for the statistics", () -> stored("report_ad", "st1-home-banner"));
    }

    @Test
    public void theConsentAnswerIsSent() {
        backend.setApplication("gdprCountry", true);
        host.launch(Host.launcherIntent());
        host.await("the consent dialog", () -> host.shows("Your privacy"));
        host.clickText("Disagree");
        host.await("the station", () -> Launch.stationShown(host));
        host.await("the answer sent", () -> backend.received("gdpr-consent").size() == 1);
        assertTrue(backend.received("gdpr-consent").get(0).path("path").asText().endsWith("/gdpr-consent/false"));
        assertEquals(Boolean.FALSE, ApplicationManager.getInstance().isGdprUserConsent());
    }

    @Test
    public void usedUpListeningTimeHoldsTheLiveStream() {
        // today's two hours are used up
        Calendar today = Calendar.getInstance();
        // The key joins day of year and year with no separator, e.g. day 45 of 2024 gives
        // "key_time_played452024".
        preferences("RestrictionsManager").edit()
                .putInt("key_time_played" + today.get(Calendar.DAY_OF_YEAR) + today.get(Calendar.YEAR), 0).commit();
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        host.await("the restriction dialog", () -> host.shows("Your two free hours of live radio today are over."));
        assertTrue(host.shows("Subscribe now"));
        assertFalse("no rewarded ad to offer (no fill)", host.shows("Watch an ad"));
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void theOfferIsShownAndTheUserStaysUnpaid() throws Exception {
        Launch.firstStation(host);
        // getGlobalVisibleRect makes the match require the button to be at least partly on screen,
        // not just present in the tree.
        View subscribe = scrollTo(view -> view instanceof TextView && "Subscribe now".contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect()));
        // Taken before leaving the screen, so its visibility can be checked once the user is
        // premium.
        View paywall = host.findText("Go premium");
        host.click(subscribe);
        host.await("the billing screen", () -> host.activity() instanceof BillingActivity);
        Activity billing = host.activity();
        assertTrue(host.texts().toString(), host.shows("Premium") && host.shows("Listen without ads and without limits."));

        // Google Play can't be reached: subscribing changes nothing
        host.clickText("Subscribe now");
        // Two seconds for any billing answer to arrive; the billing screen must still be the one
        // shown.
        host.run(java.time.Duration.ofSeconds(2));
        assertEquals(billing, host.activity());
        assertFalse(PlayBillingManager.getInstance().isPremiumUser());

        // a purchase Play reports (the test's own call) makes the user premium: the offers go
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.allsbc.tv\","
                + "\"productId\":\"com.allsbc.tv.premium\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        // Reported as Play would report it: response OK, a purchased state of 0, already
        // acknowledged.
        PlayBillingManager.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        host.await("the billing screen closed", () -> Launch.stationShown(host));
        assertTrue(PlayBillingManager.getInstance().isPremiumUser());
        assertFalse(paywall.isShown());
    }

    /**
     * MODE_PRIVATE opens the same file the app itself uses under this name.
     */
    private static android.content.SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Whether the app keeps a statistics event of this name for this item. */
    private static boolean stored(String name, String itemId) {
        // A linear scan over every stored event; any single match is enough.
        for (StatisticEvent event : RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll()) {
            if (name.equals(event.getName()) && itemId.equals(event.getItemId())) {
                return true;
            }
        }
        return false;
    }

    /** A view of the station screen, on screen or not; null when there is none. */
    private View inTree(Predicate<View> match) {
        // Breadth-first from the decor view, so the shallowest matching view wins. The search
        // covers views off screen too.
        Deque<View> views = new ArrayDeque<>(Collections.singleton(host.activity().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (match.test(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Scrolls the station's list down until it holds a view that matches, as the user does. */
    private View scrollTo(Predicate<View> match) {
        // At most 40 steps of 400 px, about 16,000 px of list, before giving up.
        for (int i = 0; i < 40; i++) {
            View found = inTree(match);
            if (found != null) {
                return found;
            }
            // Scrolls the tallest visible RecyclerView, taken as the station's list. get() throws
            // if none is on screen.
            host.onScreen().stream().filter(view -> view instanceof RecyclerView)
                    .max(Comparator.comparingInt(View::getHeight)).get().scrollBy(0, 400);
            // Lets the list lay out and bind the new rows before searching again.
            host.run(java.time.Duration.ofMillis(200));
        }
        throw new AssertionError("not in the station's list");
    }

    /** Scrolls the list that holds the view until it is seen, as the user does. */
    private void reveal(View view) {
        // true asks for an immediate scroll with no animation, and the 500 ms run lets it settle.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        host.run(java.time.Duration.ofMillis(500));
    }
}
