/*
 * Robolectric tests that start the app from the launcher or a view intent against a local backend
 * and follow it through the splash activity to a station's screen. They cover the first station's
 * content, a failed start and its retry, links that play a stream, a link that arrives during the
 * update prompt, and switching stations from the drawer. What plays is read from the PlayerManager
 * singleton's last event.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.Backend;

/** The start: from the launcher (or a link) through initialization to a station's screen. */
public class StartTest extends HostAndBackend {

    @Test
    public void theLauncherOpensTheFirstStation() {
        // The launcher intent must land first on the splash activity, not on a station screen.
        assertTrue(host.launch(Host.launcherIntent()) instanceof SplashActivity);
        host.await("the station screen", () -> Launch.stationShown(host));
        // the station selector is open on the first run and voice ads ask for the microphone
        host.clickText("Not now");
        // Choosing a station in the open selector closes it; the drawer's list view being gone
        // shows that.
        host.clickText("ALLSBC Radio");
        host.await("the selector closed", () -> host.find(R.id.left_drawer_list) == null);

        // st1's layout (master_detail_with_overlay), its components filled from the backend's data
        assertTrue(host.texts().toString(), host.shows("ALLSBC Radio") && host.shows("Summer festival"));
        assertTrue("the show on air from the schedule", host.shows("Live now") && host.shows("News Hour"));
        Bitmap screen = host.screenshot();
        // One pixel at the horizontal middle, four pixels from the top, must carry the layout's
        // navigation colour.
        assertEquals("the layout's navigation colour on top", 0xFF1E2A78, screen.getPixel(screen.getWidth() / 2, 4));
    }

    @Test
    public void aFailedStartCanBeRetried() throws IOException {
        // With the backend stopped, initialization fails and the retry view appears with the
        // failure text.
        backend.stop();
        host.launch(Host.launcherIntent());
        host.await("the failure screen", () -> host.find(R.id.retry) != null);
        assertTrue(host.shows(host.activity().getString(R.string.an_initialization_failed)));

        // A fresh backend is started before the retry, so the repeated initialization can succeed.
        backend = Backend.start();
        host.click(host.find(R.id.retry));
        host.await("the station screen", () -> Launch.stationShown(host));
    }

    @Test
    public void aDeepLinkPlaysItsStream() {
        // The link names both station and stream, so the station screen and the playing stream
        // must both come up.
        host.launch(Host.viewIntent("allsbc://open?stationId=st2&streamId=st2-tv"));
        host.await("the stream playing", () -> Launch.stationShown(host) && PlayerManager.getInstance().isPlaying());
        EntryEvent playing = PlayerManager.getInstance().getLastEvent();
        assertEquals("st2-tv", playing.getEntry().getId());
        assertEquals(EntryEvent.State.STARTED, playing.getState());
        // A non-null service shows the player service was started for the playback.
        assertTrue("the player service runs", host.service(ExoPlayerService.class) != null);
        assertTrue("st2's screen", host.shows("ALLSBC TV live"));
    }

    @Test
    public void aLinkWithoutAStationOpensTheLastOne() {
        // commit writes synchronously, so the last station is saved before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("last_station_id", "st2").commit();
        // This link has no stationId, so the station comes from last_station_id, here st2.
        host.launch(Host.viewIntent("allsbc://open?streamId=st2-tv"));
        host.await("the stream playing", () -> Launch.stationShown(host) && PlayerManager.getInstance().isStreamPlaying("st2-tv"));
        assertTrue("st2's screen", host.shows("ALLSBC TV live"));
    }

    @Test
    public void aLinkThatComesDuringTheUpdatePromptIsFollowed() {
        // The backend reports a latestVersion that makes the app show the update dialog.
        backend.setApplication("latestVersion", "2099010100");
        host.launch(Host.launcherIntent());
        host.await("the update dialog", () -> host.shows("Update available"));
        // The link arrives as a new intent while the update dialog is still showing.
        host.newIntent(Host.viewIntent("allsbc://open?stationId=st2&streamId=st2-tv"));
        host.await("the stream playing", () -> Launch.stationShown(host) && PlayerManager.getInstance().isStreamPlaying("st2-tv"));
        assertTrue("st2's screen", host.shows("ALLSBC TV live"));
        // Following the link must not stack a second station activity.
        assertEquals("one station screen", 1, host.activities().size());
    }

    @Test
    public void theStationSelectorSwitchesStations() {
        host.launch(Host.launcherIntent());
        host.await("the first station", () -> Launch.stationShown(host));
        // The first activity is kept so the switch can be checked as a new, separate activity.
        Activity first = host.activity();
        host.clickText("Not now");
        // application.stationSelector is "LeftMenu": the drawer lists the stations by section
        host.clickText("ALLSBC TV");
        host.await("the second station", () -> host.activity() != first && Launch.stationShown(host));
        // Switching stations replaces the activity, and the old one is destroyed.
        assertTrue(first.isDestroyed());
        // st2's layout (tabs_view): its first tab shows the TV channel
        assertTrue(host.texts().toString(), host.shows("ALLSBC TV live") && host.shows("Watch and listen"));
    }
}
