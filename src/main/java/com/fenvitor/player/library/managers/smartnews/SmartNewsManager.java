/*
 * Fetches news articles per station and shares them as Rx streams driven by one subject of station
 * ids. Emitting a station id makes that station's pipeline fetch articles from the service, cache
 * the articles and their categories, and replay the latest list to subscribers on the main thread.
 * A request for the current station that arrives while the app is hidden is remembered and emitted
 * once the app becomes visible again. initialize must run before getInstance, which
 * subscribeToNews also uses.
 */
package com.fenvitor.player.library.managers.smartnews;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class SmartNewsManager {
    private static final String TAG = SmartNewsManager.class.getSimpleName();
    private static SmartNewsManager instance;
    private ANRetrofit<SmartNewsService> anRetrofit;

    /**
     * Carries station ids; every station pipeline sees all ids and reacts only to its own.
     */
    private ReplaySubject<String> updateNewsSubject;
    private HashMap<String, Observable<List<NewsArticle>>> observableMap = new HashMap<>();
    private Subscription subscription;
    private Map<String, Set<NewsCategory>> stationCategoryMap = new HashMap<>();
    private Map<String, List<NewsArticle>> stationArticleMap = new HashMap<>();
    /**
     * Set when an update for the current station arrives while the app is hidden, and cleared once
     * that update is emitted on becoming visible.
     */
    private boolean updateRequested = false;
    private String currentStationId = "";

    private SmartNewsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<SmartNewsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(SmartNewsService.class)
                .build();
        // Replays every station id emitted (the 1 is only a capacity hint), so a late subscriber
        // still sees its own station's id after updates for other stations.
        updateNewsSubject = ReplaySubject.create(1);
        subscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(aBoolean -> {
            if (aBoolean && updateRequested) {
                updateRequested = false;
                Log.d(TAG, "do update on app visible");
                updateNewsSubject.onNext(currentStationId);
            }
        }, throwable -> {
            Log.e(TAG, "Could not handle app observable", throwable);
        });
    }

    public final static SmartNewsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new SmartNewsManager(context);
    }

    /**
     * Switches the current station and always triggers its fetch, whether or not the app is
     * visible.
     */
    public void resetSourceStation(String stationId) {
        currentStationId = stationId;
        updateNewsSubject.onNext(currentStationId);
    }

    /**
     * While the app is hidden, updates for any station other than the current one are dropped, not
     * deferred.
     */
    public void updateNews(String stationId) {
        if (AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "Received update news when app is visible for station:" + stationId);
            updateNewsSubject.onNext(stationId);
        } else {
            Log.d(TAG, "Received update news when app is not visible for station:" + stationId);
            if (stationId.equalsIgnoreCase(currentStationId)) {
                updateRequested = true;
            }
        }
    }

    /**
     * One pipeline is built and cached per station id, so repeated calls share it. Ids of other
     * stations map to an empty observable, so only a matching id causes a network call.
     */
    public Observable<List<NewsArticle>> getObservable(String stationId) {
        Observable<List<NewsArticle>> observable = observableMap.get(stationId);
        if (observable == null) {
            observable = updateNewsSubject
                    .subscribeOn(Schedulers.io())
                    .flatMap(news -> {
                        if (stationId.equalsIgnoreCase(news)) {
                            Log.d(TAG, "updating news for station: " + stationId);
                            return anRetrofit.getService().getNews(stationId)
                                    .onErrorReturn(throwable -> {
                                        Log.e(TAG, "onErrorReturn", throwable);
                                        return new LinkedList<>();
                                    });
                        } else {
                            return Observable.empty();
                        }
                    })
                    .doOnNext(newsArticles -> {
                        Set<NewsCategory> categorySet = new HashSet<>();
                        for (NewsArticle article : newsArticles) {
                            if (article.getCategories() != null) {
                                for (NewsCategory category : article.getCategories()) {
                                    categorySet.add(category);
                                }
                            }
                        }
                        stationCategoryMap.put(stationId, categorySet);
                        stationArticleMap.put(stationId, newsArticles);
                    })
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "onErrorReturn", throwable);
                        return new LinkedList<>();
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(stationId, observable);
        }
        return observable;
    }

    /**
     * Works on the articles cached by the station's pipeline, so that station must have emitted at
     * least once. The result is a single list of the matching articles.
     */
    public Observable<List<NewsArticle>> getCategoryNews(String stationId, NewsCategory category) {
        return Observable.from(stationArticleMap.get(stationId))
                .filter(article -> filterArticle(category, article))
                .collect(() -> new ArrayList<>(), (destList, element) -> destList.add(element));
    }

    /**
     * Derives the distinct categories from each list the station pipeline emits, in hash-set
     * order. A null entry goes first when any article has no categories, e.g. articles with {c1},
     * {} and {c1, c2} give [null, c1, c2], with c1 and c2 in set order.
     */
    public Observable<List<NewsCategory>> getCategories(String stationId) {
        Observable<List<NewsArticle>> observable = observableMap.get(stationId);
        if (observable == null) {
            observable = getObservable(stationId);
        }
        return observable.map(newsArticles -> {
            Set<NewsCategory> categorySet = new HashSet<>();
            boolean hasUncategorized = false;
            for (NewsArticle newsArticle : newsArticles) {
                if (newsArticle.getCategories() == null || newsArticle.getCategories().size() <= 0) {
                    hasUncategorized = true;
                } else {
                    for (NewsCategory category : newsArticle.getCategories()) {
                        categorySet.add(category);
                    }
                }
            }
            List<NewsCategory> newsCategories = new ArrayList<NewsCategory>(categorySet);
            if (hasUncategorized) {
                newsCategories.add(0, null);
            }
            return newsCategories;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscribes through the singleton's pipeline rather than this object's, and errors are only
     * logged.
     */
    public Subscription subscribeToNews(String stationId, Action1<List<NewsArticle>> callback) {
        return getInstance().getObservable(stationId).subscribe(callback, throwable -> {
            Log.e(TAG, "Could not get news for station:" + stationId);
        });
    }

    /**
     * A null category matches every article. Otherwise an article matches when any of its
     * categories has an equal id, with two null ids counting as equal.
     */
    private Boolean filterArticle(NewsCategory category, NewsArticle newsArticle) {
        Boolean result = true;
        if (category == null) {
            return result;
        }
        if (newsArticle.getCategories() != null) {
            for (NewsCategory currentCategory : newsArticle.getCategories()) {
                if (java.util.Objects.equals(currentCategory.getId(), category.getId())) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Unsubscribes from visibility changes and drops the service and the singleton; the cached
     * pipelines and maps are left as they are.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }
}
