/*
 * Turns refresh signals from NewsManager's news subject into lists of posts per Facebook page.
 * getObservable builds one chain per page name and caches it; each signal is checked by
 * refreshNews and, on a match, loadPosts fetches the page's posts through a blocking Graph API
 * call on the io scheduler. parsePost turns each post into a FacebookArticle, and event posts
 * trigger a second request for the event. Subscribers share the chain and receive lists on the
 * main thread, and initialize must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.news.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds and caches one shared stream of posts per Facebook page, read through the Graph API and
 * reloaded whenever the news subject signals a matching source.
 */
public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();
    /**
     * Likes and comments are asked with a summary and limit(0), so only their totals come back,
     * which summaryCount reads; only the first attachment of the list is used later.
     */
    private static final String POST_FIELDS = "id,message,created_time,full_picture,permalink_url,"
            + "attachments{type,title,description,url,unshimmed_url,media,target,subattachments{media}},"
            + "likes.summary(true).limit(0),comments.summary(true).limit(0),shares";
    /**
     * Fetched in a separate request for each event post.
     */
    private static final String EVENT_FIELDS = "name,start_time,place,cover,interested_count,attending_count";
    /**
     * Null until initialize runs; a second initialize replaces it, and with it the cached streams.
     */
    private static FacebookManager instance;
    /**
     * Keyed by the page name exactly as passed, so names differing only in case get separate
     * chains, even though refreshNews compares them ignoring case.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private FacebookManager() {
    }

    public static void initialize(Context context) {
        instance = new FacebookManager();
    }

    public static FacebookManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String pageName) {
        Observable<List<Article>> observable = observableMap.get(pageName);
        // Only the first call for a page builds the chain; later calls get the same instance, so
        // all subscribers share one loader.
        if (observable == null) {
            // replay(1) with refCount keeps one upstream subscription while anyone is subscribed
            // and hands the latest list to a subscriber that joins later; onBackpressureLatest
            // drops older lists a slow consumer has not taken.
            observable = NewsManager.getInstance().getNewsSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(source -> {
                        // Each matching signal starts one load; flatMap merges the results, so two
                        // close signals can both load.
                        if (refreshNews(source, pageName)) {
                            Log.d(TAG, "updating facebook posts for " + pageName);
                            // A failed load gives an empty list and keeps the stream alive for
                            // the next refresh.
                            return Observable.fromCallable(() -> loadPosts(pageName))
                                    .onErrorReturn(throwable -> {
                                        Log.e(TAG, "Could not load facebook posts of " + pageName, throwable);
                                        return new LinkedList<>();
                                    });
                        }
                        // An empty observable emits nothing, so a signal for another source leaves
                        // subscribers with their last list.
                        return Observable.<List<Article>>empty();
                    })
                    .replay(1).refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(pageName, observable);
        }
        return observable;
    }

    /**
     * Whether the posts should be reloaded: on a source with an empty id (refresh everything) or
     * on the Facebook source of this page.
     */
    private boolean refreshNews(Source source, String pageName) {
        // TextUtils.isEmpty is true for null and empty ids, so a Source built from a station id
        // alone refreshes every page; otherwise a FACEBOOK source with id MyPage matches page
        // mypage, and a TWITTER source with the same id does not.
        return TextUtils.isEmpty(source.getId())
                || (source.getId().equalsIgnoreCase(pageName) && source.getType() == Source.SourceType.FACEBOOK);
    }

    private List<Article> loadPosts(String pageName) {
        // graphGet throws on failure; the exception reaches onErrorReturn in getObservable, which
        // turns it into an empty list.
        JSONObject result = graphGet(pageName + "/posts", POST_FIELDS);
        JSONArray data = result.optJSONArray("data");
        List<Article> articles = new ArrayList<>();
        if (data == null) {
            return articles;
        }
        // One Source object is shared by every article of this load.
        Source source = new Source();
        source.setType(Source.SourceType.FACEBOOK);
        source.setId(pageName);
        for (int i = 0; i < data.length(); i++) {
            JSONObject post = data.optJSONObject(i);
            if (post != null) {
                FacebookArticle article = parsePost(post);
                article.setSource(source);
                articles.add(article);
            }
        }
        return articles;
    }

    private JSONObject graphGet(String path, String fields) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        // executeAndWait blocks the thread, here an io scheduler thread, and the request uses
        // whatever access token is current at that moment.
        GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, HttpMethod.GET)
                .executeAndWait();
        // A Graph error or a body without a JSON object becomes an unchecked FacebookException.
        if (response.getError() != null || response.getJSONObject() == null) {
            throw new FacebookException("Graph request " + path + " failed: " + response.getError());
        }
        return response.getJSONObject();
    }

    private FacebookArticle parsePost(JSONObject post) {
        FacebookArticle article = new FacebookArticle();
        article.setId(post.optString("id"));
        article.setDate(parseDate(string(post, "created_time")));
        article.setMessage(string(post, "message"));
        article.setImage(string(post, "full_picture"));
        article.setWebsite(string(post, "permalink_url"));
        article.setLikes(summaryCount(post, "likes"));
        article.setComments(summaryCount(post, "comments"));
        JSONObject shares = post.optJSONObject("shares");
        article.setShares(shares != null ? shares.optInt("count") : 0);

        JSONObject attachments = post.optJSONObject("attachments");
        JSONArray attachmentList = attachments != null ? attachments.optJSONArray("data") : null;
        // Posts without an attachment keep the STATUS type and only the fields set above.
        JSONObject attachment = attachmentList != null ? attachmentList.optJSONObject(0) : null;
        if (attachment == null) {
            return article;
        }
        // A missing type reads as an empty string and matches none of the branches, as does any
        // other unlisted type, leaving the post as STATUS.
        String type = attachment.optString("type");
        if (type.equals("share")) {
            article.setType(FacebookArticle.ArticleType.LINK);
            article.setTitle(string(attachment, "title"));
            article.setDescription(string(attachment, "description"));
            String link = string(attachment, "unshimmed_url");
            // unshimmed_url is preferred; url is used when it is absent or JSON null.
            article.setLink(link != null ? link : string(attachment, "url"));
        } else if (type.equals("photo") || type.equals("album")) {
            article.setType(FacebookArticle.ArticleType.PHOTO);
            JSONObject subattachments = attachment.optJSONObject("subattachments");
            JSONArray photos = subattachments != null ? subattachments.optJSONArray("data") : null;
            // Album photos come only from subattachments; a photo without them keeps an empty list
            // and shows full_picture through the image field.
            for (int i = 0; photos != null && i < photos.length(); i++) {
                String src = imageSource(photos.optJSONObject(i));
                if (src != null) {
                    article.getAlbumPhotos().add(src);
                }
            }
        } else if (type.startsWith("video")) {
            article.setType(FacebookArticle.ArticleType.VIDEO);
            article.setTitle(string(attachment, "title"));
        } else if (type.equals("event")) {
            JSONObject target = attachment.optJSONObject("target");
            if (target != null && target.has("id")) {
                try {
                    // setEvent runs only when the request succeeds; on failure the post keeps its
                    // STATUS type and the error is logged, not passed on.
                    setEvent(article, graphGet(target.optString("id"), EVENT_FIELDS));
                } catch (FacebookException e) {
                    Log.e(TAG, "Could not load event of post " + article.getId(), e);
                }
            }
        }
        return article;
    }

    private void setEvent(FacebookArticle article, JSONObject event) {
        article.setType(FacebookArticle.ArticleType.EVENT);
        article.setTitle(string(event, "name"));
        article.setStartDate(parseDate(string(event, "start_time")));
        JSONObject place = event.optJSONObject("place");
        article.setLocation(place != null ? string(place, "name") : null);
        article.setInterested(event.optInt("interested_count"));
        article.setAttending(event.optInt("attending_count"));
        JSONObject cover = event.optJSONObject("cover");
        // The cover is only a fallback for posts that had no full_picture.
        if (article.getImage() == null && cover != null) {
            article.setImage(string(cover, "source"));
        }
    }

    private static String imageSource(JSONObject attachment) {
        JSONObject media = attachment != null ? attachment.optJSONObject("media") : null;
        JSONObject image = media != null ? media.optJSONObject("image") : null;
        return image != null ? string(image, "src") : null;
    }

    private static int summaryCount(JSONObject post, String edge) {
        JSONObject object = post.optJSONObject(edge);
        JSONObject summary = object != null ? object.optJSONObject("summary") : null;
        return summary != null ? summary.optInt("total_count") : 0;
    }

    // absent or JSON null values read as null
    private static String string(JSONObject object, String key) {
        // Other values are coerced to text, so a number reads as its decimal string.
        return object.isNull(key) ? null : object.optString(key);
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Z expects an offset without a colon, such as +0000; any other shape is logged and
            // gives null, as does a missing value.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
        } catch (ParseException e) {
            Log.e(TAG, "Could not parse date " + value, e);
            return null;
        }
    }
}
