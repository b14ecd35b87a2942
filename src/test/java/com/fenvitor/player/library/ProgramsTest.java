/*
 * Drives the app from the first station's screen through programs, podcasts, downloads, sharing,
 * premium billing and search for station st1. Each test checks what the screen shows, what
 * PlayerManager reports, which intents leave the app and which files land in the app's files
 * directory. The setup moves the default time zone before the app starts, and then opens the first
 * station. The helpers find views by text or id and climb parent views to reach the row or group
 * that holds them. The static menu and near helpers are package-visible so that ScheduleTest can
 * reuse them.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Programs, podcasts, downloads and search of st1, from the start through the app's own screens. */
public class ProgramsTest extends HostAndBackend {

    @Before
    public void start() {
        // The time zone is shifted before the launch, so the app starts and groups its episodes by
        // day under the new default zone.
        atMidday();
        Launch.firstStation(host);
    }

    @Test
    public void anEpisodeOfThePreviewPlaysAndSeeks() {
        host.scrollTo("Podcasts");
        host.click(host.scrollTo("The Morning Show: city budget"));
        host.await("the episode playing", () -> playing("st1-ms-4"));
        // A last progress under 4 means playback began near the start of the episode rather than
        // further into it.
        assertTrue("it starts from the beginning", PlayerManager.getInstance().getLastProgress() < 4);

        // the player opens with it: a tap at 3/4 of its seek bar goes to 0:09 of 0:12
        host.await("the player", () -> host.find(R.id.video_progress) != null);
        // With the 12-second episode, a tap at 0.75 of the bar's width gives 0.75 × 12 = 9
        // seconds. This is why the check below waits for a progress of at least 9.
        tap(host.find(R.id.video_progress), 0.75f);
        // runUntil gives whether the condition held within the two seconds. The playing check
        // makes sure the seek did not stop the stream.
        assertTrue(host.runUntil(() -> PlayerManager.getInstance().getLastProgress() >= 9 && playing("st1-ms-4"),
                Duration.ofSeconds(2)));
    }

    @Test
    public void theProgramsListHasATabPerChannelAndOpensAChannelByDay() {
        menu("Programs");
        host.await("the tabs", () -> host.shows("All") && host.shows("Premium archive"));
        List<String> all = host.texts();
        // The whole list of texts is the failure message, so a failed check shows everything that
        // was on screen.
        assertTrue(all.toString(), all.containsAll(List.of("ALLSBC Radio live", "The Morning Show", "4 episodes", "2 episodes")));

        // a channel of the All tab opens its episodes, newest first, by day
        host.click(host.findText("4 episodes"));
        host.await("the channel", () -> host.shows("Past shows"));
        List<String> channel = host.texts();
        // Only the relative order is checked, so other texts may sit between the expected ones.
        assertInOrder(channel, "The Morning Show", "Today", "The Morning Show: city budget", "Yesterday",
                "The Morning Show: summer festival", "Past shows", "The Morning Show: new stadium");
        assertTrue("its follow button", host.shows("Follow"));

        host.back();
        host.await("the list again", () -> host.shows("4 episodes"));
        // The search is limited to the tab indicator, so the click lands on the tab and not on the
        // list row with the same title.
        host.click(text(host.find(R.id.indicator), "The Morning Show"));
        host.await("the channel's tab", () -> text(host.find(R.id.channel_list), "The Morning Show: first episode") != null);
    }

