/*
 * Runs registered callbacks at intervals on a background thread, at most one per tick. A tick
 * thread wakes, finds the due actions, posts the earliest-due one to a separate execution thread,
 * and reschedules itself for when the next action falls due. Ticking starts with the first
 * registration and follows app visibility: it stops when the app is hidden and resumes when it is
 * shown. getInstance returns null until initialize runs, and register and onTick share one lock on
 * the instance.
 */
package com.fenvitor.player.library.managers.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import rx.functions.Action0;
import rx.functions.Action1;

public class ActionScheduler {
    private static final String TAG = ActionScheduler.class.getSimpleName();
    private static final int DELAY = 1000;
    private List<Action> actions = new ArrayList<>();
    private static ActionScheduler instance;
    private Runnable runnable;
    /**
     * Orders actions by their next due time (last run plus interval), then by the earlier last
     * run. For example, last run 1000 with interval 500 and last run 1200 with interval 300 both
     * fall due at 1500, and the first comes first.
     */
    private Comparator<Action> comparator = new Comparator<Action>() {
        @Override
        public int compare(Action o1, Action o2) {
            int result = Long.valueOf(o1.getLastExecuted() + o1.getInterval()).compareTo(Long.valueOf(o2.getLastExecuted() + o2.getInterval()));
            if (result != 0) {
                return result;
            }
            return Long.valueOf(o1.getLastExecuted()).compareTo(Long.valueOf(o2.getLastExecuted()));
        }
    };
    private Handler tickHandler;
    /**
     * Actions run on their own thread so that a slow action does not hold up the tick loop.
     */
    private Handler executionHandler;

    private ActionScheduler() {
        Log.d(TAG, "construct");
        AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onAppVisibleChange(aBoolean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        Log.d(TAG, "create thread");
        HandlerThread thread = new HandlerThread("tick thread");
        Log.d(TAG, "start thread");
        thread.start();
        Log.d(TAG, "create handler");
        tickHandler = new Handler(thread.getLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        };
        HandlerThread workerThread = new HandlerThread("execution thread");
        Log.d(TAG, "start handler");
        workerThread.start();
        executionHandler = new Handler(workerThread.getLooper());

    }

    public static void initialize() {
        instance = new ActionScheduler();
    }

    /**
     * Hiding the app removes the pending tick, and showing it restarts ticking only if there is
     * something to run.
     */
    private synchronized void onAppVisibleChange(boolean aBoolean) {
        if (aBoolean) {
            if (actions.size() > 0) {
                startTicking();
            }
        } else {
            stopTicking();
        }
    }

    public final static ActionScheduler getInstance() {
        return instance;
    }

    /**
     * The interval is compared with differences of System.currentTimeMillis, so it is in
     * milliseconds. Ticking starts on the first registration whatever the visibility, and later
     * registrations join the running loop. The returned id is a random UUID.
     */
    public synchronized String register(Action0 action, int interval) {
        String id = UUID.randomUUID().toString();
        Action newAction = new Action(id, interval, action);
        actions.add(newAction);
        if (actions.size() == 1) {
            startTicking();
        }
        return id;
    }

    private synchronized void onTick() {
        Log.d(TAG, "onTick");
        if (actions.size() == 0) {
            Log.d(TAG, "noActions");
            stopTicking();
            return;
        }
        long nextRun = DELAY;
        try {
            List<Action> executeActions = findExpiredActions();
            if (executeActions.size() > 0) {
                Log.i(TAG, "Execute action for client:" + executeActions.get(0).getId());
                // Only the first due action runs in this tick, and stamping its run time moves it
                // back in the order.
                executionHandler.post(executeActions.get(0).getRunnable());
                executeActions.get(0).setLastExecuted(System.currentTimeMillis());
                // If it was the only due action, the next tick waits until the next action is due.
                // If other actions are due, the next tick comes after DELAY so they run soon.
                if (executeActions.size() == 1) {
                    nextRun = findNextRun();
                }
            } else {
                nextRun = findNextRun();
            }
        } catch (Throwable error) {
            Log.e(TAG, "Error ocurred when trying to schedule tick", error);
        }

        // Removing first keeps a single pending tick even when startTicking has already queued
        // one.
        tickHandler.removeCallbacks(runnable);
        tickHandler.postDelayed(runnable, nextRun);
    }

    private void startTicking() {
        Log.d(TAG, "startTicking");
        tickHandler.postDelayed(runnable, 0);
    }

    private void stopTicking() {
        Log.d(TAG, "stopTicking");
        if (tickHandler != null) {
            tickHandler.removeCallbacks(runnable);
        }
    }

    private long findNextRun() {
        // Sorts the shared list in place, so callers must hold the instance lock. onTick returns
        // early on an empty list, so get(0) has an element. Example: last run 8000, interval 5000,
        // now 10000 gives a delay of 3000 ms.
        Collections.sort(actions, comparator);
        return actions.get(0).getLastExecuted() + actions.get(0).getInterval() - System.currentTimeMillis();
    }

    private List<Action> findExpiredActions() {
        List<Action> executeActions = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (Action action : actions) {
            // An action is due once a full interval has passed, e.g. last run 8000, interval 2000,
            // now 10000 gives 2000 >= 2000.
            if (currentTime - action.getLastExecuted() >= action.getInterval()) {
                executeActions.add(action);
            }
        }
        Collections.sort(executeActions, comparator);
        return executeActions;
    }
}
