package com.fenvitor.player.library.managers.topics;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for the notification topics the user is subscribed to.
 */
public interface TopicsService {
    /**
     * GET /topics : Get the topics the user is subscribed to.
     */
    @GET("topics")
    Observable<List<String>> getSubscribedTopics();


    /**
     * PUT /topics/{topic} : Subscribe to a topic.
     *
     * @param topic The topic id
     */
    @PUT("topics/{topic}")
    Observable<Void> subscribe(@Path("topic") String topic);


    /**
     * DELETE /topics/{topic} : Unsubscribe from a topic.
     *
     * @param topic The topic id
     */
    @DELETE("topics/{topic}")
    Observable<Void> unsubscribe(@Path("topic") String topic);
}
