/*
 * A process-wide singleton for notification state, created by `initialize` and discarded by
 * `clean`; `getInstance` returns null outside that span. Per-station enabled flags are fetched
 * from the server after a delay on a private handler thread. The flags are cached in
 * `notificationsStatus` and pushed through a replay subject, so main-thread subscribers always
 * receive the latest list. The push token is sent the same delayed way. Notifications themselves
 * live in Realm, where they are added, soft-deleted, marked read, and marked seen per station.
 */
package com.fenvitor.player.library.managers.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class NotificationManager {
    private static final String TAG = NotificationManager.class.getSimpleName();

    /**
     * Preference key under which `setToken` stores the last token it sends.
     */
    private static final String KEY_GCM_TOKEN = "gcm_token";

    private static NotificationManager instance;

    private ANRetrofit<NotificationService> notificationService;

    /**
     * A replay size of one means a late subscriber immediately gets the most recent list.
     */
    private Subject<List<NotificationByStation>, List<NotificationByStation>> notificationsStatusSubject;
    private Observable<List<NotificationByStation>> notificationStatusObservable;
    /**
     * The last list received from the server, shared by `getNotificationStatus` and
     * `setNotificationStatus`. It is updated in place when a toggle succeeds.
     */
    private List<NotificationByStation> notificationsStatus;
    /**
     * Bound to a background looper. Runnables posted by `loadNotificationStatus` and `setToken`
     * run one at a time on that thread.
     */
    private Handler handler;
    /**
     * Counts runs of `setToken` runnables across all calls. It is only ever incremented.
     */
    private int setTokenRefreshCount = 0;
    private SharedPreferences sharedPreferences;

    public static void initialize(Context context) {
        NotificationManager.instance = new NotificationManager(context);
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    private NotificationManager(Context context) {

        ANRetrofit.init(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        notificationService =
                new ANRetrofit.Builder<NotificationService>().baseUrl(
                        context.getString(R.string.an_player_api)).setService(NotificationService.class).build();

        notificationsStatusSubject = ReplaySubject.createWithSize(1);
        // `onBackpressureLatest` keeps only the newest list if the main thread falls behind.
        // Callbacks arrive on the main thread.
        notificationStatusObservable = notificationsStatusSubject
                .subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread());

        HandlerThread thread = new HandlerThread("notification thread");
        thread.start();
        // `handleMessage` only delegates. The handler is used purely for posting delayed
        // runnables.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public void loadNotificationStatus() {
        // The request is delayed by 8000 ms. Results are handled on a computation thread, not the
        // main thread.
        handler.postDelayed(() -> {
            Log.d(TAG, "loadNotificationStatus");
            if (notificationService != null && notificationService.getService() != null) {
                notificationService.getService().getNotificationsStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .subscribe(notificationsStatus -> {
                            this.notificationsStatus = notificationsStatus;
                            // Caches the list before emitting it, so `getNotificationStatus`
                            // already sees it when subscribers react.
                            notificationsStatusSubject.onNext(notificationsStatus);

                            String lastStationId = ApplicationManager.getLastStationId();
                            if (lastStationId != null) {
                                // Only a missing entry (null) triggers this. The last used station
                                // is then enabled by default, while an explicit false is left
                                // alone.
                                if (getNotificationStatus(lastStationId) == null) {
                                    setNotificationStatus(lastStationId, true);
                                }
                            }
                        }, e -> {
                            Log.e(TAG, "error reading notifications status", e);
                        });
            }
        }, 8000);
    }

    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> callback) {
        // Errors are only printed. The caller keeps the returned `Subscription` to stop receiving
        // lists.
        return notificationStatusObservable.subscribe(callback, Throwable::printStackTrace);
    }

    /**
     * Returns null both when the list has not loaded yet and when the station is absent. Callers
     * must tell null apart from false.
     */
    public Boolean getNotificationStatus(String stationId) {

        if (notificationsStatus != null && stationId != null) {
            for (NotificationByStation notificationStatus : notificationsStatus) {
                if (stationId.equals(notificationStatus.getStationId())) {
                    return notificationStatus.getEnabled();
                }
            }
        }
        return null;
    }

    public void setToken(final String token) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The count goes up before the service check. Each run, including the first, uses
                // one attempt.
                setTokenRefreshCount++;
                if (notificationService != null && notificationService.getService() != null) {
                    Log.d(TAG, "setToken");
                    // The token is saved locally before the upload, so it is stored even if the
                    // request fails.
                    sharedPreferences.edit().putString(KEY_GCM_TOKEN, token).apply();
                    notificationService.getService().updateToken(token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.computation())
                            .subscribe(o -> {
                                Log.d(TAG, "token updated");
                            }, e -> {
                                Log.e(TAG, "error updating token", e);
                            });
                } else {
                    // service not ready yet, retry a few times
                    if (handler != null && setTokenRefreshCount < 3) {
                        // Trace: the first run at 10 s makes count 1 and reposts; at 20 s count is
                        // 2 and it reposts; at 30 s count is 3 and it stops. Because the counter
                        // is shared, a later `setToken` call still runs once but does not retry.
                        handler.postDelayed(this, 10000);
                    }
                }
            }
        }, 10000);
    }

    /**
     * Sends the change to the server first. The cached list is changed only after the server
     * succeeds.
     */
    public void setNotificationStatus(String stationId, boolean status) {

        if (stationId == null) {
            return;
        }

        Log.d(TAG, "setNotificationStatus " + stationId + " " + status);

        notificationService.getService().setNotificationStatus(stationId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(aVoid -> {
                    Log.d(TAG, "setNotificationStatus success");
                    if (notificationsStatus != null) {
                        for (NotificationByStation station : notificationsStatus) {
                            // Only the first matching station entry is updated.
                            if (station.getStationId().equals(stationId)) {
                                station.setEnabled(status);
                                break;
                            }
                        }

                        // Re-emits the same list instance so subscribers redraw with the new flag.
                        notificationsStatusSubject.onNext(notificationsStatus);
                    }
                }, throwable -> {
                    Log.e(TAG, "could not set notification status");
                    // On failure the unchanged list is emitted again, letting subscribers restore
                    // the previous state.
                    notificationsStatusSubject.onNext(notificationsStatus);
                });
    }

    public Subscription subscribeToStationNotifications(String stationId, Action1<RealmResults<Notification>> callback) {
        Log.d(TAG, "subscribeToStationNotifications " + stationId);
        // An async query, newest first, that excludes soft-deleted rows. The observable emits
        // again as the Realm results change.
        return RealmManager.getInstance().getDefaultInstance().where(Notification.class).equalTo("stationId", stationId).
                equalTo("deleted", false)
                .findAllSortedAsync("date", Sort.DESCENDING)
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, Throwable::printStackTrace);
    }

    public void registerForNewsNotifications(String sourceId) {
        // Subscribes to the source's topic only when the source exists and has a topic id.
        // Otherwise nothing happens.
        PressManager.getInstance().getNewsSource(sourceId).subscribe(newsSource -> {
            if (newsSource != null && newsSource.getNotificationTopicId() != null) {
                TopicsManager.getInstance().subscribe(newsSource.getNotificationTopicId(), aBoolean -> {
                    Log.d(TAG, "registered for topic " + newsSource.getNotificationTopicId() + " " + aBoolean);
                });
            }
        }, throwable -> {
            Log.e(TAG, "Exception occurred when registering to sourceId: " + sourceId, throwable);
        });
    }

    /**
     * Synchronized and package-private. `copyToRealm` fails if a record with the same id already
     * exists.
     */
    synchronized void addNotification(Notification notification) {
        Log.d(TAG, "addNotification " + notification);
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        realm.beginTransaction();
        try {
            realm.copyToRealm(notification);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            // Cancels so the failed transaction is not left open on this Realm, then rethrows to
            // the caller.
            realm.cancelTransaction();
            throw e;
        }
    }

    /**
     * A soft delete: the row stays, and only `deleted` is set. An unknown id does nothing.
     */
    public synchronized void removeNotification(long id) {
        Log.d(TAG, "removeNotification " + id);
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification notification = realm.where(Notification.class).equalTo("id", id).findFirst();
        if (notification != null) {
            realm.beginTransaction();
            notification.setDeleted(true);
            realm.copyToRealmOrUpdate(notification);
            realm.commitTransaction();
        }
    }

    /**
     * Works the same way as `removeNotification`, but for the read flag. An unknown id is ignored.
     */
    public void markNotificationAsRead(long id) {
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification notification = realm.where(Notification.class).equalTo("id", id).findFirst();
        if (notification != null) {
            realm.beginTransaction();
            notification.setRead(true);
            realm.copyToRealmOrUpdate(notification);
            realm.commitTransaction();
        }
    }

    /**
     * Only non-deleted rows of the station are considered, and already-seen rows are skipped. All
     * changes share a single transaction.
     */
    public void markStationNotificationsAsSeen(String stationId) {
        Log.d(TAG, "markStationNotificationsAsSeen " + stationId);
        RealmResults<Notification> realmResults = RealmManager.getInstance().getDefaultInstance().where(Notification.class)
                .equalTo("stationId", stationId).equalTo("deleted", false).findAll();
        try {
            Log.d(TAG, "mark " + realmResults.size() + " notifications as seen");

            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            for (Notification notification : realmResults) {
                if (!notification.isSeen()) {
                    notification.setSeen(true);
                    realm.copyToRealmOrUpdate(notification);
                }
            }
            realm.commitTransaction();

        } catch (Exception e) {
            // Exceptions are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Drops the service and the status stream. The handler thread itself is not stopped here.
     */
    private void cleanInternal() {

        notificationService = null;
        notificationsStatusSubject = null;
        notificationStatusObservable = null;
        notificationsStatus = null;
    }

    public static void clean() {

        if (instance != null) {
            instance.cleanInternal();
        }
        // Cleared even when no instance exists, so `getInstance` returns null until `initialize`
        // runs again.
        instance = null;
    }

    public void initUpdateTokenService() {
        // Fetches the current messaging token asynchronously. Success hands it to `setToken`,
        // which waits 10 s before uploading.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            setToken(token);
        });
    }
}
