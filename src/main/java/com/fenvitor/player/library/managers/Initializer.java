/*
 * Starts the app's singleton managers and reports through an Rx observable whether startup
 * succeeded. The constructor initializes PlayerApplication, creates a subject whose observable
 * delivers results on the main thread, builds a three-thread pool and calls setupManagers.
 * setupManagers initializes Firebase and AppStateManager on the calling thread. It then starts a
 * background thread that, on the first run only, initializes independent managers in three
 * batches, each batch waiting for the one before. After that the chain runs profile, then
 * profile-dependent managers, then application, then strings. Each terminal success or failure of
 * this chain emits true or false on the subject, and isInitialized lets callers poll the same
 * result.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.MGIDManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.DownloadManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;
import com.fenvitor.player.library.ui.engine.views.music.MusicTracksManager;
import com.fenvitor.player.library.ui.engine.views.poll.PollManager;
import com.fenvitor.player.library.utils.Profiler;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class Initializer {

    private static final String TAG = Initializer.class.getSimpleName();

    /**
     * Application-scoped context that is handed to every manager initializer and to the background
     * thread.
     */
    private Application context;

    /**
     * Set only by initialize; getInstance returns null until then.
     */
    private static Initializer instance;

    /**
     * Becomes true only when strings load at the end of the chain; any failure and clean reset it
     * to false.
     */
    private boolean initialized = false;

    /**
     * Main-thread view of initializeSubject that subscribe and getInitializeObservable hand out;
     * the subject itself is only written by the setup chain.
     */
    private Observable<Boolean> initializeObservable;
    private Subject<Boolean,Boolean> initializeSubject;

    /**
     * Guards the three manager batches so a retry skips them; it turns false only after the last
     * batch has returned.
     */
    private boolean first = true;

    /**
     * Each call builds a new Initializer, and its constructor immediately runs the whole setup
     * again, replacing any earlier instance.
     */
    public static void initialize (Application context)
    {
        instance = new Initializer(context);
    }
    public static Initializer getInstance()
    {
        return instance;
    }

    /**
     * Three threads, so each batch's tasks run at most three at a time; the same pool is reused by
     * retries.
     */
    ExecutorService executor;

    private Initializer(Application context)
    {
        Log.d(TAG,"construct");

        this.context = context;
        // Runs before any manager is set up.
        PlayerApplication.init(context);

        // A PublishSubject only reaches subscribers that exist at emission time, so a subscriber
        // that arrives after the result should read isInitialized instead of waiting.
        initializeSubject = PublishSubject.create();

        // observeOn moves every onInitialize callback to the main thread, whichever worker thread
        // emitted the result.
        initializeObservable = initializeSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        executor = Executors.newFixedThreadPool(3);

        // Setup begins inside the constructor, so initialize returns while the background thread
        // is still working.
        setupManagers();
    }


    /**
     * Synchronous steps run on the caller's thread; everything else runs on a new thread started
     * at the end, so this method returns at once.
     */
    private void setupManagers() {
        // This span is ended by whichever terminal callback of the strings, application or profile
        // chain fires; the profile completion callback does not end it.
        Profiler.getInstance().start("initializer:setupmanager");
        // initialize the Firebase application
        FirebaseApp.initializeApp(context);

        // app state manager
        AppStateManager.init(context);


        // offline managers are set up in batches on a background thread, then the profile is loaded
        Thread offlineInit = new Thread() {
            @Override
            public void run() {
                super.run();
                Profiler.getInstance().start("initializer:offline");

                // Gives this worker thread a Looper, so code run directly on it that creates a
                // Handler without passing a looper does not throw.
                Looper.prepare();

                // Set on every run, retries included, before any batch or profile step.
                RealmManager.getInstance().setContext(context);

                if(first){
                    Profiler.getInstance().start("initializer:first");
                    Profiler.getInstance().start("initializer:first:batch0");
                    // Batch 0 runs ANRetrofit.init and initObjectMapper in parallel; invokeAll
                    // blocks until both finish, so batch 1 starts only after the ANRetrofit setup.
                    List<Callable<Void>> callables = new ArrayList<>();
                    callables.add(() -> {
                        ANRetrofit.init(context);
                        return null;
                    });
                    callables.add(()-> {
                        Log.d(TAG, "initialize objectmapper");
                        ANRetrofit.initObjectMapper();
                        return null;
                    });
                    // invokeAll captures exceptions thrown by the tasks in Futures that are
                    // discarded here, so one failing manager does not stop the others. An
                    // interrupt is only printed, and setup continues with the next batch.
                    try {
                        executor.invokeAll(callables);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Profiler.getInstance().end("initializer:first:batch0");
                    Profiler.getInstance().start("initializer:first:batch1");
                    // The list can be reused because invokeAll returns only after every task is
                    // done.
                    callables.clear();
                    for(int i =0; i < 2;i++){
                        // Copy of the loop index that the lambda can capture, giving the profiler
                        // labels anretrofit:head0 and anretrofit:head1.
                        int head = i;
                        callables.add(()-> {
                            Log.d(TAG, "initialize head");
                            Profiler.getInstance().start("anretrofit:head"+head);
                            ANRetrofit.headInit(context);
                            Profiler.getInstance().end("anretrofit:head"+head);
                            return null;});
                    }
                    callables.add(()-> {
                        Log.d(TAG, "initialize glide");
                        GlideManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize player manager");
                        PlayerManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize action scheduler");
                        ActionScheduler.initialize();
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize share");
                        ShareManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize facebook chat");
                        FacebookManagerChat.initialize(context);
                        AppEventsLogger.activateApp(context);

                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize referrer");
                        ReferrerManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize localization");
                        LocalizationManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize news");
                        // Called only for its side effect; the returned instance is ignored.
                        NewsManager.getInstance();
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize topics");
                        TopicsManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize music tracks");
                        MusicTracksManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize artworkinfo");
                        ArtWorkManager.initialize(context);
                        return null;});

                    // twitter
                    callables.add(()-> {
                        Log.d(TAG, "initialize twitter");
                        TwitterManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize facebook");
                        FacebookManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize strings");
                        StringsManager.initialize(context);
                        return null;});

                    // Batch 1 holds 16 tasks: two headInit calls and 14 manager initializers,
                    // spread across the three pool threads.
                    try {
                        executor.invokeAll(callables);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Profiler.getInstance().end("initializer:first:batch1");
                    Profiler.getInstance().start("initializer:first:batch2");
                    callables.clear();



                    // Batch 2 starts only after every batch 1 task has returned.
                    callables.add(()-> {
                        Log.d(TAG, "initialize analytics");
                        AnalyticsManager.initialize(context);
                        return null;});

                    callables.add(()-> {
                        Log.d(TAG, "initialize nielsen");
                        NielsenManager.initialize(context);
                        return null;});


                    callables.add(()-> {
                        Log.d(TAG, "initialize chat");
                        ChatManager.initialize(context);
                        return null;});


                    try {
                        executor.invokeAll(callables);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Profiler.getInstance().end("initializer:first:batch2");

                    // Cleared after all three batches, so retryInitialization goes straight to
                    // ProfileManager.
                    first =false;
                    Profiler.getInstance().end("initializer:first");
                }

                // Runs on every run, outside the first-run guard, so a retry rebuilds the profile
                // manager.
                ProfileManager.initialize(context);

                Profiler.getInstance().end("initializer:offline");
                Profiler.getInstance().start("initializer:getProfile");
                // The block runs each time the profile callback fires, so every profile emission
                // re-initializes the managers below and restarts the application and strings
                // steps.
                ProfileManager.getInstance().subscribeToProfile(profile -> {

                    Profiler.getInstance().end("initializer:getProfile");
                    Profiler.getInstance().start("initializer:profileManagers");

                    // Relies on AnalyticsManager, which was initialized in batch 2 on the first
                    // run.
                    AnalyticsManager.getInstance().setupProfile();

                    // These managers are initialized one after another on whatever thread delivers
                    // the profile, not on the pool.
                    ApplicationManager.initialize(context);
                    CTLManager.initialize(context);
                    StationManager.initialize(context);
                    StationScheduleManager.initialize(context);
                    AdsManager.initialize(context);
                    MGIDManager.initialize(context);

                    NotificationManager.initialize(context);
                    // Must follow NotificationManager.initialize, because getInstance returns the
                    // manager created there.
                    NotificationManager.getInstance().initUpdateTokenService();

                    PollManager.initialize(context);
                    DownloadManager.initialize(context);
                    // The PressManager constructor subscribes to AppStateManager, which
                    // setupManagers initialized before starting this thread.
                    PressManager.initialize(context);

                    SmartNewsManager.initialize(context);
                    RecordingsManager.initialize(context);
                    RealmStationManager.initialize(context);
                    context.startService(new Intent(context, ExoPlayerService.class));

                    Profiler.getInstance().end("initializer:profileManagers");
                    Profiler.getInstance().start("initializer:getApplication");

                    ApplicationManager.getInstance().subscribeToApplication(application -> {

                        Profiler.getInstance().end("initializer:getApplication");
                        Profiler.getInstance().start("initializer:getLanguage");
                        // Loads strings for the application name from resources and the current
                        // language; only this success path marks startup as done.
                        StringsManager.getInstance().getStrings(context.getString(R.string.cfg_application_name), LocalizationManager.getInstance().getLanguage(), () -> {

                            Profiler.getInstance().end("initializer:getLanguage");

                            Log.d(TAG, "got strings");
                            Log.d(TAG, "finish initialization");
                            // The flag is set before emitting, so a subscriber that calls
                            // isInitialized inside its callback already sees true.
                            initialized = true;
                            Profiler.getInstance().end("initializer:setupmanager");
                            initializeSubject.onNext(initialized);

                        }, throwable -> {

                            Log.w(TAG, "initialization failed on loading strings", throwable);

                            // A failure is sent as a false value rather than as an error, so
                            // subscribers stay subscribed and can receive true after
                            // retryInitialization.
                            initialized = false;
                            Profiler.getInstance().end("initializer:setupmanager");
                            initializeSubject.onNext(initialized);

                        });

                    }, throwable -> {

                        Log.w(TAG, "initialization failed on loading application", throwable);

                        initialized = false;
                        Profiler.getInstance().end("initializer:setupmanager");
                        initializeSubject.onNext(initialized);

                    });

                }, throwable -> {

                    Log.w(TAG, "initialization failed on loading profile", throwable);

                    initialized = false;
                    Profiler.getInstance().end("initializer:setupmanager");
                    initializeSubject.onNext(initialized);

                }, () -> {

                    // Completion only logs; it emits nothing and does not end the setupmanager
                    // span.
                    Log.d(TAG, "initialization complete");

                });

            }
        };

        offlineInit.start();

    }

    /**
     * Reruns setupManagers on this instance, re-initializing Firebase and AppStateManager and
     * starting a new thread. The batches are skipped once first is false, and the result arrives
     * on the same subject.
     */
    public void retryInitialization() {
        Log.d(TAG,"retryInitialization");
        setupManagers();
    }


    /**
     * onInitialize receives every true or false result. An error on the observable is also mapped
     * to false, and the caller owns the returned Subscription and must unsubscribe it.
     */
    public Subscription subscribe(Action1<Boolean> onInitialize) {

        return initializeObservable.subscribe(onInitialize, throwable -> {
            Log.d(TAG,"failed to init");
            throwable.printStackTrace();
            onInitialize.call(false);
        });

    }

    public Observable<Boolean> getInitializeObservable() {
        return initializeObservable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears ProfileManager, ChannelsManager and part of the profile-stage managers. Batch
     * managers and CTL, MGID, Poll and RealmStation are left in place.
     */
    public void cleanInternal(){
        ProfileManager.clean();
        ApplicationManager.clean();
        StationManager.clean();
        StationScheduleManager.clean();
        AdsManager.clean();
        NotificationManager.clean();
        DownloadManager.clean();
        RecordingsManager.clean();
        ChannelsManager.clean();
        PressManager.clean();
        SmartNewsManager.clean();
    }

    /**
     * Does nothing before initialize. The instance is kept, so retryInitialization can be called
     * after a clean.
     */
    public static void clean(){
        if(instance != null) {
            instance.cleanInternal();
            instance.initialized = false;
        }
    }
}
