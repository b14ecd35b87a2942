package com.fenvitor.player.library.ui.engine.views.poll;

import com.fenvitor.playerlibrary.model.Poll;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Retrofit service for station polls and the votes on them.
 */
public interface PollService {
    /**
     * GET /stations/{stationId}/polls : Get the station's polls with their answer counts and the
     * user's answer.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/polls")
    Observable<List<Poll>> getPolls(@Path("stationId") String stationId);

    /**
     * POST /polls/{pollId}/answers/{answerId} : Vote for an answer of a poll.
     *
     * @param pollId   The poll id
     * @param answerId The chosen answer id
     */
    @POST("polls/{pollId}/answers/{answerId}")
    Observable<Void> postAnswer(@Path("pollId") String pollId, @Path("answerId") String answerId);
}
