/*
 * Turns a user's Twitter timeline into lists of articles that refresh whenever the news manager
 * signals a relevant source. For each screen name it builds one pipeline and caches it. A Source
 * notification from NewsManager passes through refreshNews. A match triggers a timeline request,
 * and the returned posts become TwitterArticle objects tagged with a TWITTER source. The result is
 * shared among subscribers, replayed to late ones and delivered on the main thread.
 */
package com.fenvitor.player.library.managers.twitter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TwitterManager {

    private static final String TAG = TwitterManager.class.getSimpleName();
    private static TwitterManager instance;
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();
    private ANRetrofit<TwitterService> retrofit;

    private TwitterManager(Context context) {
        retrofit = new ANRetrofit.Builder<TwitterService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(TwitterService.class).build();
    }

    public static void initialize(Context context) {
        instance = new TwitterManager(context);
    }

    public static final TwitterManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String screenName) {
        // Every "@" is removed, e.g. "@abc" becomes "abc"; this form is used for the request, the
        // source id and the post link.
        final String userName = screenName.replaceAll("@", "");
        Observable<List<Article>> observable = observableMap.get(screenName);
        if (observable == null) {
            // Nothing is fetched until the news subject emits a Source notification.
            observable = NewsManager.getInstance().getNewsSubject()
                    .subscribeOn(Schedulers.io())
                    // update source as required and notify update as required.
                    .flatMap(source -> {
                        Log.d(TAG, "Received new source notification" + source);
                        if (refreshNews(source, screenName)) {
                            Log.d(TAG, "updating new twitter posts for " + userName);
                            // The inner onErrorReturn turns a failed timeline request into an
                            // empty list, so the failure does not end the outer stream and later
                            // notifications still trigger fetches.
                            return retrofit.getService().getUserTimeline(userName)
                                    .onErrorReturn(throwable -> {
                                        Log.e(TAG, "getUserTimeline failed", throwable);
                                        return new LinkedList<>();
                                    });
                        }
                        // A notification for another source produces nothing downstream.
                        return Observable.empty();
                    })
                    // matches content with source
                    .flatMap(socialPosts -> {
                        List<Article> content = new ArrayList<>();
                        // One Source object, typed TWITTER with the stripped user name as id, is
                        // shared by every article in this batch; an empty timeline yields an empty
                        // article list.
                        final Source source = new Source();
                        source.setType(Source.SourceType.TWITTER);
                        source.setId(userName);
                        TwitterArticle article;
                        for (SocialPost socialPost : socialPosts) {
                            article = new TwitterArticle();
                            article.setId(socialPost.getId());
                            article.setDate(socialPost.getCreatedTime());
                            article.setText(socialPost.getMessage());
                            article.setImage(socialPost.getImageURL());
                            article.setSource(source);
                            // The post link joins the stripped user name and the article id, which
                            // was just copied from the post.
                            article.setWebsite("https://twitter.com/" + userName + "/status/" + article.getId());
                            content.add(article);
                        }
                        return Observable.just(content);
                    })
                    // handles corrupt content.
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "onErrorReturn", throwable);
                        return new LinkedList<>();
                    }).replay(1).refCount()
                    // keeps only the latest element if the subscriber cannot keep up.
                    .onBackpressureLatest()
                    // delivers results on the main thread
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(screenName, observable);
        }
        return observable;
    }

    /**
     * Subscribes for the twitter posts from a given user
     *
     * @param screenName user name, starting with @
     * @param listener   twitter posts action
     * @return subscription handle
     */
    public Subscription subscribe(String screenName, Action1<List<Article>> listener) {
        // The error action only prints the stack trace.
        return getObservable(screenName).subscribe(listener, throwable -> throwable.printStackTrace());
    }

    /**
     * Whether the posts should be reloaded, based on the notified source, target name and source type
     */
    private boolean refreshNews(Source source, String screenName) {
        // An empty or null source id means every user should refresh. Otherwise the id must equal
        // screenName ignoring case, "@" included, and the type must be TWITTER: id "@ABC" matches
        // "@abc", but "abc" does not.
        return TextUtils.isEmpty(source.getId())
                || (source.getId().equalsIgnoreCase(screenName) && source.getType() == Source.SourceType.TWITTER);
    }

}
