package com.fenvitor.player.library.managers.reporter;

import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Retrofit service for the reports listeners send to a station (radio reporter).
 */
public interface ReportsService {
    /**
     * POST /stations/{stationId}/reports : Send a listener report (radio reporter) with an
     * optional media attachment.
     *
     * @param stationId  The station the report is sent to
     * @param name       The reporter's name
     * @param phone      The reporter's phone number
     * @param email      The reporter's e-mail address
     * @param message    The report text
     * @param attachment The photo, video or audio file; null sends none
     */
    @Multipart
    @POST("stations/{stationId}/reports")
    Observable<Void> sendReport(@Path("stationId") String stationId, @Part("name") String name,
                                @Part("phone") String phone, @Part("email") String email,
                                @Part("message") String message, @Part MultipartBody.Part attachment);
}