    @Test
    public void anEpisodeDownloadsWithProgressAndIsDeleted() {
        host.scrollTo("Podcasts");
        rowMenu("The Morning Show: city budget", "Download");
        // The progress view is fetched once and kept, so the two waits below watch the same view
        // while it appears and then hides.
        View progress = inRow("The Morning Show: city budget", R.id.download_progress);
        host.await("the download's progress", progress::isShown);
        host.await("the download's end", () -> !progress.isShown());
        File file = downloaded("st1-ms-4");
        // downloaded() ignores .temp files, so this size check is made on the finished file.
        assertTrue(file + " holds the episode", file.length() > 190_000);

        // it is listed under Downloads and deleted there
        host.click(near(host, "Podcasts", R.id.all));
        host.await("the programs", () -> host.find(R.id.indicator) != null);
        // The screen is 360 dp at 2x, which is 720 px. A scroll of 720 px moves the tabs by one
        // screen width, enough to bring the Downloads tab into view.
        host.find(R.id.indicator).scrollBy(720, 0); // the tabs swiped to their end
        host.clickText("Downloads");
        host.await("the downloads tab", () -> text(host.find(R.id.channel_list), "The Morning Show: city budget") != null);
        rowMenu("The Morning Show: city budget", "Delete");
        host.await("the file deleted", () -> downloaded("st1-ms-4") == null);
        // The Downloads tab goes away once its last file is deleted.
        host.await("the tab gone", () -> !host.shows("Downloads"));
    }

    @Test
    public void aDownloadCanBeStopped() {
        host.scrollTo("Podcasts");
        rowMenu("The Morning Show: city budget", "Download");
        View progress = inRow("The Morning Show: city budget", R.id.download_progress);
        host.await("the download's progress", progress::isShown);
        rowMenu("The Morning Show: city budget", "Stop download");
        host.await("the progress gone", () -> !progress.isShown());
        // The two-second wait gives a download that kept running time to finish, so the null check
        // below would catch it.
        host.run(Duration.ofSeconds(2));
        assertEquals(null, downloaded("st1-ms-4"));
    }

