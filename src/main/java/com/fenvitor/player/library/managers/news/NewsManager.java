package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

/**
 * Holds the station that news is shown for and relays sources with new news to subscribers of one
 * replay subject. Pushes for other stations are dropped, and pushes while the app is hidden wait
 * until it is visible again.
 */
public class NewsManager {
    private static final String TAG = "NewsManager";
    private static NewsManager instance;
    /**
     * A set, so the same source pushed several times while hidden is replayed only once.
     * Duplicates depend on Source equality.
     */
    private Set<Source> newSources = new HashSet<>(); // sources updated while the app was not visible
    private String currentStationId = "";
    private boolean updateRequested = false;
    /**
     * Source to notify when news are retrieved
     **/
    private ReplaySubject<Source> updateNewsSubject = ReplaySubject.create(1);

    /**
     * Lazy and unsynchronized, so two threads calling first at the same time could each build an
     * instance. The constructor's visibility subscription would then run twice.
     */
    public static NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }

    private NewsManager() {
        // subscribe for app visibility changes so that we will notify if necessary all pending sources
        AppStateManager.getInstance().getAppVisibleObservable().subscribe(visible -> {
            // The flag is checked first so that becoming visible with nothing pending emits
            // nothing. It is cleared before emitting, so a new hidden push during the loop sets it
            // again.
            if (visible && updateRequested) {
                updateRequested = false;
                Log.d(TAG, "do update on app visible-> newSources are:" + newSources);

                for (Source source : newSources) {
                    updateNewsSubject.onNext(source);
                }
                // Cleared only after every pending source was emitted. A source added during the
                // loop would throw a concurrent modification error from the HashSet iterator.
                newSources.clear();

            }
        }, throwable -> Log.e(TAG, "Could not handle app observable", throwable));
    }

    /**
     * Sets the current station and notifies the listeners to update the news of that station.
     */
    public void resetSourceStation(String stationId) {
        // Stored before emitting, so any updateNews call made by a listener already compares
        // against the new station.
        this.currentStationId = stationId;
        // tricky call in order to use the subject and notify the listeners to update news.
        updateNewsSubject.onNext(new Source(stationId));
    }

    /**
     * Received from push notification message
     * display sourceNews set as target source.
     * Called from {@link com.fenvitor.player.library.managers.notifications.MyFcmListenerService}
     * when new news are available for display.
     *
     * @param sourceNews source to be added as news target
     */
    public void updateNews(Source sourceNews) {
        Log.d(TAG, "Received new sourceNews notification: " + sourceNews);
        // The comparison ignores case, so "ABC" and "abc" count as the same station. A null
        // station id on the source throws here.
        if (sourceNews.getStationId().equalsIgnoreCase(this.currentStationId)) {
            boolean isAppVisible = AppStateManager.getInstance().isAppVisibile();
            if (isAppVisible) {
                // app is visible so notify the listeners that the source has a new news available
                Log.d(TAG, "Received sourceNews when app is visible for station:" + currentStationId + " for source:" + sourceNews.toString());
                updateNewsSubject.onNext(sourceNews);
            } else {
                // keep track of it, because the AppVisibleObservable will notify us when the app is visible.
                Log.d(TAG, "Received sourceNews when app is not visible for station:" + currentStationId + " for source:" + sourceNews.toString());
                // Parked until the visibility observable reports visible. The subject keeps only
                // the last item, so emitting now would lose all but the final source.
                newSources.add(sourceNews);
                updateRequested = true;
            }
        }
    }

    /**
     * Returns the subscription so the caller can cancel it. Errors are logged, not passed on.
     */
    public Subscription subscribe(Source source, Action1<List<Article>> onNextAction) {
        // Stays null for a type matched by no case, including a null type, which fails on the
        // subscribe call below.
        Observable<List<Article>> sourceObservable = null;
        switch (source.getType()) {
            case FACEBOOK:
                sourceObservable = FacebookManager.getInstance().getObservable(source.getId());
                break;
            case TWITTER:
                sourceObservable = TwitterManager.getInstance().getObservable(source.getId());
                break;
            case RSS:
                sourceObservable = RssManager.getInstance().getObservable(source.getId());
                break;
        }

        return sourceObservable.subscribe(onNextAction, throwable -> Log.e(TAG, "Could not get observable of source" + source, throwable));

    }


    /**
     * Each source's observable is added in list order, and a source of an unmatched type is
     * skipped.
     */
    public Subscription subscribe(List<Source> sources, Action1<List<Article>> onNext) {
        List<Observable<List<Article>>> observables = new LinkedList<>();
        for (Source source : sources) {
            switch (source.getType()) {
                case FACEBOOK:
                    observables.add(FacebookManager.getInstance().getObservable(source.getId()));
                    break;
                case TWITTER:
                    observables.add(TwitterManager.getInstance().getObservable(source.getId()));
                    break;
                case RSS:
                    observables.add(RssManager.getInstance().getObservable(source.getId()));
                    break;
            }
        }
        // Zip emits only once every observable has produced a value, and then once per round. An
        // empty list of observables never emits anything.
        return Observable.zip(observables, objectArray -> {
            List<Article> articleList = new ArrayList<>();
            for (Object articleNextList : objectArray) {
                articleList.addAll((List<Article>) articleNextList);
            }
            // Sorting uses Article's natural order and only happens when there is more than one
            // source. A single source keeps its own order.
            if (sources.size() > 1) {
                Collections.sort(articleList);
            }
            return articleList;
        }).subscribe(onNext, throwable -> Log.e(TAG, "Could not zip facebook, rss and twitter observables", throwable));
    }
    /**
     * Returns the subject that emits the sources which have new news, so that the UI can update.
     */
    public ReplaySubject<Source> getNewsSubject() {
        // Because the subject replays its last item, a new subscriber immediately gets the most
        // recent source or station reset.
        return updateNewsSubject;
    }
}
