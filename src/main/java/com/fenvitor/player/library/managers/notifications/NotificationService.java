package com.fenvitor.player.library.managers.notifications;

import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for the push notification settings of the user.
 */
public interface NotificationService {
    /**
     * GET /notifications/status : Get which stations send notifications to the user.
     */
    @GET("notifications/status")
    Observable<List<NotificationByStation>> getNotificationsStatus();


    /**
     * PUT /notifications/status/{stationId}/{enabled} : Switch the notifications of a station.
     *
     * @param stationId The station id
     * @param status    true to receive the notifications of the station
     */
    @PUT("notifications/status/{stationId}/{enabled}")
    Observable<Void> setNotificationStatus(@Path("stationId") String stationId, @Path("enabled") boolean status);


    /**
     * PUT /notifications/token/{token} : Set the push (FCM) token of the device.
     *
     * @param token The token
     */
    @PUT("notifications/token/{token}")
    Observable<Void> updateToken(@Path("token") String token);
}
