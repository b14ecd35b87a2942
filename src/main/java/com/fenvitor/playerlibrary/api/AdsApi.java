package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * AdsApi
 */
public interface AdsApi {
    /**
     * GET /stations/{stationId}/ads : Get the ad configs of a station.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/ads")
    Observable<StationAdConfig> getStationConfigs(@Path("stationId") String stationId);


    /**
     * GET /stations/{stationId}/ads/{adConfigId}/tag : Report (tag) an ad request.
     *
     * @param stationId       The station id
     * @param adConfigId      The ad config id
     * @param userInteraction If the ad follows a user interaction
     * @param width           The ad width, optional
     * @param height          The ad height, optional
     * @param adHash          The hash of the ad request
     */
    @GET("stations/{stationId}/ads/{adConfigId}/tag")
    Observable<Void> getAdvertisingTag(@Path("stationId") String stationId, @Path("adConfigId") String adConfigId,
                                       @Query("userInteraction") boolean userInteraction,
                                       @Query("width") Integer width, @Query("height") Integer height,
                                       @Query("adHash") String adHash);
}
