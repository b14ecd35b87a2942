package com.fenvitor.player.library.managers.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for the smart news of a station.
 */
public interface SmartNewsService {
    /**
     * GET /stations/{stationId}/smart-news : Get the smart news articles of a station.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/smart-news")
    Observable<List<NewsArticle>> getNews(@Path("stationId") String stationId);
}
