package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.Host;
import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The station's social items and its Facebook page. */
public class SocialTest extends HostAndBackend {

    @Test
    public void socialItemsLeadWhereTheirLinksSay() {
        // a phone with a dialer
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dialer";
        // The dialer answers only this exact intent, the number "Call us" dials.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100")), dialer);
        // With telephony, the call item dials instead of falling back.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        Launch.firstStation(host);
        host.scrollTo("Follow us");
        // the preview's "type" keeps the "social" group only
        host.await("the social items", () -> host.shows("Instagram") && host.shows("YouTube"));
        // "Call us" belongs to another group, hidden by the preview's type.
        assertFalse(host.shows("Call us"));
        // a web address opens in the browser's custom tab
        Intent page = leave("Twitter");
        assertEquals("https://twitter.com/allsbcradio", page.getDataString());
        // The session extra marks a custom tab rather than a plain browser intent.
        assertTrue(page.hasExtra("android.support.customtabs.extra.SESSION"));

        // The title opens the full list with every group.
        host.clickText("Follow us");
        host.await("every group", () -> host.shows("Our apps") && host.shows("Contact us"));
        Intent call = leave("Call us");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
        assertEquals("sms:+15550101", leave("Text us").getDataString());
        Intent mail = leave("Write to us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("studio@allsbc.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // WhatsApp isn't installed: a text message instead
        assertEquals("sms:+15550102", leave("WhatsApp").getDataString());
        assertEquals("http://www.example.com/donate", leave("Donate now").getDataString());

        host.scrollTo("Report news");
        host.clickText("Report news");
        host.await("the reporter", () -> host.find(R.id.send_btn) != null);
        host.back();
        host.await("the reporter closed", () -> host.find(R.id.send_btn) == null);
        host.scrollTo("Our feed");
        host.clickText("Our feed");
        // a news list titled as the item, with the feed's news, opens on top of the social list
        // (Host does not count its pager's page as on screen, so the page's views are read)
        ViewGroup details = host.activity().findViewById(R.id.detailContent);
        // Two children: the social list and the news list on top of it, at index 1.
        host.await("the feed's news", () -> details.getChildCount() == 2
                && holds(details.getChildAt(1), "Our feed") && holds(details.getChildAt(1), "Council approves the new budget"));
    }

    @Test
    public void facebookPostsAreAskedOfTheGraphApi() {
        Launch.firstStation(host);
        // facebook_preview asks the SDK for the page's posts; the served SDK's GraphRequest fails on the
        // JVM before any request leaves (ProtocolException on its connection), so the preview stays empty
        host.await("the Graph request", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> "Could not load facebook posts of allsbcradio".equals(log.msg)
                        && log.throwable.getMessage().contains("Graph request allsbcradio/posts failed")));
        Community.openMenu(host);
        host.clickText("Facebook");
        host.await("the page's posts", () -> host.find(R.id.facebook_content) != null);
    }

    /** Whether the view or one inside it shows this text. */
    private static boolean holds(View view, String text) {
        // contentEquals compares the characters, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // A view that is no group runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the social item (scrolling to it) and returns the intent that left the app. */
    private Intent leave(String item) {
        // Scrolls only when the item is not found yet.
        if (host.findText(item) == null) {
            host.scrollTo(item);
        }
        int before = Community.left(host).size();
        host.clickText(item);
        List<Intent> left = Community.left(host);
        // Each click must send exactly one intent out; the item names the failure.
        assertEquals(item, before + 1, left.size());
        return left.get(before);
    }
}
