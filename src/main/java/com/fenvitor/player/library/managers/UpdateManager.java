package com.fenvitor.player.library.managers;

import android.app.Activity;
import android.util.Log;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;

/**
 * Refreshes, once per process, the data the first screen was built from. The first requests of a
 * process are answered from the HTTP cache when possible (ANRetrofit); this asks the backend again
 * for the application, the station's layout and its channels, so the managers and the cache hold
 * the current data. The screen already shown is not rebuilt.
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    private static UpdateManager instance;

    private final String stationId;

    private UpdateManager(String stationId) {
        this.stationId = stationId;
    }

    public static UpdateManager initialize(String stationId) {
        instance = new UpdateManager(stationId);
        return instance;
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Starts the refresh requests; does nothing when the activity is already finishing.
     */
    public void updateData(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.d(TAG, "updateData " + stationId);
        ApplicationManager.getInstance().updateObservable(true);
        ApplicationManager.getInstance().subscribeToApplication(
                application -> Log.d(TAG, "application updated"),
                e -> Log.e(TAG, "could not update the application", e));
        if (stationId != null) {
            StationManager.getInstance().getNewLayout(stationId).subscribe(
                    layout -> Log.d(TAG, "layout updated for " + stationId),
                    e -> Log.e(TAG, "could not update the layout of " + stationId, e));
            ChannelsManager.getInstance().updateChannels(stationId);
        }
    }
}
