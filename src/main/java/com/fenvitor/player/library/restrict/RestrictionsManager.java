/*
 * Tracks how many minutes of playback remain in the current day, week and month, and stops or
 * warns the user once a restriction's budget runs out. The constructor loads backend restrictions
 * asynchronously into a map grouped by resource id, and subscribes to player entry events. A
 * STARTED event for a stream that matches any restriction starts a one-minute timer, while PAUSED,
 * END or ERROR stop it. Each tick subtracts a minute from three SharedPreferences counters keyed
 * by the current calendar period, then picks the exhausted restriction for the playing entry and
 * warns, pauses or offers a rewarded ad. Bonus and bought time add minutes back to the same
 * counters, and initialize must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.restrict;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Handle restriction logic for user
 *
 */
public class RestrictionsManager {

    /**
     * Prefix of the per-period counter keys; the key builders append the period number and then
     * the year with no separator, e.g. day 5 gives "key_time_played5" followed by the year.
     */
    private static final String KEY_TIME_PLAYED = "key_time_played";

    /**
     * Also used as the SharedPreferences file name, so the counters persist across launches.
     */
    public static final String TAG = "RestrictionsManager";
    //singleton
    private static RestrictionsManager instance;
    //all restrictions
    private List<ApplicationRestriction> applicationRestrictions;
    //current restriction
    private ApplicationRestriction restriction;
    //possible restrictions
    private Map<String, List<ApplicationRestriction>> restrictionMap = new HashMap<>();
    /**
     * Restrictions already acted on; getAppliedRestriction skips them. Only WARN restrictions are
     * added, so a warning is shown once per manager instance.
     */
    private HashSet<ApplicationRestriction> appliedRestrictions = new HashSet<>();
    /**
     * Starting budgets in minutes, used as the default when the current period has no stored
     * counter yet. Only the first RESTRICT restriction sets one of them; the other two stay 0.
     */
    private int availableDaily = 0;
    private int availableWeekly = 0;
    private int availableMonthly = 0;
    /**
     * Minutes granted by addBuyTime; if several restrictions carry a BUYTIME action, the last one
     * read wins.
     */
    private int buyTimeValue = 0;

    /**
     * Supplies the fragment manager for the restriction dialog; clean sets it to null.
     */
    private Activity context;
    private SharedPreferences preferences;
    private Subscription entryEventSubscription;
    private Subscription streamTimer;

    /**
     * Create the singleton for this manager
     */
    public static void initialize(Activity context) {
        // The old instance drops its event subscription and timer first, so it cannot keep
        // decrementing the shared counters alongside the new one.
        if (RestrictionsManager.instance != null) {
            RestrictionsManager.instance.clean();
        }
        RestrictionsManager.instance = new RestrictionsManager(context);
    }

    /**
     * Get restriction manager
     */
    public static RestrictionsManager getInstance() {
        return instance;
    }

    private RestrictionsManager(Activity context) {
        this.context = context;
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // Restrictions arrive later on an io thread; until then the map is empty, so
        // hasRestrictions is false and no timer starts.
        ApplicationManager.getInstance().getRestrictions().subscribeOn(Schedulers.io()).subscribe(restrictions -> {
            applicationRestrictions = restrictions;
            for (ApplicationRestriction r : restrictions) {
                Log.d(TAG, "received restriction " + r.getUserActions().get(0).getType() + " " + r.getResourceId() + " " + r.getAction().name());
                //single restriction that applies to play
                if (r.getAction() == ApplicationRestriction.ActionEnum.RESTRICT && restriction == null) {
                    restriction = r;
                    // The period decides which budget this restriction seeds; any other period
                    // leaves all three at 0.
                    if (r.getPeriod() == ApplicationRestriction.PeriodEnum.DAY) {
                        availableDaily = r.getAvailableTime().intValue();
                    } else if (r.getPeriod() == ApplicationRestriction.PeriodEnum.WEEK) {
                        availableWeekly = r.getAvailableTime().intValue();
                    } else if (r.getPeriod() == ApplicationRestriction.PeriodEnum.MONTH) {
                        availableMonthly = r.getAvailableTime().intValue();
                    }
                }
                //all possible restrictions
                if (restrictionMap.containsKey(r.getResourceId())) {
                    restrictionMap.get(r.getResourceId()).add(r);
                } else {
                    List<ApplicationRestriction> resourceRestrictions = new ArrayList<>();
                    resourceRestrictions.add(r);
                    restrictionMap.put(r.getResourceId(), resourceRestrictions);
                }

                //fetch the value which buys time
                for (ApplicationRestrictionUserAction action : r.getUserActions()) {
                    if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME) {
                        buyTimeValue = action.getRewardedTime();
                    }
                }
            }
        }, throwable -> {
            Log.e(TAG, "failed to get restrictions");
            throwable.printStackTrace();
        });

