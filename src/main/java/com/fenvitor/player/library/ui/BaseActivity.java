/*
 * Wraps every screen's start-up: it waits until the application has finished initializing before
 * calling the initialize() hook, and it switches the screen in and out of full screen on request.
 * The final onCreate runs the subclass's no-arg onCreate() hook and registers for system UI
 * changes. It then either calls initialize() at once or subscribes to Initializer and later calls
 * initialize() or initializationFailed(). While the activity is resumed, it follows
 * FullScreenRequestBus to change orientation and system UI flags and reports the result on
 * FullScreenStatusBus. In full screen, a navigation bar that reappears is hidden again after a 3
 * second timer.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

/**
 * BaseActivity all the activities should derive this
 *
 * - it will make sure that the player is initialized
 * - notifies about fullscreen and exit from it
 *
 */
public class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Built from the runtime class, so log lines from subclasses carry the subclass's name.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set only while waiting for Initializer to report; cleared by initialize() and onDestroy().
     */
    private Subscription initSubscription;

    private Subscription fullScreenSubscription;
    /**
     * True from an accepted enter request until an exit request; only then does a reappearing
     * navigation bar restart the hide timer.
     */
    private boolean fullScreen = false;
    /**
     * The no-arg Handler binds to the looper of the thread that creates the activity;
     * mEnterLeanback is what resetHideTimer schedules on it to re-enter full screen.
     */
    private Handler mLeanBackHandler = new Handler();
    private Runnable mEnterLeanback = () -> enableFullScreen();
    /**
     * Last flags passed to onSystemUiVisibilityChange, starting at 0, so each call can work out
     * which flags changed.
     */
    int mLastSystemUIVisibility;

    /**
     * Final, so subclasses put creation code in onCreate() instead. That hook runs before the
     * initialization check, so a subclass can set its layout before initialize() may be called
     * synchronously below.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // saved state is deliberately not passed on
        super.onCreate(null);
        Log.d(TAG, "onCreate");

        // each activity can add extra code here
        onCreate();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        // Fast path: Initializer has finished and an application object is loaded, so initialize()
        // is called within onCreate.
        if (Initializer.getInstance() != null && Initializer.getInstance().isInitialized()
                && ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null) {

            initialize();
        } else {

            // Creates the Initializer only if none exists; if one is already running, this code
            // just subscribes to its result.
            if (Initializer.getInstance() == null) {
                // application wasn't initialized, starting initializer
                Initializer.initialize(getApplication());
            }

            // The subscription is kept so that initialize() or onDestroy() can cancel it; without
            // that a late result could reach a destroyed activity.
            initSubscription = Initializer.getInstance().subscribe(success -> {
                Log.d(TAG, "got initialization " + success);
                if (success) {
                    Log.d(TAG, "initialize");
                    initialize();
                } else {
                    Log.d(TAG, "initialize failed");
                    // Closes the "application:load" timing that SplashActivity opens on a cold
                    // start, so a failed load is measured too.
                    Profiler.getInstance().end("application:load");
                    initializationFailed();
                }
            });
        }

        setupAppCenter();
    }

    // override to add extra code on creation, called before initialization
    protected void onCreate() {

    }

    // override me to get notified when player is initialized
    protected void initialize() {

        // Subclasses that override this must call super so the init subscription is released;
        // SplashActivity does.
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
    }

    // override me to get notified when player initialization failed
    protected void initializationFailed() {

    }

    @Override
    protected void onDestroy() {

        // Stops a pending initialization result from calling initialize() or
        // initializationFailed() after destruction.
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }

        // Both are dropped here, so resetHideTimer and the exit path of the full screen handler
        // rely on running before onDestroy.
        mLeanBackHandler = null;
        mEnterLeanback = null;
        // Any exception from the framework's onDestroy is printed and not rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Full screen requests are followed only between onResume and onPause; requests posted
        // while paused do not reach this activity.
        super.onResume();

        // check for crashes here
        checkForCrashes();

        // catch the fullscreen change event for futher use
        fullScreenSubscription = FullScreenRequestBus.getInstance()
                .observe()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isFullscreenRequested) {

                        Log.d(TAG, "onFullScreenRequest " + isFullscreenRequested + " " + getRequestedOrientation() );
                        // A request that matches the current orientation is ignored, so flags are
                        // not set again and no status is posted. Example: an enter request while
                        // the orientation is already SENSOR_LANDSCAPE returns here.
                        if (isFullscreenRequested && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                            Log.d(TAG, "ignore already landscape");
                            return;
                        }

                        if (!isFullscreenRequested && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d(TAG, "ignore already portrait");
                            return;
                        }

                        // fullScreen is set before enableFullScreen so that visibility callbacks
                        // from the new flags already see full screen mode.
                        if (isFullscreenRequested) {
                            fullScreen = true;
                            enableFullScreen();
                        } else {
                            Log.d(TAG, "exit full screen");
                            fullScreen = false;
                            // Exit shows the system bars, goes back to portrait and cancels any
                            // pending timer, so leanback is not re-entered after leaving.
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mLeanBackHandler.removeCallbacks(mEnterLeanback);
                        }

                        // notify about the full screen enter/exit
                        FullScreenStatusBus.getInstance().post(isFullscreenRequested);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; per RxJava an onError ends this subscription,
                        // so no more requests arrive until the next onResume.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the subscription made in onResume.
        if (fullScreenSubscription != null) {
            fullScreenSubscription.unsubscribe();
            fullScreenSubscription = null;
        }
    }

    private void setupAppCenter() {
    }


    private void checkForCrashes() {

        // checkForCrashes only reads configuration values and writes them to the log.
        Log.d(TAG, "aerservId=" + getString(R.string.cfg_aerserv_app_id));

        Log.d(TAG, "sendBugReport=" + getResources().getBoolean(R.bool.cfg_app_center_send_bug_report));

        getResources().getBoolean(R.bool.cfg_app_center_send_bug_report);
    }


    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Detect when the navigation goes from hidden to shown while in
        // full screen, and restart the timer that hides it again.
        Log.d(TAG, "onSystemUiVisibilityChange " + visibility);
        // XOR leaves set only the flags that changed. Example: last value
        // HIDE_NAVIGATION|FULLSCREEN, new value FULLSCREEN gives diff HIDE_NAVIGATION, and that
        // flag is now clear, so the bar was just shown.
        int diff = mLastSystemUIVisibility ^ visibility;
        mLastSystemUIVisibility = visibility;
        if (fullScreen
                && (diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            resetHideTimer();
            // Tells listeners leanback has ended; enableFullScreen posts true once the timer
            // re-enters it.
            LeanBackStatusBus.getInstance().post(false);
        }
    }

    private void enableFullScreen() {
        int newVis = 0;
        Log.d(TAG, "enableFullScreen");
        // If the last player event's entry is one of the two stream types tested here, no system
        // UI flags are set and only the orientation changes.
        if (PlayerManager.getInstance().getLastEvent() != null &&
                PlayerManager.getInstance().getLastEvent().getEntry() != null &&
                (PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.YOUTUBE ||
                        PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.DAILYMOTION)) {
            // Do not enable anything that will take more code to disable.
            newVis = 0;
        } else {
            // Hides the status and navigation bars and lays the content out as if they were
            // absent, so the layout does not jump when they show.
            newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(newVis);
        // This orientation value is also what the request handler compares with to ignore a
        // repeated enter request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        LeanBackStatusBus.getInstance().post(true);
    }

    public void resetHideTimer() {
        Log.d(TAG, "reset timer");
        mLeanBackHandler.removeCallbacks(mEnterLeanback);
        // Removing the callback first keeps at most one pending re-entry, so each call restarts
        // the 3000 ms countdown.
        mLeanBackHandler.postDelayed(mEnterLeanback, 3000);
    }

    // needed for facebook pages to deliver the result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is also passed to the chat manager singleton, after the framework's own
        // handling.
        FacebookManagerChat.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
