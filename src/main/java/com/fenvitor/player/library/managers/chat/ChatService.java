package com.fenvitor.player.library.managers.chat;

import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service for chat topics and their comments.
 */
public interface ChatService {
    /**
     * GET /chat/topics/{topicId} : Get a chat topic.
     *
     * @param topicId The topic id
     */
    @GET("chat/topics/{topicId}")
    Observable<ChatTopic> getChatTopic(@Path("topicId") String topicId);


    /**
     * GET /chat/topics/{topicId}/comments : Get the comments of a topic.
     *
     * @param topicId The topic id
     */
    @GET("chat/topics/{topicId}/comments")
    Observable<List<ChatComment>> getComments(@Path("topicId") String topicId);


    /**
     * POST /chat/topics/{topicId}/comments : Post a comment; the stored comment is returned.
     *
     * @param topicId The topic id
     * @param comment The comment with its user
     */
    @POST("chat/topics/{topicId}/comments")
    Observable<ChatComment> postComment(@Path("topicId") String topicId, @Body ChatComment comment);


    /**
     * POST /chat/comments/{commentId}/report : Report a comment.
     *
     * @param commentId The comment id
     * @param reason    The reason
     * @param token     The token of the reporting chat user
     */
    @POST("chat/comments/{commentId}/report")
    Observable<Void> reportComment(@Path("commentId") Long commentId, @Query("reason") String reason,
                                   @Query("token") String token);


    /**
     * POST /chat/users/{userCode}/report : Report a user.
     *
     * @param userCode The code of the reported user
     * @param reason   The reason
     * @param token    The token of the reporting chat user
     */
    @POST("chat/users/{userCode}/report")
    Observable<Void> reportUser(@Path("userCode") String userCode, @Query("reason") String reason,
                                @Query("token") String token);
}
