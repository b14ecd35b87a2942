/*
 * Each test launches the first station, scrolls to one preview the backend fills, and waits for
 * its rendered text. The poll test also checks the vote's request path. The track test hands a
 * push message straight to the app's FCM listener service so the live track changes without a real
 * push. The weather test only waits for the shown temperature and city line.
 */
package com.fenvitor.player.library.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.HostAndBackend;
import com.fenvitor.player.library.Launch;
import com.fenvitor.player.library.managers.notifications.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The station's previews filled from the backend: the poll, the live track with its history, the weather. */
public class PreviewsTest extends HostAndBackend {

    @Test
    public void aVoteShowsTheResults() {
        Launch.firstStation(host);
        host.scrollTo("Which show do you listen to most?");
        host.await("the answers", () -> host.findText("Evening Jazz") != null);
        host.clickText("Evening Jazz");
        host.await("the vote sent", () -> backend.received("votes").size() == 1);
        // The vote's path names both the poll and the chosen answer, and only one vote request is
        // expected, so index 0 is the one.
        assertEquals("/api/polls/poll1/answers/poll1-a3", backend.received("votes").get(0).path("path").asText());
        // 42, 17 and 23 votes before, and this one
        host.await("the results", () -> host.shows("51 %  The Morning Show"));
        assertTrue(host.texts().toString(), host.shows("20 %  News Hour") && host.shows("29 %  Evening Jazz"));
    }

    @Test
    public void theLiveTrackAndTheHistory() {
        Launch.firstStation(host);
        // the newest track on top, then the history
        host.scrollTo("Morning Light");
        host.await("the history", () -> host.shows("Blue Avenue"));
        assertTrue(host.shows("The Lanterns") && host.shows("Northern Road"));

        // a push names the new track on air: the last one goes down into the history
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("st1-live")
                .addData("type", "player-resource-update").addData("resource", "music-track").addData("topics", "[\"st1-live\"]")
                .addData("track", "{\"id\":\"t9\",\"name\":\"Harbour Lights\",\"artist\":\"The Tides\",\"tags\":[\"rock\"]}").build());
        host.await("the new live track", () -> host.shows("Harbour Lights") && host.shows("The Tides"));
        // The track that was live before is still shown, now as the top of the history.
        assertTrue(host.findText("Morning Light") != null);

        host.clickText("Blue Avenue");
        host.await("the track's page", () -> host.shows("City Songs"));
        assertTrue(host.texts().toString(), host.shows("jazz") && host.shows("3:07") && host.shows("Mira Sol"));
    }

    @Test
    public void theCurrentWeatherShows() {
        Launch.firstStation(host);
        host.scrollTo("San Francisco");
        host.await("the temperature", () -> host.shows("68\u00B0F") && host.shows("San Francisco - clear sky"));
    }
}
