/*
 * Robolectric tests that drive a station's player through the shared host and backend and check
 * the result through PlayerManager's last EntryEvent, the sliding panel's state, the foreground
 * notification, the shadow alarm manager and the recorded files. Most tests start with
 * Launch.firstStation, tap views, then block in host.await until a polled condition holds.
 * awaitState and awaitPlayer do that polling for the player's stream state and the panel's
 * position. PlayerManager is read through getInstance, so the tests see whatever that instance
 * reports. The Rx computation scheduler hook is swapped only around the click that starts the
 * sleep timer.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.managers.media.DailyMotionPlayer;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.VideoPlayer;
import com.fenvitor.player.library.managers.media.YoutubePlayer;
import com.fenvitor.player.library.ui.PlayerDemoActivity;
import com.hold1.pagertabsindicator.PagerTabsIndicator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Live listening in the player (player_view): play, pause, stop, now playing, timers, recording, keys, video. */
public class PlayerTest extends HostAndBackend {

    /**
     * The Robolectric application, which supplies the alarm service, the files directory and the
     * package that broadcasts go to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsFromThePosterPausesStopsAndAStationSwitchStopsIt() {
        Launch.firstStation(host);
        host.clickText("Live now");
        awaitState("st1-live", EntryEvent.State.STARTED);
        assertEquals("the mini player names the show on air", "News Hour", text(R.id.stream_name));
        awaitPlayer(PanelState.EXPANDED);
        host.click(host.find(R.id.play_button));
        awaitState("st1-live", EntryEvent.State.PAUSED);
        host.click(host.find(R.id.play_button));
        awaitState("st1-live", EntryEvent.State.STARTED);
        host.click(host.find(R.id.stop_button));
        awaitState("st1-live", EntryEvent.State.PAUSED);
        host.click(host.find(R.id.play_button));
        awaitState("st1-live", EntryEvent.State.STARTED);

        // Every progress event the player reports is added here from the subscription below, for
        // as long as the test runs.
        List<ProgressEvent> heard = new CopyOnWriteArrayList<>();
        PlayerManager.getInstance().subscribeToProgressEvent(heard::add);
        // Kept so the wait below can tell when the TV station's activity has replaced the radio's.
        Activity radio = host.activity();
        host.back();
        awaitPlayer(PanelState.COLLAPSED);
        host.click(icon("station_selector"));
        host.clickText("ALLSBC TV");
        host.await("the TV station", () -> host.activity() != radio && Launch.stationShown(host));
        // Events from before the switch are dropped, so two silent seconds afterwards show the
        // radio's stream no longer reports progress.
        heard.clear();
        host.run(Duration.ofSeconds(2));
        assertTrue("the radio's stream still plays: " + heard, heard.isEmpty());
    }

    @Test
    public void showsTheTrackPlayingWithItsArtworkInThePlayerAndTheStationInTheNotification() throws IOException {
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        awaitState("st1-live", EntryEvent.State.STARTED);
        // the stream's ICY title under the show's name, in the player and its mini bar
        host.await("the track's title", () -> text(R.id.player_station_name).contains(" - "));
        // The mini bar's channel name must match the player's title, track included.
        assertEquals(text(R.id.player_station_name), text(R.id.channel_name));
        // the cover ArtWorkManager found for the track playing, on the player's poster
        Map<String, Integer> covers = new HashMap<>();
        host.await("the track's cover", () -> centre(host.find(R.id.station_poster_mini))
                == covers.computeIfAbsent(text(R.id.player_station_name), this::coverCentre));

        // The notification names the station and the show, not the track.
        Notification notification = shadowOf(host.service(ExoPlayerService.class)).getLastForegroundNotification();
        assertEquals("ALLSBC Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News Hour", notification.extras.getString(Notification.EXTRA_TEXT));
        host.await("the stream's image in the notification and the media session", () ->
                shadowOf(host.service(ExoPlayerService.class)).getLastForegroundNotification().getLargeIcon() != null
                        && host.mediaSession("MusicService").metadata() != null
                        && host.mediaSession("MusicService").metadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) != null);
    }

    @Test
    public void playsInTheQualityChosenAndPausesAtTheSleepTimeAndStartsAtTheAlarmTime() throws Exception {
        Launch.firstStation(host);
        host.click(icon("settings"));
        host.clickText("Stream quality");
        host.clickText("Low");
        assertEquals("the quality shown", "Low", text(R.id.quality));
        host.back();
        host.click(icon("left_menu"));
        host.clickText("Listen live");
        awaitState("st1-live", EntryEvent.State.STARTED);
        // The quality chosen in settings reaches the stream as a query parameter on the entry's
        // URL.
        assertTrue(PlayerManager.getInstance().getLastEvent().getEntry().getUrl().endsWith("?quality=Low"));
        awaitPlayer(PanelState.EXPANDED);

        // the sleep timer's clock (Rx's) runs as fast as the test moves it
        host.click(host.find(R.id.sleep_timer_inactive));
        // Whatever asks for Rx's computation scheduler during this click, which starts the timer,
        // gets the test clock; the hook is cleared right after so later Rx work goes back to the
        // real scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        host.clickText("5 min");
        RxJavaHooks.setOnComputationScheduler(null);
        assertEquals("5", text(R.id.sleep_timer_active_min));
        // 300 seconds in 30 steps of 10, each followed by 40 ms of looper time so the timer's
        // ticks reach the UI before the clock moves again.
        for (int second = 0; second < 5 * 60; second += 10) {
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            host.run(Duration.ofMillis(40));
        }
        awaitState("st1-live", EntryEvent.State.PAUSED);
        assertNotNull("the timer is off", host.find(R.id.sleep_timer_inactive));

        host.click(host.find(R.id.alarm_time_icon));
        host.click(host.find(R.id.alarm_enabled));
        // Two minutes ahead, so the alarm falls in the future whatever the current second is.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        TimePicker time = (TimePicker) host.find(R.id.alarm_time);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        host.clickText("Save");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // The picker holds only hours and minutes, so the expected trigger is the whole minute.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals("the alarm's time", at.getTimeInMillis(), alarm.triggerAtTime);
        // the time comes: the system sends the alarm's broadcast
        alarm.operation.send();
        awaitState("st1-live", EntryEvent.State.STARTED);
    }

    @Test
    public void aWeeklyAlarmMadeOneTimeLeavesOneAlarm() {
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        awaitPlayer(PanelState.EXPANDED);
        host.click(host.find(R.id.alarm_time_icon));
        host.click(host.find(R.id.alarm_enabled));
        host.click(host.find(R.id.alarm_repeat));
        // Turns on the first three day toggles; a repeating alarm is expected to become one
        // scheduled alarm per chosen day, three here.
        for (int day = 0; day < 3; day++) {
            host.click(((ViewGroup) host.find(R.id.alarm_days)).getChildAt(day));
        }
        host.clickText("Save");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("one alarm a day", 3, alarms.getScheduledAlarms().size());
        // Reopening the dialog and turning repeat off must replace the three daily alarms with a
        // single one.
        host.click(host.find(R.id.alarm_time_icon));
        host.click(host.find(R.id.alarm_repeat));
        host.clickText("Save");
        assertEquals("the one-time alarm alone", 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theAlarmDialogClosesWhenItsScreenIsRecreated() throws IOException {
        Launch.firstStation(host);
        // the station's layout on the demo screen, which the system recreates when the device turns
        ObjectNode layout = (ObjectNode) new ObjectMapper().readTree(new URL(backend.apiUrl() + "stations/st1/layout"));
        layout.with("params").put("station_id", "st1");
        host.launch(new Intent(host.activity(), PlayerDemoActivity.class).putExtra(PlayerDemoActivity.VIEW_JSON, layout.toString()));
        host.click(host.find(R.id.mini_button_play));
        awaitPlayer(PanelState.EXPANDED);
        host.click(host.find(R.id.alarm_time_icon));
        assertNotNull(host.find(R.id.alarm_enabled));
        // Recreating the activity stands in for the device turning; the open dialog must not
        // survive it.
        host.recreate();
        assertNull("no dialog that saves to no one", host.find(R.id.alarm_enabled));
    }

    @Test
    public void recordsTheLiveStreamIntoThePersonalRecordings() throws IOException {
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        awaitState("st1-live", EntryEvent.State.STARTED);
        awaitPlayer(PanelState.EXPANDED);
        host.click(host.find(R.id.recording_button));
        host.clickText("Yes");
        // Recordings are stored per station under the app's files directory.
        File recordings = new File(app.getFilesDir(), "personal-recordings/st1");
        host.await("the recording's file", () -> recordings.list() != null && recordings.list().length == 1);
        File recording = recordings.listFiles()[0];
        // Three seconds of stream are written before the recording is stopped.
        host.run(Duration.ofSeconds(3));
        // the device's media framework reads the MP3's length (128 kbit/s); Robolectric's knows only what it is told
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(recording.length() / 16));
        // The duration registered above is length / 16 milliseconds, because 128 kbit/s is 16
        // bytes per millisecond; for example 48000 bytes give 3000 ms.
        host.click(host.find(R.id.recording_button));
        // Over 32000 bytes means more than two seconds of stream at 16 bytes per millisecond.
        assertTrue("the stream's bytes: " + recording.length(), recording.length() > 2 * 16000);
        // no buffer is left out: the stream's frames (417 bytes, a header and then their number) follow on
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(recording.toPath()));
        // Scans byte by byte for the first frame header; if none is found, getInt runs past the
        // limit and throws.
        int first = 0;
        while (bytes.getInt(first) != 0xFFFB9064) first++;
        // Walks one 417-byte frame at a time while at least the header and the counter after it, 8
        // bytes, remain.
        for (int at = first; at + 8 <= bytes.limit(); at += 417) {
            assertEquals("the frame at " + at, 0xFFFB9064, bytes.getInt(at));
            // The counter after each header rises by one per frame from the first one's: the frame
            // at first + 834 must hold the first counter plus 2, so a skipped or repeated buffer
            // breaks the sequence.
            assertEquals("the frame at " + at, bytes.getInt(first + 4) + (at - first) / 417, bytes.getInt(at + 4));
        }

        host.back();
        awaitPlayer(PanelState.COLLAPSED);
        host.click(icon("left_menu"));
        host.clickText("Programs");
        // the recordings are the last tab: the tabs slide along to it
        host.await("the recordings' tab", () -> {
            // Scrolls the tab strip fully right on every poll until the Recordings tab is on
            // screen.
            host.find(PagerTabsIndicator.class).fullScroll(View.FOCUS_RIGHT);
            return host.findText("Recordings") != null;
        });
        host.clickText("Recordings");
        // A recording is listed under the show's name followed by " - ".
        host.await("the recording listed", () -> host.shows("News Hour - "));
    }

    @Test
    public void mediaKeysAndTheNotificationsButtonsPauseAndPlay() throws Exception {
        Launch.firstStation(host);
        host.click(host.find(R.id.mini_button_play));
        awaitState("st1-live", EntryEvent.State.STARTED);
        // a headset's pause key, which the system hands to the app's media button receiver
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        awaitState("st1-live", EntryEvent.State.PAUSED);
        // The notification's first action follows the player's state, so after the pause it is
        // Play, and after playing again it is Pause.
        notificationAction("Play").send();
        awaitState("st1-live", EntryEvent.State.STARTED);
        notificationAction("Pause").send();
        awaitState("st1-live", EntryEvent.State.PAUSED);
    }

    @Test
    public void playsTheVideoStreamAndTheYoutubeAndDailymotionClipsInTheirPlayers() {
        // Starts from the launcher rather than Launch.firstStation, dismissing the prompt with
        // "Not now" before switching to the TV station.
        host.launch(Host.launcherIntent());
        host.await("the station screen", () -> Launch.stationShown(host));
        Activity radio = host.activity();
        host.clickText("Not now");
        host.clickText("ALLSBC TV");
        host.await("the TV station", () -> host.activity() != radio && Launch.stationShown(host));
        host.clickText("ALLSBC TV live");
        awaitState("st2-tv", EntryEvent.State.STARTED);
        assertTrue(PlayerManager.getInstance().getEntryPlayer() instanceof VideoPlayer);
        assertTrue("the video view", host.find(R.id.exo_view) != null);

        awaitPlayer(PanelState.EXPANDED);
        host.back();
        awaitPlayer(PanelState.COLLAPSED);
        host.clickText("Shows");
        host.await("the shows", () -> host.findText("Clips") != null);
        host.clickText("Clips");
        host.clickText("Highlights on YouTube");
        // the YouTube view loads its player from YouTube, which this machine can't reach
        awaitState("st2-clip-yt", EntryEvent.State.PREPARING);
        assertTrue(PlayerManager.getInstance().getEntryPlayer() instanceof YoutubePlayer);
        assertTrue("the YouTube view", host.activity().findViewById(R.id.youtube_fragment).isShown());
        awaitPlayer(PanelState.EXPANDED);
        host.back();
        awaitPlayer(PanelState.COLLAPSED);
        host.clickText("Highlights on Dailymotion");
        awaitState("st2-clip-dm", EntryEvent.State.STARTED);
        assertTrue(PlayerManager.getInstance().getEntryPlayer() instanceof DailyMotionPlayer);
        awaitPlayer(PanelState.EXPANDED);
        assertTrue("the Dailymotion view", host.activity().findViewById(R.id.dm_player_view).isShown());
    }

    /**
     * Polls the last event; matching both the state and the entry's id keeps an event for another
     * stream in the same state from passing.
     */
    private void awaitState(String streamId, EntryEvent.State state) {
        host.await(streamId + " " + state, () -> {
            EntryEvent event = PlayerManager.getInstance().getLastEvent();
            return event != null && event.getState() == state && streamId.equals(event.getEntry().getId());
        });
    }