        //check every entry for start/stop events so we can decide if we need a timer on or not
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            switch (entryEvent.getState()) {
                case STARTED:
                    // Entries with no matching restriction never start the timer, so their
                    // playback is not counted.
                    if (hasRestrictions(entryEvent.getEntry())) startTimer();
                    break;
                case PAUSED:
                case END:
                case ERROR:
                    // Other states leave the timer as it is.
                    stopTimer();
                    break;
            }
        });
    }

    /**
     * Tear down the manager
     */
    public void clean() {
        context = null;
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }

        if (streamTimer != null) {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    /**
     * Get current restriction
     */
    public ApplicationRestriction getAppRestriction() {
        //no restrictions from backend
        if (applicationRestrictions == null || applicationRestrictions.size() == 0) {
            return null;
        }
        // Returns the first RESTRICT in backend order, the same one the constructor stored in the
        // restriction field.
        for (ApplicationRestriction r : applicationRestrictions) {
            if (r.getAction() == ApplicationRestriction.ActionEnum.RESTRICT) {
                return r;
            }
        }

        return null;
    }

    //
    //  PLAY RESTRICTION
    //

    public boolean isPlayRestricted(Stream stream) {
        if (stream != null) {
            Log.d(TAG, "isPlayRestricted " + stream.getId());
            ApplicationRestriction r = getAppliedRestriction(stream);
            Log.d(TAG, "restriction=" + r);
            if (r != null && r.getAction() == ApplicationRestriction.ActionEnum.RESTRICT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same three lookups as getAppliedRestriction, but only checks whether any
     * restriction matches, ignoring budgets.
     */
    private boolean hasRestrictions(Stream stream) {
        List<ApplicationRestriction> applicableRestrictions = new ArrayList<>();

        if (stream.getLive() && restrictionMap.get("live") != null) {
            applicableRestrictions.addAll(restrictionMap.get("live"));
        }
        if (restrictionMap.get(stream.getId()) != null) {
            applicableRestrictions.addAll(restrictionMap.get(stream.getId()));
        }
        if (stream.getChannel() != null && restrictionMap.get(stream.getChannel().getId()) != null) {
            applicableRestrictions.addAll(restrictionMap.get(stream.getChannel().getId()));
        }

        return applicableRestrictions.size() > 0;
    }

    /**
     * Get the restriction that applies to this entry
     */
    private ApplicationRestriction getAppliedRestriction(Stream stream) {
        // Gathers the live, stream and channel restrictions, sorts them, and returns the first one
        // not yet applied whose period counter has reached 0, or null if none has.
        if (stream == null) return null;
        List<ApplicationRestriction> applicableRestrictions = new ArrayList<>();

        if (stream.getLive() && restrictionMap.get("live") != null) {
            applicableRestrictions.addAll(restrictionMap.get("live"));
        }
        if (restrictionMap.get(stream.getId()) != null) {
            applicableRestrictions.addAll(restrictionMap.get(stream.getId()));
        }
        if (stream.getChannel() != null && restrictionMap.get(stream.getChannel().getId()) != null) {
            applicableRestrictions.addAll(restrictionMap.get(stream.getChannel().getId()));
        }

        //sort restrictions by available time, biggest first
        Collections.sort(applicableRestrictions, (o1, o2) -> o2.getAvailableTime().compareTo(o1.getAvailableTime()));

        Log.d(TAG, "found " + applicableRestrictions.size() + " restrictions");
        for (ApplicationRestriction r : applicableRestrictions) {
            //this was already applied
            if (appliedRestrictions.contains(r)) continue;

            switch (r.getPeriod()) {
                case DAY:
                    // All DAY restrictions share today's counter. The stored value wins once the
                    // timer has written it from availableDaily; e.g. with availableDaily 60, after
                    // 60 ticks it reads 0 and the first unapplied DAY restriction is returned.
                    int availableRestrictionTime = preferences.getInt(getDayKey(), r.getAvailableTime().intValue());
                    if (availableRestrictionTime <= 0) {
                        Log.d(TAG, "day restriction to be applied");
                        return r;
                    } else {
                        Log.d(TAG, "day restriction is not over time=" + availableRestrictionTime);
                    }
                    break;
                case WEEK:
                    availableRestrictionTime = preferences.getInt(getWeekKey(), r.getAvailableTime().intValue());
                    if (availableRestrictionTime <= 0) {
                        Log.d(TAG, "week restriction to be applied");
                        return r;
                    } else {
                        Log.d(TAG, "week restriction is not over time=" + availableRestrictionTime);
                    }
                    break;
                case MONTH:
                    availableRestrictionTime = preferences.getInt(getMonthKey(), r.getAvailableTime().intValue());
                    if (availableRestrictionTime <= 0) {
                        Log.d(TAG, "month restriction to be applied");
                        return r;
                    } else {
                        Log.d(TAG, "month restriction is not over time=" + availableRestrictionTime);
                    }
                    break;
            }
        }

        return null;
    }

    private void applyRestriction(ApplicationRestriction restriction) {
        // Restrictions marked only-on-play are never enforced by the timer; they matter only
        // through isPlayRestricted.
        if (restriction == null || restriction.getOnlyOnPlay()) return;
        Log.d(TAG, "applyRestriction = " + restriction.getResourceId());

        // With neither a subscription option nor a ready rewarded ad, nothing happens and playback
        // goes on; the next tick checks again.
        if (hasActiveOption(restriction)) {
            switch (restriction.getAction()) {
                case WARN:
                    Log.d(TAG, "warn user");
                    // Recording the warning stops it from repeating each minute. RESTRICT is not
                    // recorded, so it is re-evaluated on every tick while the timer runs.
                    appliedRestrictions.add(restriction);
                    showRestrictionDialog(null, restriction);
                    break;
                case RESTRICT:
                    Log.d(TAG, "restrict user");
                    PlayerManager.getInstance().pause();
                    showRestrictionDialog(PlayerManager.getInstance().getLastStream(), restriction);
                    break;
            }
        }
    }

    private void startTimer() {
        Log.d(TAG, "startTimer");
        // Cancels any running interval so two timers never subtract from the counters together.
        if (streamTimer != null) stopTimer();

        // The first emission comes one minute after start, and RxJava runs interval on its
        // computation scheduler unless told otherwise.
        streamTimer = Observable.interval(1, TimeUnit.MINUTES).subscribe(
                aObject -> {
                    Log.d(TAG, "decrease timer");
                    //decrease 1 minute
                    preferences.edit()
                            .putInt(getDayKey(), Math.max(0, preferences.getInt(getDayKey(), availableDaily) - 1))
                            .putInt(getWeekKey(), Math.max(0, preferences.getInt(getWeekKey(), availableWeekly) - 1))
                            .putInt(getMonthKey(), Math.max(0, preferences.getInt(getMonthKey(), availableMonthly) - 1))
                            .apply();
                    // Rechecks the entry of the player's last event, so the budget is re-evaluated
                    // once a minute.
                    applyRestriction(getAppliedRestriction(PlayerManager.getInstance().getLastEvent().getEntry()));
                },
                throwable -> {
                    Log.d(TAG, "timer error");
                    throwable.printStackTrace();
                }
                , () -> Log.d(TAG, "timer completed")
        );
    }

    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (streamTimer != null) {
            streamTimer.unsubscribe();
            streamTimer = null;
        }
    }

    /**
     * A new day yields a new key, so its counter falls back to the starting budget;
     * Calendar.getInstance uses the device's default time zone.
     */
    private String getDayKey() {
        Calendar calendar = Calendar.getInstance();
        return KEY_TIME_PLAYED + calendar.get(Calendar.DAY_OF_YEAR) + calendar.get(Calendar.YEAR);
    }

    private String getWeekKey() {
        Calendar calendar = Calendar.getInstance();
        // WEEK_OF_YEAR depends on the default locale's first day of the week.
        return KEY_TIME_PLAYED + calendar.get(Calendar.WEEK_OF_YEAR) + calendar.get(Calendar.YEAR);
    }

    private String getMonthKey() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January gives 0.
        return KEY_TIME_PLAYED + calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR);
    }

    /**
     * Display dialog to restrict user
     *
     * @param stream      The restricted stream
     * @param restriction The resource to be restricted
     */
    public void showRestrictionDialog(Stream stream, ApplicationRestriction restriction) {
        //if no subscription or buy time options show facebook video
        if (!hasSubscriptionOption(restriction) && !hasBuyTimeOption(restriction) && AdsManager.getInstance().isRewardedAdFacebook()) {
            //get the time rewarded after watching the video
            int rewardedTime = 0;
            // rewardedTime stays 0 if the restriction has no REWARDEDAD action.
            if (restriction != null && restriction.getUserActions() != null) {
                for (ApplicationRestrictionUserAction action : restriction.getUserActions()) {
                    if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
                        rewardedTime = action.getRewardedTime();
                        break;
                    }
                }
            }
            AdsManager.getInstance().triggerRestrictedAd(stream, rewardedTime);
        } else {
            // Shown through the stored Activity, which clean sets to null.
            RestrictionDialog dialog = new RestrictionDialog(restriction, stream);
            dialog.show(context.getFragmentManager(), "restriction_dialog");
        }
    }

    //
    // REWARDING ////
    //

    /**
     * Get the total time available for this restriction by checking currently set time period
     */
    int getAvailableTime() {
        // Reads only the budget of the first RESTRICT restriction, using that restriction's period
        // and the same defaults as the timer.
        if (restriction == null) return 0;
        int availableRestrictionTime = 0;
        switch (restriction.getPeriod()) {
            case DAY:
                availableRestrictionTime = preferences.getInt(getDayKey(), availableDaily);
                break;
            case WEEK:
                availableRestrictionTime = preferences.getInt(getWeekKey(), availableWeekly);
                break;
            case MONTH:
                availableRestrictionTime = preferences.getInt(getMonthKey(), availableMonthly);
                break;
        }
        Log.d(TAG, "availableTime=" + availableRestrictionTime);

        return availableRestrictionTime;
    }

    /**
     * Add the surplus of time gained by user interaction
     */
    public void addBonusTime(int bonusTime) {
        Log.d(TAG, "addBonusTime " + bonusTime);
        //update preferences with bonus time
        preferences.edit()
                .putInt(getDayKey(), preferences.getInt(getDayKey(), availableDaily) + bonusTime)
                .putInt(getWeekKey(), preferences.getInt(getWeekKey(), availableWeekly) + bonusTime)
                .putInt(getMonthKey(), preferences.getInt(getMonthKey(), availableMonthly) + bonusTime)
                .apply();

        // Notifies bus listeners that the user was rewarded.
        GeneralActionBus.getInstance().post("user_reward");
    }

    //
    // RESTRICTION OPTION
    //
    private boolean hasSubscriptionOption(ApplicationRestriction r) {
        if (r != null && r.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : r.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.SUBSCRIPTION) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasBuyTimeOption(ApplicationRestriction r) {
        if (r != null && r.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : r.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.BUYTIME) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasRewardedOption(ApplicationRestriction r) {
        Log.d(TAG, "hasRewardedOption " + r);
        if (r != null && r.getUserActions() != null) {
            for (ApplicationRestrictionUserAction action : r.getUserActions()) {
                if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
                    // Reports whether an ad is ready for the first REWARDEDAD action, instead of
                    // just whether the action exists.
                    return AdsManager.getInstance().rewardedAdReady();
                }
            }
        }
        return false;
    }

    public boolean hasActiveOption(ApplicationRestriction r) {
        // A buy-time option alone does not count, so applyRestriction does nothing for such a
        // restriction.
        return hasSubscriptionOption(r) || hasRewardedOption(r);
    }

    /**
     * User bought time, add the restriction reward to the preferences
     */
    public void addBuyTime() {
        // Adds 0 minutes if no BUYTIME action was received, but still posts the reward event.
        addBonusTime(buyTimeValue);
    }
}
