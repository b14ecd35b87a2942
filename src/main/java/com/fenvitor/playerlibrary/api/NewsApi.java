package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * NewsApi: press sources, categories and posts.
 */
public interface NewsApi {
    /**
     * GET /news/sources/{sourceId} : Get a news source.
     *
     * @param sourceId The source id
     */
    @GET("news/sources/{sourceId}")
    Observable<NewsSource> getSource(@Path("sourceId") String sourceId);


    /**
     * GET /news/sources/{sourceId}/categories : Get the categories of a news source.
     *
     * @param sourceId The source id
     * @param parentId Only the sub categories of this category, optional
     */
    @GET("news/sources/{sourceId}/categories")
    Observable<List<NewsPostCategory>> getCategories(@Path("sourceId") String sourceId,
                                                     @Query("parentId") String parentId);


    /**
     * GET /news/sources/{sourceId}/posts : Get the posts of a news source, newest first.
     *
     * @param sourceId The source id
     * @param page     The page, from 0, optional
     * @param pageSize The number of posts in a page, optional
     */
    @GET("news/sources/{sourceId}/posts")
    Observable<List<NewsPost>> getPosts(@Path("sourceId") String sourceId, @Query("page") Integer page,
                                        @Query("pageSize") Integer pageSize);


    /**
     * GET /news/categories/{categoryId} : Get a category.
     *
     * @param categoryId The category id
     */
    @GET("news/categories/{categoryId}")
    Observable<NewsPostCategory> getCategory(@Path("categoryId") String categoryId);


    /**
     * GET /news/categories/{categoryId}/posts : Get the posts of a category, newest first.
     *
     * @param categoryId The category id
     * @param page       The page, from 0, optional
     * @param pageSize   The number of posts in a page, optional
     */
    @GET("news/categories/{categoryId}/posts")
    Observable<List<NewsPost>> getCategoryPosts(@Path("categoryId") String categoryId, @Query("page") Integer page,
                                                @Query("pageSize") Integer pageSize);


    /**
     * GET /news/posts/{postId} : Get a post.
     *
     * @param postId The post id
     */
    @GET("news/posts/{postId}")
    Observable<NewsPost> getPost(@Path("postId") String postId);


    /**
     * POST /news/posts/{postId}/split-content : Get the content of a post as a component tree, with
     * the given ads placed between its parts.
     *
     * @param postId    The post id
     * @param placement The ad units and their positions
     */
    @POST("news/posts/{postId}/split-content")
    Observable<Map<String, Object>> getPostSplitContent(@Path("postId") String postId,
                                                        @Body NewsArticleAdsPlacement placement);
}
