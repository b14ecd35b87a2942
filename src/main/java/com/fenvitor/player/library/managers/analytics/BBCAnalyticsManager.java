/*
 * Turns player events into BBC AV analytics hits and sends each one as an asynchronous HTTP GET.
 * sendEvent maps the player event to an event name and fills a BBCEventToSend with clip details
 * and positions. The nested class serialises these into a URL-encoded JSON array and appends it,
 * with the advertiser id, to the base URL. Between calls the manager keeps the session id and the
 * last event name, stream and playhead position. These decide whether a PLAY is reported as
 * RESUME, and they supply the previous-position and duration fields of the next hit. Errors are
 * only logged.
 */
package com.fenvitor.player.library.managers.analytics;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BBCAnalyticsManager {
    private static final String TAG = "BBCAnalyticsManager";

    /**
     * Fixed endpoint; getUrl appends idclient and then the encoded events parameter to it.
     */
    static final String BASE_URL = "https://a1.api.bbc.co.uk/hit.avi?s=598346";
    static final String PARTNER_ID = "partner.example";

    /**
     * Playhead of the last sent event; the next hit reports it as the previous position and
     * subtracts it from the new position to get the event duration.
     */
    private long previousPosition = 0;
    /**
     * Replaced on every reported PLAY and kept across PAUSE, RESUME and STOP, so all hits between
     * two PLAYs share one id.
     */
    private String sessionId = UUID.randomUUID().toString();

    /**
     * Both stay null until the first event is sent; with no previous stream a PLAY is never turned
     * into RESUME.
     */
    private BBCEventToSend.EventName previousEventName;
    private Stream previousEventStream;

    /**
     * Maps the event, builds and enqueues the hit, then records name, stream and position for the
     * next call. Example: PLAY at 0, PAUSE at 30000, then PLAY of the same stream at 30000 yields
     * av.play with duration 0, av.pause with previous position 0 and duration 30000, then
     * av.resume with previous event PAUSE and duration 0. Playing another stream after a pause
     * gives a fresh PLAY with a new session.
     */
    public void sendEvent(AnalyticsManager.PlayerEvent event, Stream stream, long position) {
        try {
            String languageService = StringsManager.getInstance().getString(R.string.bbc_analytics_language_service);
            // An empty language-service string switches reporting off: nothing is sent and no
            // state changes.
            if (TextUtils.isEmpty(languageService)) {
                return;
            }
            BBCEventToSend.EventName name;
            switch(event) {
                case PLAY:
                    // true only when a previous stream exists and it differs from the current one
                    boolean isNewStream = previousEventStream != null && !previousEventStream.getId().equals(stream.getId());
                    // Going from PAUSE to PLAY on the same stream is reported as RESUME, not
                    // PLAY.
                    if (!isNewStream && previousEventStream != null
                            && previousEventName == BBCEventToSend.EventName.PAUSE) {
                        name = BBCEventToSend.EventName.RESUME;
                    } else {
                        name = BBCEventToSend.EventName.PLAY;
                    }
                    // A PLAY opens a new session id and resets the start position to 0; a
                    // RESUME of the paused stream keeps the session.
                    if (name == BBCEventToSend.EventName.PLAY) {
                        sessionId = UUID.randomUUID().toString();
                        previousPosition = 0;
                    }
                    break;
                case PAUSE:
                    name = BBCEventToSend.EventName.PAUSE;
                    break;
                case STOP:
                    name = BBCEventToSend.EventName.STOP;
                    break;
                // Any other player event is dropped here, before the stored state is touched, so
                // it cannot break PAUSE-to-RESUME detection.
                default:
                    return;
            }
            // Null name or id become empty strings, so the JSON always carries both fields.
            String clipName = stream.getName() == null ? "" : stream.getName();
            String clipId = stream.getId() == null ? "" : stream.getId();

            BBCEventToSend.ClipType clipType = Util.isVideo(stream)
                    ? BBCEventToSend.ClipType.VIDEO
                    : BBCEventToSend.ClipType.AUDIO;

            // A stream without a duration reports 0.
            long clipDuration = (int) (stream.getDuration() != null ? stream.getDuration() : 0);

            // The previous event goes out as the enum constant name, e.g. PAUSE, or as an empty
            // string on the first hit.
            BBCEventToSend eventToSend = new BBCEventToSend(languageService, name, clipName, clipId, clipType, clipDuration,
                    sessionId, previousPosition,
                    previousEventName == null ? "" : previousEventName.toString(),
                    position,
                    position - previousPosition);

            final URL url = eventToSend.getUrl();
            // A null URL means building failed; the hit is skipped but the state below is still
            // updated.
            if (url != null) {
                Request request = new Request.Builder().url(url).build();

                // The call runs on OkHttp's threads; success or failure is only logged and never
                // retried.
                new OkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.d(TAG, "Error sending BBC event: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "Successfully sent BBC event: " + url);
                        } else {
                            Log.d(TAG, "Error sending BBC event: " + response.body().string());
                        }
                    }
                });
            }

            // Recorded right after enqueuing, without waiting for the response, so a failed send
            // still moves the baseline.
            previousEventName = name;
            previousEventStream = stream;
            previousPosition = position;
        } catch (Throwable t) {
            // Any failure, including a null stream, ends here; fields assigned before the throw
            // keep their new values.
            Log.e("Something went wrong", t.getMessage(), t);
        }
    }



    /**
     * Immutable snapshot of one hit; getUrl gives the full request URL, using getJsonData for the
     * events parameter.
     */
    public static class BBCEventToSend {
        /**
         * Each constant carries the wire name sent as the event name; sendEvent never produces
         * HEARTBEAT.
         */
        enum EventName {
            PLAY("av.play"), PAUSE("av.pause"), RESUME("av.resume"), STOP("av.stop"), HEARTBEAT("av.heartbeat");

            public String getValue() {
                return value;
            }

            private final String value;

            EventName(String value) {
                this.value = value;
            }
        }

        public enum ClipType {
            AUDIO, VIDEO
        }

        final String languageService, clipName, clipId, sessionId, previousEvent;
        final long clipDuration, previousPosition, playheadPosition, eventDuration;
        final EventName eventName;
        final ClipType clipType;

        public BBCEventToSend(String languageService, EventName eventName, String clipName, String clipId, ClipType clipType,
                              long clipDuration, String sessionId,
                              long previousPosition, String previousEvent,
                              long playheadPosition, long eventDuration
                ) {
            this.languageService = languageService;
            this.eventName = eventName;
            this.clipName = clipName;
            this.clipId = clipId;
            this.clipType = clipType;
            this.clipDuration = clipDuration;
            this.sessionId = sessionId;
            this.previousPosition = previousPosition;
            this.previousEvent = previousEvent;
            this.playheadPosition = playheadPosition;
            this.eventDuration = eventDuration;
        }

        /**
         * Builds a one-element list shaped [{name, data:{library, partner, site, av}}], where av
         * holds content, session, previous, position and duration. The list is serialised with
         * Jackson and percent-encoded. Returns null if serialisation fails.
         */
        public String getJsonData() {
            Map<String, Object> content = new HashMap<>();
            content.put("$", clipName);
            // Content id is the stream id with a pnr_ prefix, e.g. 123 becomes pnr_123.
            content.put("id", "pnr_" + clipId);
            content.put("type", clipType.toString());
            content.put("duration", clipDuration);

            Map<String, Object> session = new HashMap<>();
            session.put("id", sessionId);

            Map<String, Object> previous = new HashMap<>();
            previous.put("position", previousPosition);
            previous.put("event", previousEvent);

            Map<String, Object> av = new HashMap<>();
            av.put("content", content);
            av.put("session", session);
            av.put("previous", previous);
            av.put("position", playheadPosition);
            av.put("duration", eventDuration);

            Map<String, Object> library = new HashMap<>();
            library.put("version", "synd_nojs");

            Map<String, Object> partner = new HashMap<>();
            partner.put("id", PARTNER_ID);

            Map<String, Object> site = new HashMap<>();
            site.put("level2", languageService);

            Map<String, Object> data = new HashMap<>();
            data.put("library", library);
            data.put("partner", partner);
            data.put("site", site);
            data.put("av", av);

            Map<String, Object> event = new HashMap<>();
            event.put("name", eventName.getValue());
            event.put("data", data);

            List<Map<String, Object>> events = new ArrayList<>();
            events.add(event);

            try {
                // Besides Uri.encode's default unreserved characters, $, . and _ stay literal, so
                // the $ key survives while quotes, braces and colons become escapes such as %22,
                // %7B and %3A.
                return Uri.encode(new ObjectMapper().writeValueAsString(events),  "$._");
            } catch (Exception e) {
                Log.d(TAG, "XXX: Error when serializing BBC event: " + e.getMessage());
                return null;
            }
        }

        /**
         * Appends the advertiser id unescaped; the URI parse rejects characters illegal in a URL,
         * and any exception yields null. A null id is appended as the text null. The events part
         * is added afterwards because it is already encoded, and it is left out when getJsonData
         * returns null.
         */
        public URL getUrl() {
            try {
                String idClient = ProfileManager.getInstance().getAdvertiserId();
                URI platformUri = new URI(BBCAnalyticsManager.BASE_URL + "&idclient=" + idClient);
                String url = platformUri.toURL().toString();

                String jsonData = getJsonData();
                if (jsonData != null) {
                    url += "&events=" + jsonData;
                }
                return new URL(url);
            } catch (Exception e) {
                Log.d(TAG, "XXX: Error when creating");
                return null;
            }
        }
    }
}
