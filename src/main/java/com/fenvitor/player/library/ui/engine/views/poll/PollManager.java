package com.fenvitor.player.library.ui.engine.views.poll;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.model.Poll;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Station polls: their stats are loaded at once and refreshed every few minutes while subscribed,
 * and the user's votes are sent to the backend.
 */
public class PollManager {

    private static final String TAG = PollManager.class.getSimpleName();
    private static final long REFRESH_MINUTES = 5;
    /**
     * Null until initialize runs, and getInstance returns null before that.
     */
    private static PollManager instance;
    private final ANRetrofit<PollService> anRetrofit;

    private PollManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<PollService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(PollService.class).build();
    }

    public static void initialize(Context context) {
        // Calling this again replaces the instance; subscriptions already made keep using the old
        // one.
        instance = new PollManager(context);
    }

    public static PollManager getInstance() {
        return instance;
    }

    /**
     * The listener gets the station's polls on the main thread, now and after every refresh; a
     * failed refresh is only logged.
     */
    public Subscription subscribeToPollsStats(String stationId, Action1<List<Poll>> listener) {
        // The first tick at 0 loads at once, then every five minutes on the io scheduler. Ticks
        // that arrive while a request is still running are dropped. concatMap runs one request at
        // a time, in order.
        return Observable.interval(0, REFRESH_MINUTES, TimeUnit.MINUTES, Schedulers.io())
                .onBackpressureDrop()
                .concatMap(tick -> anRetrofit.getService().getPolls(stationId)
                        .onErrorResumeNext(throwable -> {
                            Log.e(TAG, "Could not get polls of " + stationId, throwable);
                            // Ending with an empty stream keeps the interval running; passing the
                            // error on would end the subscription after one failure.
                            return Observable.empty();
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Sends the user's vote; the result arrives on the main thread.
     */
    public Subscription postAnswer(String pollId, String answerId, Action1<Void> onSuccess, Action1<Throwable> onError) {
        // The caller keeps the returned Subscription; unsubscribing drops a result that has not
        // arrived yet.
        return anRetrofit.getService().postAnswer(pollId, answerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }
}
