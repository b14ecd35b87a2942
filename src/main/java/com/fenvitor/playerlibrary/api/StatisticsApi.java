package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ContentRatingEvent;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * StatisticsApi
 */
public interface StatisticsApi {
    /**
     * POST /statistics/content-rating : Send a like or dislike of what a stream plays.
     *
     * @param contentRatingEvent The rating
     */
    @POST("statistics/content-rating")
    Observable<Void> createContentRatingEvent(@Body ContentRatingEvent contentRatingEvent);
}
