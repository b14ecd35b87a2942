/*
 * Fetches news categories, posts and post content from the player API through a NewsApi retrofit
 * service and caches the resulting Observables per id. A ReplaySubject holding one value acts as a
 * refresh trigger: each cached posts stream maps every trigger into a new request, so one
 * updateBySource refreshes all of them. After the first request, an update asked for while the app
 * is hidden is deferred. The id is stored and a flag is set, and the app-visible subscription
 * fires the trigger once the app is shown again. The singleton is created by initialize and
 * dropped by clean.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.NewsApi;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class PressManager {

    private static final String TAG = PressManager.class.getSimpleName();

    /**
     * Replays the latest trigger to new subscribers, so a posts stream starts its first request as
     * soon as it is subscribed. The emitted id itself is ignored by the streams, which request
     * with the id they were created for.
     */
    private ReplaySubject<String> updateSourceSubject;
    /**
     * Written only when an update is deferred; until then it stays null.
     */
    private String sourceId;

    /**
     * Per-id caches of shared streams; only the category cache drops an entry, and only when its
     * request fails.
     */
    private Map<String, Observable<NewsPostCategory>> categoryObservables = new HashMap<>();
    private Map<String, Observable<List<NewsPost>>> postByCategoryObservables = new HashMap<>();
    private Map<String, Observable<List<NewsPost>>> allPostsObservable = new HashMap<>();
    /**
     * Filled only by getNewsCategories.
     */
    private Map<String,NewsPostCategory> categoryMap = new HashMap<>();
    private  Subscription subscription;

    private ANRetrofit<NewsApi> anRetrofit;
    private static PressManager instance;
    /**
     * While true, updateBySource fires even when the app is hidden. It is cleared by the first
     * updateBySource and by the first result of getNewsPosts.
     */
    private boolean firstRequest = true;
    private boolean updateRequested = false;

    public static PressManager getInstance() {
        return instance;
    }
    private PressManager(Context context) {

        anRetrofit = new ANRetrofit.Builder<NewsApi>()
                .baseUrl(context.getString(R.string.an_player_api)).setService(NewsApi.class).build();


        updateSourceSubject = ReplaySubject.create(1);

        // When the app becomes visible with an update pending, this clears the flag and fires the
        // stored id; hidden events and visible events with nothing pending are ignored.
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean active) {

                if(active){
                    if (updateRequested) {
                        updateRequested = false;
                        Log.d(TAG,"do update on app visible");
                        updateSourceSubject.onNext(sourceId);
                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Seeds the replay with the current sourceId, which is still null here, so streams created
        // later fetch right away.
        updateSourceSubject.onNext(sourceId);

    }

    public static void initialize(Context context) {
        instance = new PressManager(context);
    }


    /**
     * Example: the app is hidden and firstRequest is false, so the id is stored, updateRequested
     * becomes true and nothing is fetched until the app is shown. Repeated calls while hidden keep
     * only the last id.
     */
    public void updateBySource(String sourceId) {
        if(!AppStateManager.getInstance().isAppVisibile() && !firstRequest){
            updateRequested = true;
            this.sourceId = sourceId;
        }else {
            firstRequest= false;
            updateSourceSubject.onNext(sourceId);
        }
    }

    /**
     * replay(1).autoConnect makes the request on the first subscription and shares its result. On
     * error the entry is removed so the next call retries, while holders of the failed instance
     * keep seeing the error.
     */
    public Observable<NewsPostCategory> getNewsCategoryObservable(String categoryId) {

        Observable<NewsPostCategory> category = categoryObservables.get(categoryId);
        if(category == null) {
            category = anRetrofit.getService().getCategory(categoryId)
                    .doOnError(throwable -> categoryObservables.remove(categoryId))
                    .doOnNext(newsPostCategory -> {

                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1).autoConnect();
            categoryObservables.put(categoryId,category);
        }
        return category;

    }

    /**
     * Returns null for any category not yet seen through getNewsCategories.
     */
    public NewsPostCategory getNewsCategory(String categoryId) {

        NewsPostCategory category = categoryMap.get(categoryId);

        return category;

    }


    public Observable<List<NewsPost>> getPostsByCategory(String categoryId) {

        Observable<List<NewsPost>> postsInCategory = postByCategoryObservables.get(categoryId);

        if(postsInCategory == null) {
                 // The inner onErrorReturn turns a failed request into a null list, so the trigger
                 // stream survives and the next trigger tries again; consumers must handle null.
                 // refCount shares one upstream while subscribed and replays the last list; after
                 // the last unsubscribe, a new subscriber gets the replayed trigger and a fresh
                 // request.
                 postsInCategory = updateSourceSubject
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                        @Override
                        public Observable<List<NewsPost>> call(String s) {
                            Log.d(TAG,"retrieve posts for category: "+categoryId);
                            return anRetrofit.getService().getCategoryPosts(categoryId, null, null)
                                    .onErrorReturn(throwable -> null);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                        @Override
                        public List<NewsPost> call(Throwable throwable) {
                            return null;
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(Schedulers.computation());
            postByCategoryObservables.put(categoryId,postsInCategory);
        }

        return postsInCategory;
    }

    /**
     * Not cached: each call makes a new request, with no schedulers set. Each received category is
     * recorded in categoryMap by id, and null lists are skipped.
     */
    public Observable<List<NewsPostCategory>> getNewsCategories(String sourceId) {

        return anRetrofit.getService().getCategories(sourceId, null).doOnNext(categories -> {
            if(categories!=null) {
                for (NewsPostCategory category : categories) {
                    categoryMap.put(category.getId(), category);
                }
            }
        });
    }


    public Observable<List<NewsPost>> getNewsPosts(String sourceId) {

        Observable<List<NewsPost>> allPosts = allPostsObservable.get(sourceId);

        if(allPosts == null) {

            // Same trigger-driven, error-to-null sharing as the category stream, keyed by source
            // id. Each result clears firstRequest, and lists are delivered on the main thread.
            allPosts =
                    updateSourceSubject.subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                                @Override
                                public Observable<List<NewsPost>> call(String s) {
                                    return anRetrofit.getService().getPosts(sourceId, null, null)
                                            .onErrorReturn(throwable -> null);
                                }
                            })
                            .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                                @Override
                                public List<NewsPost> call(Throwable throwable) {
                                    return null;
                                }
                            })
                            .doOnNext(new Action1<List<NewsPost>>() {
                                @Override
                                public void call(List<NewsPost> newsPosts) {
                                    firstRequest = false;
                                }
                            })
                            .replay(1).refCount()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());

            allPostsObservable.put(sourceId,allPosts);
        }

        return allPosts;
    }


    public Observable<List<NewsPost>> getNewsPosts(String sourceId,String categoryId) {

        // A null category gives all posts of the source; otherwise the category stream is returned
        // and sourceId is not used.
        if(categoryId == null) {
            return getNewsPosts(sourceId);
        }else {
            return  getPostsByCategory(categoryId);
        }
    }

    public Observable<NewsPost> getNewsPostById(String postId) {
        // A single uncached request, delivered on the main thread.
        return anRetrofit.getService().getPost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NewsSource> getNewsSource(String postId){
        return anRetrofit.getService().getSource(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses the split content map into a UIObject; a checked parse exception is wrapped in a
     * RuntimeException so it reaches the subscriber's onError.
     */
    public Observable<UIObject> getNewsPostUI(String postId, NewsArticleAdsPlacement placement) {
        return anRetrofit.getService().getPostSplitContent(postId,placement)
                .map(new Func1<Map<String, Object>, UIObject>() {
                    @Override
                    public UIObject call(Map<String, Object> stringObjectMap) {

                        try {
                             return JSONParser.parseJSON(stringObjectMap);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
    }


    /**
     * Sets the static instance to null even when there was no instance.
     */
    public static void clean() {
        if(instance != null)
            instance.cleanInternal();
        instance = null;
    }

    /**
     * Unsubscribing from app visibility stops deferred updates from firing; the retrofit service
     * and the static instance are also dropped.
     */
    public void cleanInternal() {
        if(subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;

    }
}
