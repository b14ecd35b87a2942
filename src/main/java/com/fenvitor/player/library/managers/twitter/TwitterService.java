package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Retrofit service for Twitter timelines, served through the player API.
 */
public interface TwitterService {
    /**
     * GET /twitter/{userName}/timeline : Get the latest posts of a Twitter user.
     *
     * @param userName The Twitter user name
     */
    @GET("twitter/{userName}/timeline")
    Observable<List<SocialPost>> getUserTimeline(@Path("userName") String userName);
}
