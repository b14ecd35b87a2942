package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.SearchResult;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * StationsApi
 */
public interface StationsApi {
    /**
     * GET /stations/{stationId} : Get a station.
     *
     * @param stationId The station id
     * @param carrier   The carrier
     */
    @GET("stations/{stationId}")
    Observable<Station> getStation(@Path("stationId") String stationId, @Query("carrier") String carrier);


    /**
     * GET /stations/{stationId}/layout : Get the layout (component tree) of the station screen.
     *
     * @param stationId     The station id
     * @param layoutVersion The layout version the app understands
     * @param devLayout     If true the development layout is returned
     */
    @GET("stations/{stationId}/layout")
    Observable<Map<String, Object>> getStationView(@Path("stationId") String stationId,
                                                   @Query("version") long layoutVersion,
                                                   @Query("dev") boolean devLayout);


    /**
     * GET /stations/{stationId}/channels : Get the channels of a station with their streams.
     *
     * @param stationId The station id
     * @param quality   The stream quality (High, Med, Low)
     * @param carrier   The carrier
     */
    @GET("stations/{stationId}/channels")
    Observable<List<Channel>> getChannels(@Path("stationId") String stationId, @Query("quality") String quality,
                                          @Query("carrier") String carrier);


    /**
     * GET /stations/{stationId}/channels/{channelId} : Get one page of the streams of a channel.
     *
     * @param stationId The station id
     * @param channelId The channel id
     * @param quality   The stream quality (High, Med, Low)
     * @param carrier   The carrier
     * @param page      The page, from 0
     * @param pageSize  The number of streams in a page
     */
    @GET("stations/{stationId}/channels/{channelId}")
    Observable<Channel> getChannel(@Path("stationId") String stationId, @Path("channelId") String channelId,
                                   @Query("quality") String quality, @Query("carrier") String carrier,
                                   @Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * GET /stations/{stationId}/schedule : Get the schedule table of a station.
     *
     * @param stationId The station id
     * @param from      The first day (yyyy-MM-dd), optional
     * @param to        The last day (yyyy-MM-dd), optional
     * @param timezone  The time zone id of the device
     */
    @GET("stations/{stationId}/schedule")
    Observable<List<ProgramSchedule>> getScheduleTable(@Path("stationId") String stationId, @Query("from") String from,
                                                       @Query("to") String to, @Query("timezone") String timezone);


    /**
     * GET /stations/{stationId}/news : Get the news sources of a station.
     *
     * @param stationId The station id
     * @param type      Only the sources of this type (rss, twitter, facebook), optional
     */
    @GET("stations/{stationId}/news")
    Observable<List<SocialNews>> getStationNews(@Path("stationId") String stationId, @Query("type") String type);


    /**
     * GET /stations/{stationId}/social : Get the social network links of a station.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("stationId") String stationId);


    /**
     * GET /stations/{stationId}/topic : Get the chat topic of the day of a station.
     *
     * @param stationId The station id
     */
    @GET("stations/{stationId}/topic")
    Observable<ChatTopic> getDayTopic(@Path("stationId") String stationId);


    /**
     * GET /stations/{stationId}/search : Search the channels and streams of a station.
     *
     * @param stationId The station id
     * @param query     The text to search
     */
    @GET("stations/{stationId}/search")
    Observable<SearchResult> search(@Path("stationId") String stationId, @Query("q") String query);
}
