package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.playerlibrary.model.ProgramSchedule;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Keeps information about the current program schedule
 * of a station and broadcasts events every time the current program schedule of a station changes.
 * This check is done by a timer every minute.
 * The current program schedule is considered to be either null (no live program) or
 * of one program schedule.
 */
public class StationScheduleManager {

    private static final String TAG = StationScheduleManager.class.getSimpleName();
    private static StationScheduleManager instance;

    /**
     * Specifies if timelines are used by the station
     */
    public boolean isScheduleEnabled = false;

    private Subscription scheduleSubscription;
    private Subscription timerScheduleSubscription;

    /**
     * Replays the last event only, so a late subscriber immediately gets the current live state.
     */
    public Subject<LiveScheduleEvent, LiveScheduleEvent> liveScheduleEventSubject = ReplaySubject.createWithSize(1);
    private ProgramSchedule currentProgramSchedule;

    public static StationScheduleManager getInstance() {
        return instance;
    }

    private StationScheduleManager(Context context) {

    }

    /**
     * Initializes the scheduler
     *
     * @param context application context
     */
    public static void initialize(Context context) {
        instance = new StationScheduleManager(context);
    }

    /**
     * When preparing a new station, the station scheduler needs to be informed
     * of the new program schedule retrieved from backend
     *
     * @param stationId station id
     */
    public void setupLiveScheduleForStation(final String stationId) {
        // Stops the previous station's schedule and timer first, so only one timer ever drives
        // liveScheduleEventSubject.
        cleanSubscriptions();
        scheduleSubscription = StationManager.getInstance().subscribeToScheduleTable(stationId, schedules -> {
            Log.d(TAG, "got schedule: " + schedules);
            // This assignment sits inside the schedule callback. Since the schedule observable
            // emits once from a cached replay, one timer is started per setup, firing at once and
            // then every minute.
            timerScheduleSubscription = Observable.timer(0, 1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe((t) -> {
                Log.d(TAG, "schedule timer step");
                ProgramSchedule currentSchedule = getLiveProgram(schedules);
                // Compares by reference; the schedule list is the same cached one, so the same
                // live entry is the same object. The t == 0 clause forces one initial event even
                // when nothing is live, so subscribers learn "no program" immediately.
                if (currentSchedule != currentProgramSchedule || (t == 0 && currentSchedule == null)) {
                    currentProgramSchedule = currentSchedule;
                    LiveScheduleEvent liveEvent = new LiveScheduleEvent(currentSchedule);
                    liveScheduleEventSubject.onNext(liveEvent);
                }
            });
        });
    }

    /**
     * Subscribes to receive live schedule events from the current schedule manager
     *
     * @param action action to be performed when receiving a new live schedule event
     * @return Subscription
     */
    public Subscription subscribeToLiveSchedule(Action1<LiveScheduleEvent> action) {
        return liveScheduleEventSubject.subscribe(action, throwable -> {
            Log.e(TAG, "Could not subscribe to receive live schedule events", throwable);
        });
    }

    /**
     * Makes instance to null, cleans up
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Analyzes all program table schedules and establish the one that is the current live
     *
     * @param schedules all schedules for a program table
     * @return program schedule from the given schedule list that is live,
     * null if no live program found
     */
    private ProgramSchedule getLiveProgram(List<ProgramSchedule> schedules) {
        ProgramSchedule liveSchedule = null;
        Date currentDate = Calendar.getInstance().getTime();
        for (ProgramSchedule schedule : schedules) {
            Date startTime = schedule.getStartTime();
            Date endTime = schedule.getEndTime();
            // Both bounds are strict, so a program is not live at exactly its start or end
            // instant. When ranges overlap, the last matching entry in the list wins.
            if (currentDate.after(startTime) && currentDate.before(endTime)) {
                liveSchedule = schedule;
            }
        }
        return liveSchedule;
    }

    private void cleanInternal() {
        cleanSubscriptions();
    }

    private void cleanSubscriptions() {
        if (scheduleSubscription != null) {
            scheduleSubscription.unsubscribe();
            scheduleSubscription = null;
        }
        if (timerScheduleSubscription != null) {
            timerScheduleSubscription.unsubscribe();
            timerScheduleSubscription = null;
        }
    }


    /**
     * If there's currently a live program playing.
     *
     * @return the current live program schedule, if there's any, null otherwise
     */
    public ProgramSchedule getCurrentProgramSchedule() {
        return currentProgramSchedule;
    }

    /**
     * The episode title and episode subtitle if they are available.
     * Both fields are displayed separated by comma, if both are present.
     *
     * @param schedule the schedule to extract the info from.
     * @return the comma separated episode title and episode subtitle and empty string if they are not present
     */
    public String getProgramScheduleDetails(ProgramSchedule schedule) {
        if (schedule == null) {
            // A null schedule gives null, but a schedule with neither field gives "". For example,
            // title "A" and subtitle "B" give "A, B", and only a subtitle gives "B".
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(schedule.getEpisodeTitle())) {
            sb.append(schedule.getEpisodeTitle());
        }
        if (!TextUtils.isEmpty(schedule.getEpisodeSubtitle())) {
            if (!sb.toString().isEmpty()) {
                sb.append(", ");
            }
            sb.append(schedule.getEpisodeSubtitle());
        }

        return sb.toString();
    }
}
