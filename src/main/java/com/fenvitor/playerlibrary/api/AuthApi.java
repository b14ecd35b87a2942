package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * AuthApi: the user (known by the Accept-User header once registered), stream tokens and calls.
 */
public interface AuthApi {
    /**
     * POST /auth/anonymous : Register an anonymous user; the returned profile carries the new id.
     *
     * @param advertiserId The advertising id of the device (may be null)
     */
    @POST("auth/anonymous")
    Observable<UserProfile> registerAnonymous(@Query("advertiserId") String advertiserId);


    /**
     * PUT /auth/profile : Update the profile of the user.
     *
     * @param profile The profile
     */
    @PUT("auth/profile")
    Observable<UserProfile> updateProfile(@Body UserProfile profile);


    /**
     * POST /auth/payfone : Authenticate the user with Payfone.
     */
    @POST("auth/payfone")
    Observable<Void> authenticateWithPayfone();


    /**
     * GET /auth/stream-token/{streamId} : Get a token to play a stream.
     *
     * @param streamId The stream id
     */
    @GET("auth/stream-token/{streamId}")
    Observable<StreamToken> getStreamToken(@Path("streamId") String streamId);


    /**
     * POST /auth/ctl-calls : Notify a call-to-listen call.
     *
     * @param ctlCallContext The station and the number called
     */
    @POST("auth/ctl-calls")
    Observable<CtlCallContext> notifyCTLCall(@Body CtlCallContext ctlCallContext);
}
