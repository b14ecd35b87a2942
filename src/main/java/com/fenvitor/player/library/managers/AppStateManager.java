/*
 * Process-wide singleton created by init that tracks app visibility, interstitial visibility and
 * network type, publishing each through replay-one subjects so late subscribers get the latest
 * value at once. setAppVisible measures foreground time. A dedicated handler thread reports that
 * time to analytics one second after the app is hidden, unless the app becomes visible again
 * first. A broadcast receiver registered on the given context re-reads the network type on
 * connectivity and wifi changes. getInstance returns null until init has run.
 */
package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Global app state
 * Also, initializes a android thread for sending stats from now on
 */

public class AppStateManager {
    private static final String TAG = AppStateManager.class.getSimpleName();

    private static final int MESSAGE_SEND_FOREGROUND_STAT = 1;

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private boolean appVisibile = false;
    /**
     * Starts at -1 so the first updateNetworkType call always differs and emits a value.
     */
    private int connectivityType = -1;

    private static AppStateManager instance;

    private Subject<Boolean, Boolean> appVisibleSubject;
    private Subject<Boolean, Boolean> interstitialVisibleSubject;
    private Observable<Boolean> appVisibleObservable;

    private Subject<Integer, Integer> connectivitySubject;
    private Observable<Integer> connectivityObservable;

    ConnectivityManager cm;

    public static AppStateManager getInstance() {
        return instance;
    }

    private AppStateManager(Context appContext) {
        Log.d(TAG, "constructor");

        appVisibleSubject = ReplaySubject.createWithSize(1);

        // Each subscription delivers on its own new thread.
        appVisibleObservable = appVisibleSubject.observeOn(Schedulers.newThread());

        interstitialVisibleSubject = ReplaySubject.createWithSize(1);
        Observable<Boolean> interstitialVisibleObservable = interstitialVisibleSubject.observeOn(Schedulers.newThread());

        // create a thread and add some messages to signal handles
        HandlerThread tickThread = new HandlerThread("tick thread");
        tickThread.start();

        // create the handler, signal on foreground time
        handler = new Handler(tickThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage " + msg.what);
                // Runs on the tick thread. timeOn is cleared only when analytics exists, but the
                // next setAppVisible(true) resets it anyway because lastTimeOn is now 0.
                if (msg.what == MESSAGE_SEND_FOREGROUND_STAT) {
                    Log.d(TAG, "handleMessage " + timeOn);
                    if (timeOn > 0) {
                        // send stat
                        lastTimeOn = 0;  // invalidate

                        if (AnalyticsManager.getInstance() != null) {
                            AnalyticsManager.getInstance().trackAppForegroundTime(timeOn);
                            timeOn = 0;
                        }
                    }

                    // stop the app load timer
                    Profiler.getInstance().stop("application:load");
                }
            }
        };

        connectivitySubject = ReplaySubject.createWithSize(1);
        connectivityObservable = connectivitySubject.observeOn(Schedulers.newThread());

        // set connectivity & watch for changes
        cm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Read once before the receiver is registered so the subject holds a value immediately.
        updateNetworkType();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single instance; contexts passed to later
     * calls are ignored.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new AppStateManager(context);
        }
    }

    private void updateNetworkType() {
        int type = NETWORK_NONE;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connected network that is neither wifi nor mobile, such as ethernet, leaves the type
        // at NETWORK_NONE.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                type = NETWORK_WIFI;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // mobile data
                type = NETWORK_MOBILE;
            }
        }

        // Emits only on change, so repeated broadcasts for the same network produce no new value.
        if (type != connectivityType) {
            Log.d(TAG, "updateNetworkType " + type);
            connectivityType = type;
            connectivitySubject.onNext(connectivityType);
        }
    }

    private Handler handler;

    // this is how long we've been on
    private long lastTimeOn = 0;
    /**
     * Whole seconds of the last foreground span, waiting to be reported.
     */
    private long timeOn = 0;

    public synchronized void setAppVisible(boolean appVisible) {
        this.appVisibile = appVisible;
        appVisibleSubject.onNext(appVisible);

        if (appVisible) {
            // remove messages if any
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT);

            // save the time we get back
            if (lastTimeOn == 0) {
                lastTimeOn = SystemClock.elapsedRealtime();
                timeOn = 0;
            }
        } else {
            if (lastTimeOn > 0) {
                // got here but launch a message in case of fast onResume/onStop
                Log.d(TAG, "lastTimeOn>0");
                // Integer division truncates, e.g. 2500 ms becomes 2.
                timeOn = (SystemClock.elapsedRealtime() - lastTimeOn) / 1000;

                // send the stat after 1 sec on the tick thread
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT, 1000);
            }
        }
    }

    public synchronized void setInterstitialVisible(boolean isVisible) {
        interstitialVisibleSubject.onNext(isVisible);
    }


    public boolean isAppVisibile() {
        return appVisibile;
    }

    public Observable<Boolean> getAppVisibleObservable() {
        return appVisibleObservable;
    }

    /**
     * Returns the subject itself, so interstitial values reach observers on the thread that calls
     * setInterstitialVisible.
     */
    public Observable<Boolean> getInterstitialObservable() { return interstitialVisibleSubject; }

    public int getConnectivityType() {
        return connectivityType;
    }

    public Observable<Integer> getConnectivityObservable() {
        return connectivityObservable;
    }

}
