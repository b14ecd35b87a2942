package com.fenvitor.player.library.ui.engine.views.music;

import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Retrofit service for the music tracks played on a stream.
 */
public interface MusicTracksService {
    /**
     * GET /streams/{streamId}/music-tracks : Get the tracks played on a stream, the one on air
     * first.
     *
     * @param streamId The stream id
     */
    @GET("streams/{streamId}/music-tracks")
    Observable<List<MusicTrack>> getMusicTracks(@Path("streamId") String streamId);
}