    @Test
    public void anEpisodeIsShared() {
        host.scrollTo("Podcasts");
        rowMenu("The Morning Show: city budget", "Share");
        // The share action records a chooser as the newest intent leaving the app.
        Intent chooser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("stationId=st1&streamId=st1-ms-4"));
    }

    @Test
    public void aPremiumEpisodeLeadsToBillingAndDoesNotPlay() {
        host.scrollTo("Podcasts");
        host.click(host.scrollTo("Interview: the mayor"));
        host.await("the billing screen", () -> host.activity() instanceof BillingActivity);
        // The wait gives the player time to start, so a playback of the premium episode would show
        // up in the last event.
        host.run(Duration.ofSeconds(2));
        EntryEvent last = PlayerManager.getInstance().getLastEvent();
        assertFalse("nothing plays it", last != null && last.getEntry() != null && "st1-archive-2".equals(last.getEntry().getId()));
    }

    @Test
    public void searchFindsChannelsAndPodcasts() {
        menu("Search");
        host.run(Duration.ofSeconds(1));
        // After a one-second settle with no query, neither result heading may be shown.
        assertFalse("nothing before a query", host.shows("Channels") || host.shows("Podcasts"));
        ((EditText) host.find(view -> view instanceof EditText)).setText("morning");
        host.await("the results", () -> host.shows("The Morning Show: city budget"));
        assertInOrder(host.texts(), "Channels", "The Morning Show", "Podcasts", "The Morning Show: city budget");

        // a channel found opens its episodes
        host.clickText("4 episodes");
        host.await("the channel", () -> host.shows("Past shows"));
    }

    @Test
    public void theChannelListsOpenTheirChannels() {
        // program_channels_list: a channel opens its episodes
        host.scrollTo("Our channels");
        host.click(host.scrollTo("4 episodes"));
        host.await("the channel", () -> host.shows("Past shows"));
        host.back();

        // its title opens program_channels, whose channel opens that channel's program_streams
        host.click(host.scrollTo("Our channels"));
        host.await("the channels", () -> host.shows("Channels") && host.shows("Premium archive"));
        host.clickText("The Morning Show");
        host.await("its episodes", () -> host.shows("The Morning Show: first episode"));
    }

    @Test
    public void theLatestEpisodesGroupPlaysAndListsThem() {
        host.scrollTo("Latest episodes");
        host.click(host.scrollTo("The council's budget, explained"));
        host.await("the episode playing", () -> playing("st1-ms-4"));
        host.back();
        host.scrollTo("Latest episodes");
        host.click(host.scrollTo("See all"));
        host.await("the episodes", () -> host.shows("Interview: the coach"));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean playing(String streamId) {
        return PlayerManager.getInstance().isStreamPlaying(streamId);
    }

    /** Opens the app menu (the left drawer) and clicks its item. */
    static void menu(Host host, String item) {
        // The drawer's button is found by its "left_menu" tag.
        host.click(host.find(view -> "left_menu".equals(view.getTag())));
        // The one-second run lets the drawer open before its list is scrolled to the item.
        host.run(Duration.ofSeconds(1));
        host.click(host.scrollTo(item));
    }

    private void menu(String item) {
        menu(host, item);
    }

    /** The view with this id in the row of the stream with this name. */
    private View inRow(String name, int id) {
        host.scrollTo(name);
        // The name must match the text of a stream_title or item_name view in full.
        View view = host.find(v -> (v.getId() == R.id.stream_title || v.getId() == R.id.item_name)
                && ((TextView) v).getText().toString().equals(name));
        // The search climbs parent by parent to the smallest ancestor whose subtree holds the id,
        // which is the stream's row.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The shown view with this id nearest to a text view with this text (in their smallest common group). */
    static View near(Host host, String text, int id) {
        // The list is scrolled only when the text is not already found, so a screen that already
        // shows it stays where it is.
        if (host.findText(text) == null) {
            host.scrollTo(text);
        }
        List<View> views = host.onScreen();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                // Each matching text view climbs to the smallest ancestor holding the id, as in
                // inRow.
                while (view.findViewById(id) == null) {
                    view = (View) view.getParent();
                }
                // A match whose view is hidden is skipped, and the loop tries the next text view
                // with the same text.
                if (view.findViewById(id).isShown()) {
                    return view.findViewById(id);
                }
            }
        }
        // The message lists every shown text, to make a failed search readable.
        throw new AssertionError("No view " + id + " near \"" + text + "\" on " + host.texts());
    }

    /** Clicks the item of the menu of the row of the stream with this name. */
    private void rowMenu(String name, String item) {
        host.click(inRow(name, R.id.more_btn));
        host.clickText(item);
    }

    /** The downloaded file of the stream, or null. */
    private static File downloaded(String streamId) {
        // Files are named by stream id plus "_". The prefix "st1-ms-4_" therefore does not match
        // "st1-ms-40_…", and .temp files of a download still in progress are left out.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recordings/st1")
                .listFiles((dir, name) -> name.startsWith(streamId + "_") && !name.endsWith(".temp"));
        // listFiles gives null when the recordings directory does not exist, which is also
        // answered with null here.
        return files == null || files.length == 0 ? null : files[0];
    }

    /** A finger's tap on the view at this fraction of its width. */
    private void tap(View view, float fraction) {
        // For a view 400 px wide and a fraction of 0.75, x is 300, and y is always the vertical
        // middle.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, 50 ms apart, make a single tap rather than a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(Duration.ofMillis(100));
    }

    /** The shown text view with this text in the view's tree, or null. */
    private static TextView text(View view, String text) {
        // A leaf counts only if it is shown and its text matches exactly. The search goes depth
        // first, and the first match wins.
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().toString().equals(text) ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertInOrder(List<String> texts, String... expected) {
        int at = -1;
        for (String text : expected) {
            // Each expected text is searched only after the previous match, and at keeps the
            // absolute index. For texts [A, X, B] and expected A, B: A is found at 0, so at = 0. B
            // is at index 1 of [X, B], so at = 0 + 1 + 1 = 2.
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            assertTrue("\"" + text + "\" after the others in " + texts, next >= 0);
            at += next + 1;
        }
    }
}
