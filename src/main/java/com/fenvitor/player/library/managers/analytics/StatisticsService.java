package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.playerlibrary.model.Statistic;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service that uploads the stored statistic events (run synchronously on the analytics
 * thread, hence a Call).
 */
public interface StatisticsService {
    /**
     * POST /statistics : Upload a batch of statistic events.
     *
     * @param statistic The events
     */
    @POST("statistics")
    Call<Void> uploadStatisticsEvents(@Body Statistic statistic);
}
