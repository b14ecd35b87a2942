/*
 * Acts as a car's media app against the app's browser service and media session. The test launches
 * the station screen and binds the browser service through Host. It connects a MediaBrowserCompat
 * and checks the root and two levels of browsing. It then drives the session Host recorded:
 * playing a media id, waiting for the track title and cover to reach the session metadata, and
 * playing from a voice search. The helper browse turns a subscription into a comparable string,
 * and cover asks the backend for the artwork URL the session should carry.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.fenvitor.player.library.auto.ANMediaBrowserService;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Android Auto: the car browses the station's channels and streams through ANMediaBrowserService and plays them. */
public class AutoTest extends HostAndBackend {

    /**
     * The Robolectric application, used as the Context for the service's component name and for
     * the browser.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCarListsTheChannelsPlaysAStreamShowsItsTrackAndFindsAStreamByVoice() throws Exception {
        // The station screen comes first, so st1 is the station shown last, which the browser root
        // reflects.
        host.launch(Host.launcherIntent());
        host.await("the station screen", () -> Launch.stationShown(host));

        // the car's media app connects to the app's browser service and browses it
        ComponentName service = new ComponentName(app, ANMediaBrowserService.class);
        // The bind has to come before connect. Host registers the service's binder for this
        // component, and Robolectric's bindService then hands it to the browser.
        host.bind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(service));
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. The main looper sets it and await reads it.
        boolean[] connected = {false};
        MediaBrowserCompat car = new MediaBrowserCompat(app, service, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        }, null);
        car.connect();
        host.await("the car connected", () -> connected[0]);
        // The root id is the id of the station shown last.
        assertEquals("the station shown last", "st1", car.getRoot());
        // Both expected strings follow browse's format of "id title", plus " (plays)" for playable
        // items, in the order the service lists them.
        assertEquals("[st1-live ALLSBC Radio live (plays), st1-podcasts The Morning Show, st1-premium Premium archive]",
                browse(car, "st1"));
        assertEquals("[st1-ms-4 The Morning Show: city budget (plays), st1-ms-3 The Morning Show: summer festival (plays), "
                + "st1-ms-2 The Morning Show: new stadium (plays), st1-ms-1 The Morning Show: first episode (plays)]",
                browse(car, "st1-podcasts"));

        // This is the newest session the app created with this tag through Host's media session
        // service.
        Host.MediaSession session = host.mediaSession("ANMediaBrowserService");
        session.playFromMediaId("st1-live");
        host.await("the live stream playing", () -> PlayerManager.getInstance().isStreamPlaying("st1-live"));
        // the car shows the track the stream names and the cover ArtWorkManager found for it
        host.await("the track and its cover in the session", () -> {
            MediaMetadata shown = session.metadata();
            // The metadata stays null until the app first calls setMetadata, so the title check
            // guards against null.
            String track = shown == null ? null : shown.getString(MediaMetadata.METADATA_KEY_TITLE);
            // The condition needs a title containing " - ", a decoded cover bitmap, and an art URI
            // equal to the URL the backend gives for that same title.
            return track != null && track.contains(" - ") && shown.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) != null
                    && cover(track).equals(shown.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI));
        });

        // "Play the morning show new stadium"
        session.playFromSearch("the morning show new stadium");
        // The spoken query names the new-stadium episode, so the search has to start st1-ms-2.
        host.await("the episode found playing", () -> PlayerManager.getInstance().isStreamPlaying("st1-ms-2"));
    }

    /** The cover the backend gives for a track. */
    private String cover(String track) {
        try {
            // URLEncoder turns spaces into '+', so "A - B" is sent as "A+-+B". A missing imageUrl
            // gives "" through path().asText().
            return new ObjectMapper().readTree(new URL(backend.apiUrl() + "artwork?metadata="
                    + URLEncoder.encode(track, StandardCharsets.UTF_8.name()))).path("imageUrl").asText();
        } catch (IOException e) {
            // The checked IOException is wrapped because cover runs inside an await condition, and
            // a BooleanSupplier cannot throw it.
            throw new IllegalStateException(e);
        }
    }

    /** The items the car lists under this id, with the playable ones marked. */
    private String browse(MediaBrowserCompat car, String parentId) {
        // A concurrent map because the callback fills it while await polls it. Keying by parent
        // means only the requested list ends the wait.
        Map<String, List<String>> lists = new ConcurrentHashMap<>();
        car.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parent, List<MediaItem> children) {
                List<String> items = new ArrayList<>();
                for (MediaItem item : children) {
                    // Each item becomes its media id and title, plus " (plays)" only when it is
                    // playable.
                    items.add(item.getMediaId() + " " + item.getDescription().getTitle() + (item.isPlayable() ? " (plays)" : ""));
                }
                lists.put(parent, items);
            }
        });
        host.await("the car's list of " + parentId, () -> lists.containsKey(parentId));
        // List.toString gives the "[a, b]" shape the expected strings use.
        return lists.get(parentId).toString();
    }
}
