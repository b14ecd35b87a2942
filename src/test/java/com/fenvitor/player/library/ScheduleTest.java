/*
 * Checks st1's schedule screen and its on-air poster after the same midday time-zone shift and
 * first-station launch as ProgramsTest. The tests cover the selected day tab, the on-air label,
 * playback of a past show and of the live stream, the donate and action-image targets, and the
 * call-to-listen button. For the call, a dialer is registered in Robolectric's package manager,
 * and the test then checks both the dial intent and the backend's record of the call. Views are
 * found through ProgramsTest's package-visible menu and near helpers.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.managers.media.PlayerManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The schedule and the posters of st1 (the show on air, call to listen, donate), from the start. */
public class ScheduleTest extends HostAndBackend {

    @Before
    public void start() {
        atMidday();
        Launch.firstStation(host);
    }

    @Test
    public void theScheduleOpensAtTodayWithTheShowOnAirAndPlaysAPastShow() {
        ProgramsTest.menu(host, "Schedule");
        host.await("the schedule", () -> host.shows("On air"));
        TabLayout days = host.find(TabLayout.class);
        // The selected tab must read today's date, formatted as "EEE d" in the default locale and
        // under the shifted default zone.
        assertEquals(new SimpleDateFormat("EEE d").format(new Date()), days.getTabAt(days.getSelectedTabPosition()).getText());
        assertEquals("the show on air", "On air", ((TextView) near("News Hour", R.id.item_onAir)).getText());

        // a past show plays its recording
        host.click(near("The Morning Show", R.id.image_container));
        host.await("the recording playing", () -> PlayerManager.getInstance().isStreamPlaying("st1-rec-morning-show"));
    }

    @Test
    public void theSchedulePreviewPlaysTheShowOnAirAndOpensTheSchedule() {
        // This is the play icon closest to the preview's "Schedule" heading.
        host.click(near("Schedule", R.id.on_air_play_icon));
        host.await("the live stream playing", () -> PlayerManager.getInstance().isStreamPlaying("st1-live"));
        host.back();
        host.clickText("Schedule");
        host.await("the schedule", () -> host.find(TabLayout.class) != null);
    }

    @Test
    public void thePosterShowsTheShowOnAirAndCallsToListen() {
        assertEquals("News Hour", ((TextView) near("Live now", R.id.on_air_title)).getText());
        // the device is a phone, with a dialer
        ShadowPackageManager system = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        system.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
        system.addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100")), dialer);

        host.clickText("Call to listen");
        host.await("the dialer", () -> !host.outside().isEmpty()
                && Intent.ACTION_DIAL.equals(host.outside().get(host.outside().size() - 1).getAction()));
        assertEquals("tel:+15550100", host.outside().get(host.outside().size() - 1).getDataString());
        // The first request that the backend recorded under "ctl-calls" must carry st1 as the
        // stationId in its body.
        assertEquals("the station told of the call", "st1", backend.received("ctl-calls").get(0).path("body").path("stationId").asText());

        // the poster's schedule button opens the schedule
        host.click(host.find(R.id.on_air_schedule));
        host.await("the schedule", () -> host.find(TabLayout.class) != null);
    }

    @Test
    public void donateOpensTheBrowser() {
        host.click(host.scrollTo("Donate"));
        // No wait is made here: the browser intent is already recorded right after the click.
        Intent browser = host.outside().get(host.outside().size() - 1);
        assertEquals("https://www.example.com/donate", browser.getDataString());
    }

    @Test
    public void anActionImageOpensItsTarget() {
        // The "Our shows" action image opens the list of all episodes.
        host.clickText("Our shows");
        host.await("all episodes", () -> host.shows("All episodes") && host.shows("Interview: the coach"));
    }

    private View near(String text, int id) {
        return ProgramsTest.near(host, text, id);
    }
}
