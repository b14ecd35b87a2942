package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.Host;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.managers.notifications.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import backend.Backend;

/** The station's previews filled from the backend: the poll, the live track with its history, the weather. */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Launch.SCREEN)
public class PreviewsTest {

    private Host host;
    private Backend backend;

    @Before
    public void start() throws IOException {
        host = new Host();
        backend = Backend.start();
    }

    @After
    public void stop() {
        host.close();
        backend.stop();
    }

    @Test
    public void aVoteShowsTheResults() {
        Community.openFirstStation(host);
        host.scrollTo("Which show do you listen to most?");
        host.await("the answers", () -> host.findText("Evening Jazz") != null);
        host.clickText("Evening Jazz");
        host.await("the vote sent", () -> backend.received("votes").size() == 1);
        assertEquals("/api/polls/poll1/answers/poll1-a3", backend.received("votes").get(0).path("path").asText());
        // 42, 17 and 23 votes before, and this one
        host.await("the results", () -> host.shows("51 %  The Morning Show"));
        assertTrue(host.texts().toString(), host.shows("20 %  News Hour") && host.shows("29 %  Evening Jazz"));
    }

    @Test
    public void theLiveTrackAndTheHistory() {
        Community.openFirstStation(host);
        // the newest track on top, then the history
        host.scrollTo("Morning Light");
        host.await("the history", () -> host.shows("Blue Avenue"));
        assertTrue(host.shows("The Lanterns") && host.shows("Northern Road"));

        // a push names the new track on air: the last one goes down into the history
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("st1-live")
                .addData("type", "player-resource-update").addData("resource", "music-track").addData("topics", "[\"st1-live\"]")
                .addData("track", "{\"id\":\"t9\",\"name\":\"Harbour Lights\",\"artist\":\"The Tides\",\"tags\":[\"rock\"]}").build());
        host.await("the new live track", () -> host.shows("Harbour Lights") && host.shows("The Tides"));
        assertTrue(host.findText("Morning Light") != null);

        host.clickText("Blue Avenue");
        host.await("the track's page", () -> host.shows("City Songs"));
        assertTrue(host.texts().toString(), host.shows("jazz") && host.shows("3:07") && host.shows("Mira Sol"));
    }

    @Test
    public void theCurrentWeatherShows() {
        Community.openFirstStation(host);
        host.scrollTo("San Francisco");
        host.await("the temperature", () -> host.shows("68\u00B0F") && host.shows("San Francisco - clear sky"));
    }
}
