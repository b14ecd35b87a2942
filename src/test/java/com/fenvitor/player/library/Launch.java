package com.fenvitor.player.library;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.PlayerDemoActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

/**
 * Starts stubs/backend and then the app, as a person starts it from the launcher, and shows what
 * the screen shows: a PNG (-Dout, default target/launch.png) and the visible text on stdout. Kept
 * out of the normal test run; see the README ("Start") for the command and its options:
 * -Dlink=allsbc://open?stationId=..&amp;streamId=.. opens a deep link instead of the launcher intent,
 * -Dview=FILE.json (or the JSON itself) shows one component in PlayerDemoActivity, -Dbackend=off
 * starts the app with the backend down, -Dclick=TEXT,back,.. clicks shown texts (or presses back) in
 * turn before the shot, -Dwait=SECONDS lets the screen settle after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Launch.SCREEN)
public class Launch {

    /** A phone screen: 360x640 dp at 2x. */
    public static final String SCREEN = "w360dp-h640dp-xhdpi";

    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link");
        String view = System.getProperty("view");
        File out = new File(System.getProperty("out", "target/launch.png"));
        Duration settle = Duration.ofSeconds(Long.getLong("wait", 3));
        // With -Dbackend=off the backend stays null, and the rest of the run keys on that null.
        Backend backend = "off".equals(System.getProperty("backend")) ? null : Backend.start();
        Host host = new Host();
        try {
            host.launch(link != null ? Host.viewIntent(link) : Host.launcherIntent());
            if (backend == null) {
                // With no backend the start cannot load, so the retry button marks the end of the
                // start.
                host.await("the start to fail", () -> host.find(R.id.retry) != null);
            } else {
                host.await("the station screen", () -> stationShown(host));
            }
            if (view != null) {
                // A value naming an existing file is read as UTF-8; any other value is taken as
                // the JSON itself.
                String json = new File(view).isFile() ? new String(Files.readAllBytes(new File(view).toPath()),
                        StandardCharsets.UTF_8) : view;
                // Launched only once the station screen is up, so it comes on top of a started
                // app.
                host.launch(new Intent(host.activity(), PlayerDemoActivity.class).putExtra(PlayerDemoActivity.VIEW_JSON, json));
            }
            host.run(settle);
            // The default "" splits into one empty step, which clicks nothing but still waits one
            // settle.
            for (String step : System.getProperty("click", "").split(",")) {
                // "back" is reserved, so a shown text reading "back" cannot be clicked this way.
                if (step.trim().equals("back")) {
                    host.back();
                } else if (!step.trim().isEmpty()) {
                    host.clickText(step.trim());
                }
                host.run(settle);
            }
            host.screenshot(out);
            System.out.println("Screen of " + host.activity().getClass().getSimpleName() + " (" + out + "):");
            for (String text : host.texts()) {
                // Newlines are flattened so each shown text stays on one line of output.
                System.out.println("  " + text.replace("\n", " / "));
            }
        } finally {
            host.close();
            if (backend != null) {
                backend.stop();
            }
        }
    }

    /**
     * Starts the app from the launcher to the first station's screen and answers what a first run
     * asks there: the microphone prompt of the voice ads ("Not now") and the open station selector.
     */
    public static void firstStation(Host host) {
        host.launch(Host.launcherIntent());
        host.await("the station screen", () -> stationShown(host));
        // The microphone prompt is answered first, then the station is picked in the selector that
        // a first run opens.
        host.clickText("Not now");
        host.clickText("ALLSBC Radio");
        // The selector counts as closed only once its list is gone from the view tree.
        host.await("the selector closed", () -> host.find(R.id.left_drawer_list) == null);
    }

    /** Whether the resumed activity is the station screen with its layout built. */
    public static boolean stationShown(Host host) {
        Activity activity = host.activity();
        // False while any other activity is resumed, such as the demo or a detail activity.
        if (!(activity instanceof SingleScreenActivity)) {
            return false;
        }
        ViewGroup content = activity.findViewById(R.id.activity_content);
        // Children present means the station's layout has been built into the content view.
        return content != null && content.isShown() && content.getChildCount() > 0;
    }
}
