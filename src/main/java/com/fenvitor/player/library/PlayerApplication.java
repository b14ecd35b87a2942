package com.fenvitor.player.library;

import android.app.Application;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.RetrofitUtils;

/**
 * The application: sets up, once per process, what every screen relies on before the
 * Initializer runs (app state, HTTP prerequisites, the foreground tracker, the Realm store).
 */
public class PlayerApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * Runs the start duties on the first call; later calls do nothing.
     */
    public static synchronized void init(Application application) {
        if (instance != null) {
            return;
        }
        instance = application;
        AppStateManager.init(application);
        RetrofitUtils.initialize(application);
        application.registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        RealmManager.getInstance().setContext(application);
    }

    public static Application getInstance() {
        return instance;
    }
}
