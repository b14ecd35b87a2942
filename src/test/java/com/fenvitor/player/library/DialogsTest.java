/*
 * Drives the app's dialogs and system hand-offs through Host. Each test first seeds preferences,
 * backend settings or a broadcast, then launches or drives the station screen. It then checks what
 * is shown, the intents the app sent to other apps, the statistics events stored in Realm, or the
 * calls the backend received. The tests share no state, as each one runs in a fresh process under
 * Host's runner.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.analytics.StatisticEvent;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The new-version dialog, the app rater, sharing, the exit prompt and the install referrer. */
public class DialogsTest extends HostAndBackend {

    /**
     * The backend reports a latest version; the test answers the update dialog with back and
     * checks that the station screen still starts exactly once.
     */
    @Test
    public void aNewerVersionIsOfferedAndCanBeLeftForLater() {
        // A version number far above the app's own, so the update dialog appears.
        backend.setApplication("latestVersion", "2099010100");
        host.launch(Host.launcherIntent());
        host.await("the update dialog", () -> host.shows("Update available"));
        // Back dismisses the dialog without updating.
        host.back();
        host.await("the station", () -> Launch.stationShown(host));
        // The extra two seconds let any late second start of the station screen show up in the
        // count below.
        host.run(Duration.ofSeconds(2));
        // Only one SingleScreenActivity is allowed on the back stack, so a duplicate start fails
        // here.
        assertEquals("one station screen", 1, host.activities().stream().filter(a -> a instanceof SingleScreenActivity).count());
    }

    @Test
    public void theRaterAsksAfterEnoughLaunches() {
        // the fifth launch, days after the install
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("apprater_launch_times", 4)
                .putLong("apprater_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)).commit();
        // With four launches stored and an install date ten days back, this launch is the fifth.
        host.launch(Host.launcherIntent());
        host.await("the rate dialog", () -> host.shows("Enjoying the app?"));
        host.clickText("Rate now");
        // The store app is not installed, so Host keeps the intent in outside(), and the last
        // entry is the newest one sent.
        Intent store = host.outside().get(host.outside().size() - 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.allsbc.tv", store.getDataString());
        // Once the user has rated, this flag keeps the rater from asking again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.activity()).getBoolean("apprater_dont_show_anymore", false));
    }

    @Test
    public void theStreamIsSharedAndTheAppLeft() {
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        // The play button also opens the sliding player panel, which the share button sits in.
        host.await("the player open", () -> host.find(SlidingUpPanelLayout.class).getPanelState() == PanelState.EXPANDED);
        host.click(host.find(R.id.share_button));
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the shared text.
        Intent chooser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Listening live to ALLSBC Radio https://share.example/allsbc?stationId=st1&streamId=st1-live"
                        + "&referrer=shareStream&lang=eng",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Two back presses take the app from the open player to the exit prompt.
        host.back();
        host.back();
        host.await("the exit prompt", () -> host.shows("Do you want to exit the app?"));
        host.clickText("Yes");
        // "Yes" finishes the last activity, so Host's stack is empty and activity() is null. The
        // app also ends its process, which Robolectric records.
        assertEquals(null, host.activity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theInstallReferrerReachesTheProfileAndTheStatistics() {
        host.launch(Host.launcherIntent());
        host.await("the station", () -> Launch.stationShown(host));
        // the store tells the app where the install came from
        host.broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(host.activity().getPackageName()).putExtra("referrer", "utm_source=radio&stationId=st2"));
        // The referrer has to arrive unchanged in the body of a profile call.
        host.await("the referrer in the profile", () -> backend.received("profile").stream()
                .anyMatch(call -> "utm_source=radio&stationId=st2".equals(call.path("body").path("referrer").asText())));
        // The |= lets any one matching event set the flag. That event must carry both the referrer
        // and the station id taken from it.
        boolean install = false;
        for (StatisticEvent event : RealmManager.getInstance().getDefaultInstance().where(StatisticEvent.class).findAll()) {
            install |= "install".equals(event.getName()) && "utm_source=radio&stationId=st2".equals(event.getReferrer())
                    && "st2".equals(event.getStationId());
        }
        assertTrue("the install event, kept for the statistics", install);
        // the statistics kept so far go to the backend 10 s after the start
        host.await("the first statistics", () -> !backend.received("statistics").isEmpty());
        // The first statistics call must hold at least one event.
        assertTrue(backend.received("statistics").get(0).path("body").path("events").size() > 0);
    }

}
