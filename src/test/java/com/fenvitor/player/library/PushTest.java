/*
 * Robolectric tests that drive the app through the host and backend from HostAndBackend to follow
 * push messages from arrival to use. Each pushed map becomes a system notification on an existing
 * channel, a Realm record and a row in the station's notifications list. Tapping a row marks it
 * read and acts on its resource or link, and a swipe deletes the row unless it is undone. The
 * second test checks that a notification tapped while the consent dialog is still up is acted on
 * once the dialog is answered. stored() and row() read the stored records and find a list row for
 * a text.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Push messages: stored, shown as notifications, listed in the station's notifications. */
public class PushTest extends HostAndBackend {

    @Test
    public void aPushIsStoredShownAndListed() {
        Launch.firstStation(host);
        // This message points at a stream resource, which is what a tap later plays; n2 carries no
        // resource, only a link in its text.
        host.push(Map.of("type", "notification", "uid", "st1", "id", "n1", "payload", "Tune in now",
                "resourceType", "stream", "resourceId", "st1-live"));
        host.push(Map.of("type", "notification", "uid", "st1", "id", "n2", "payload", "Read more at https://www.example.com/news"));

        // shown by the system: posted to a channel the app has created
        NotificationManager system = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted through the manager, so the count covers both
        // pushes.
        List<Notification> shown = shadowOf(system).getAllNotifications();
        assertEquals(2, shown.size());
        // The channel id taken from the posted notification must resolve to a channel the app
        // actually created.
        assertNotNull("the channel exists", system.getNotificationChannel(shown.get(0).getChannelId()));
        assertTrue(shown.stream().anyMatch(notification -> "Tune in now".equals(notification.extras.getString(Notification.EXTRA_TEXT))));
        // stored() counts only records not flagged deleted, so both pushes must be kept undeleted.
        assertEquals(2, stored().size());

        // the station's notifications icon counts the new ones and opens the list, newest first
        host.await("the count", () -> host.shows("2"));
        host.click(host.find(view -> "notifications".equals(view.getTag())));
        host.await("the list", () -> host.shows("Tune in now"));
        // n2 was pushed after n1, so newest first puts its text before n1's in host.texts().
        assertTrue(host.texts().indexOf("Read more at https://www.example.com/news") < host.texts().indexOf("Tune in now"));

        // opening the stream's notification marks it read and plays the stream
        host.tap(host.findText("Tune in now"));
        // The last player event must be a start of the very resource the message named.
        host.await("the stream playing", () -> PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED
                && "st1-live".equals(PlayerManager.getInstance().getLastEvent().getEntry().getId()));
        // The read flag is checked on the stored record, not on the row.
        assertTrue(stored().stream().filter(n -> n.getMessage().equals("Tune in now")).findFirst().get().isRead());
        host.await("the player open", () -> host.find(SlidingUpPanelLayout.class).getPanelState() == PanelState.EXPANDED);
        // Back first collapses the expanded player, and the list stays for the next tap.
        host.back();
        host.await("the player closed", () -> host.find(SlidingUpPanelLayout.class).getPanelState() == PanelState.COLLAPSED);

        // the other one opens its link
        host.tap(host.findText("Read more at https://www.example.com/news"));
        // outside() holds the intents sent out of the app; the message's link must be the data of
        // one of them.
        host.await("the link opened", () -> host.outside().stream().anyMatch(intent -> "https://www.example.com/news".equals(intent.getDataString())));

        // swiped away it can be undone; left alone it is deleted
        host.swipe(row("Tune in now"));
        // Undo before the four seconds pass keeps the record, so the count stays at two.
        host.tap(host.findText("Undo"));
        host.run(Duration.ofSeconds(4));
        assertEquals(2, stored().size());
        // Without undo, the row is gone after four seconds and stored() no longer returns the
        // record.
        host.swipe(row("Tune in now"));
        host.run(Duration.ofSeconds(4));
        assertFalse(host.shows("Tune in now"));
        assertEquals(1, stored().size());
    }

    @Test
    public void aNotificationTappedWhileTheStationLoadsOpensOnceItIsLoaded() {
        // in a GDPR country the station's screen is built after the consent answer
        backend.setApplication("gdprCountry", true);
        // With gdprCountry set, the launch stops at the consent dialog before the station's screen
        // is built.
        host.launch(Host.launcherIntent());
        host.await("the consent dialog", () -> host.shows("Your privacy"));
        host.push(Map.of("type", "notification", "uid", "st1", "id", "n1", "payload", "New episodes",
                "resourceType", "channel", "resourceId", "st1-podcasts"));
        NotificationManager system = (NotificationManager) host.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent; its shadow keeps the wrapped intents, and the
        // last one is what the opened activity receives.
        Intent[] tapped = shadowOf(shadowOf(system).getAllNotifications().get(0).contentIntent).getSavedIntents();
        // The tap is delivered to the running activity while the consent dialog is still showing.
        host.newIntent(tapped[tapped.length - 1]);
        host.clickText("Disagree");
        // The channel's screen appears only after the consent answer, proving the tap was held
        // until then.
        host.await("the channel", () -> host.shows("Past shows"));
    }

    /** The notifications the app keeps (Realm), deleted ones left out. */
    private List<com.fenvitor.player.library.managers.notifications.Notification> stored() {
        return RealmManager.getInstance().getDefaultInstance()
                .where(com.fenvitor.player.library.managers.notifications.Notification.class).equalTo("deleted", false).findAll();
    }

    /**
     * Climbs from the text's view to the item view directly inside the RecyclerView, which is what
     * a swipe must act on; the text has to sit inside a RecyclerView.
     */
    private View row(String text) {
        View view = host.findText(text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
