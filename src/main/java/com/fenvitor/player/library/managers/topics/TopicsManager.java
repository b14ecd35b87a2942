/*
 * Tracks which server-side topics the user is subscribed to and publishes that state in two forms:
 * one replaying subject per topic that holds true or false, and one replaying list of all
 * subscribed topics. Network calls go through the TopicsService client, run on the io scheduler
 * and deliver their results on the main thread. getSubscribedTopics loads the list once and seeds
 * every listed topic with true. subscribe and unsubscribe then update the per-topic subject, keep
 * the cached list in step and report success or failure to an optional listener. initialize must
 * run before getInstance returns a usable object.
 */
package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class TopicsManager {
    private static final String TAG = TopicsManager.class.getSimpleName();
    /**
     * Null until initialize runs; getInstance returns whatever initialize last stored.
     */
    private static TopicsManager instance;
    /**
     * Cached server list, null until getSubscribedTopics gets a response, so subscribe and
     * unsubscribe only edit it after that load has succeeded.
     */
    private List<String> subscribedTopics;
    /**
     * One replaying state subject per topic, created lazily by getTopicSubject.
     */
    private Map<String, ReplaySubject<Boolean>> topicsMap               = new HashMap<>();
    private ANRetrofit<TopicsService> anRetrofit;
    private ReplaySubject<List<String>>         listSubject;
    private Observable<List<String>>            listObservable;

    public static TopicsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new TopicsManager(context);
    }

    private TopicsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<TopicsService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(TopicsService.class).build();

        // Size 1 means a late subscriber receives only the most recent list, not the whole history
        // of changes.
        listSubject = ReplaySubject.createWithSize(1);
        // Whichever thread pushes into listSubject, subscribers of listObservable are called on
        // the main thread.
        listObservable = listSubject.asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the server to subscribe; on success marks the topic true, adds it to the loaded list
     * and calls the listener with true; on failure only the listener is told, with false.
     */
    public void subscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().subscribe(topic).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "subscribed " + topic);
                        getTopicSubject(topic).onNext(true);
                        // The null check skips list bookkeeping before the first load, and
                        // contains keeps duplicates out, so subscribing to "news" twice leaves one
                        // entry and emits no second list.
                        if (subscribedTopics != null && !subscribedTopics.contains(topic)) {
                            subscribedTopics.add(topic);
                            listSubject.onNext(subscribedTopics);
                        }
                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    /**
     * Mirror of subscribe: on success the topic subject becomes false and the topic leaves the
     * loaded list; the listener gets true on success and false on failure.
     */
    public void unsubscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().unsubscribe(topic).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "unsubscribed " + topic);
                        getTopicSubject(topic).onNext(false);
                        // Removal and re-emission happen only when a list is loaded and actually
                        // held the topic.
                        if (subscribedTopics != null && subscribedTopics.contains(topic)) {
                            subscribedTopics.remove(topic);
                            listSubject.onNext(subscribedTopics);
                        }
                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    public Observable<List<String>> getSubscribedTopics() {
        // The request is made only while no list is cached; once loaded, later calls just return
        // listObservable, which replays the last list.
        if (subscribedTopics == null) {
            anRetrofit.getService().getSubscribedTopics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> subscribedTopics) {
                            TopicsManager.this.subscribedTopics = subscribedTopics;
                            for (String topic : TopicsManager.this.subscribedTopics) {
                                // Every topic from the server is set to true; topics not in the
                                // response keep whatever state they already had.
                                getTopicSubject(topic).onNext(true);
                            }
                            listSubject.onNext(TopicsManager.this.subscribedTopics);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the cache stays null, so the next call tries the request
                            // again.
                            throwable.printStackTrace();
                        }
                    });
        }
        return listObservable;
    }

    /**
     * Each new subject is seeded with false before it is stored, so a subscriber gets a value at
     * once: the first call for "sports" yields false, and after a successful subscribe a new
     * subscriber sees only true.
     */
    public ReplaySubject<Boolean> getTopicSubject(String topic) {
        ReplaySubject<Boolean> topicSubject = topicsMap.get(topic);
        if (topicSubject == null) {
            topicSubject = ReplaySubject.createWithSize(1);
            topicSubject.onNext(false);
            topicsMap.put(topic, topicSubject);
        }
        return topicSubject;
    }
}
