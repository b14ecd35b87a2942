package com.fenvitor.player.library.ui.engine.views.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Music tracks of a stream: the played tracks come from the backend, and the track on air is
 * pushed (topic = stream id) and replayed to every subscriber of that stream.
 */
public class MusicTracksManager {

    private static final String TAG = MusicTracksManager.class.getSimpleName();
    private static MusicTracksManager instance;
    private final ANRetrofit<MusicTracksService> anRetrofit;
    private final Map<String, ReplaySubject<MusicTrack>> liveTracks = new HashMap<>();

    private MusicTracksManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<MusicTracksService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(MusicTracksService.class).build();
    }

    public static void initialize(Context context) {
        // Calling this again replaces the instance. Live tracks pushed to the old one are not seen
        // by later subscribers.
        instance = new MusicTracksManager(context);
    }

    /**
     * Returns null until initialize has run.
     */
    public static MusicTracksManager getInstance() {
        return instance;
    }

    /**
     * A top-left to bottom-right gradient of the given colours ("#RRGGBB"); a single colour gives a
     * plain fill.
     */
    public GradientDrawable getGradienDrawable(ArrayList<String> colors) {
        // There are always at least two stops, and the last colour repeats: ["#FF0000"] gives
        // {red, red}, a plain fill. The list must not be empty. parseColor throws on a bad colour.
        int[] values = new int[Math.max(colors.size(), 2)];
        for (int i = 0; i < values.length; i++) {
            values[i] = Color.parseColor(colors.get(Math.min(i, colors.size() - 1)));
        }
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, values);
    }

    /**
     * Gets the tracks played on the stream, in a list the listener may change, on the main
     * thread. A failed request is only logged.
     */
    public Subscription subscribeToMusicTracks(String streamId, Action1<List<MusicTrack>> listener) {
        return anRetrofit.getService().getMusicTracks(streamId)
                .map(tracks -> tracks != null ? new ArrayList<>(tracks) : new ArrayList<MusicTrack>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::call, throwable -> Log.e(TAG, "Could not get music tracks of " + streamId, throwable));
    }

    /**
     * The listener gets the last pushed track on air of the stream at once, then every new one,
     * on the main thread.
     */
    public Subscription subscribeToLiveMusicTrack(String streamId, Action1<MusicTrack> listener) {
        return getLiveSubject(streamId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener, throwable -> Log.e(TAG, "Could not handle live music track", throwable));
    }

    /**
     * Called for a pushed "music-track" update: the topic is the stream id.
     */
    public void updateLiveMusicTrack(MusicTrack musicTrack, String topicId) {
        // The subject is created if missing, so a track pushed before anyone subscribes is kept
        // for the first subscriber.
        getLiveSubject(topicId).onNext(musicTrack);
    }

    /**
     * Synchronized because pushes and subscriptions may come from different threads over a plain
     * HashMap. Subjects are never removed: there is one per stream seen.
     */
    private synchronized ReplaySubject<MusicTrack> getLiveSubject(String streamId) {
        ReplaySubject<MusicTrack> subject = liveTracks.get(streamId);
        if (subject == null) {
            // Size 1 replays only the latest track, so a new subscriber gets the one on air, not
            // the history.
            subject = ReplaySubject.createWithSize(1);
            liveTracks.put(streamId, subject);
        }
        return subject;
    }
}