    /** Waits for the player's panel to settle open or folded. */
    private void awaitPlayer(PanelState state) {
        // Uses the first SlidingUpPanelLayout the host finds on screen.
        host.await("the player " + state, () -> host.find(SlidingUpPanelLayout.class).getPanelState() == state);
    }

    private String text(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    /** The icon of the station's top bar of this type (its content description is icon_TYPE). */
    private View icon(String type) {
        // String.valueOf turns a missing content description into "null", so views without one
        // simply don't match instead of failing.
        return host.find(view -> ("icon_" + type).contentEquals(String.valueOf(view.getContentDescription())));
    }

    /**
     * The centre pixel serves as a colour fingerprint of an image; a view that isn't an ImageView
     * showing a bitmap gives 0.
     */
    private static int centre(View view) {
        if (!(view instanceof ImageView) || !(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colour of the cover the backend gives for a track, as ArtWorkManager asks for it. */
    private int coverCentre(String track) {
        // Asks the backend's artwork endpoint with the URL-encoded track title, reads imageUrl
        // from the JSON, then downloads and decodes that image.
        try {
            String url = new ObjectMapper().readTree(new URL(backend.apiUrl() + "artwork?metadata="
                    + URLEncoder.encode(track, StandardCharsets.UTF_8.name()))).path("imageUrl").asText();
            try (InputStream in = new URL(url).openStream()) {
                Bitmap cover = BitmapFactory.decodeStream(in);
                return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
            }
        } catch (IOException e) {
            // Wrapped unchecked because the method is used as a computeIfAbsent function, which
            // cannot throw IOException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the foreground notification's first action has the wanted title, then reads the
     * notification again and returns that action's PendingIntent.
     */
    private android.app.PendingIntent notificationAction(String title) {
        host.await("the notification's " + title, () -> {
            Notification shown = shadowOf(host.service(ExoPlayerService.class)).getLastForegroundNotification();
            return shown != null && title.contentEquals(shown.actions[0].title);
        });
        return shadowOf(host.service(ExoPlayerService.class)).getLastForegroundNotification().actions[0].actionIntent;
    }
}
