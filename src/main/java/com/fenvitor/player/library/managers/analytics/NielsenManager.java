package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Nielsen AppSdk wrapper for AudioNow SDK
 */
public class NielsenManager implements IAppNotifier {
    private static final String TAG = NielsenManager.class.getSimpleName();
    /**
     * Period of the playhead timer; at 2000 ms the SDK receives a new playhead position every two
     * seconds while a live stream plays.
     */
    private static final long PLAY_AHEAD_INTERVAL = 2000; // 2 sec
    /**
     * Set only by initialize(); each call replaces the instance and builds a new handler thread
     * and a new entry-event subscription.
     */
    private static NielsenManager instance;
    private String appId;
    private String appName;
    private String sfsCode;
    private String assetId;
    private String providerName;
    private String versionName;
    private int versionCode;
    private AppSdk mAppSdk;
    private Context context;
    private Handler progressHandler;


    /**
     * Get the NielsenManager singleton
     *
     * @return NielsenManager instance or null if it was not initialized
     */
    public static NielsenManager getInstance() {
        return instance;
    }


    /**
     * Initialize the NielsenManager
     *
     * @param context Context
     */
    public static void initialize(Context context) {
        // Reads all config from resources and subscribes to player events, so PlayerManager must
        // already be initialized when this runs.
        instance = new NielsenManager(context);
    }


    /**
     * Prevent outside instantiation
     */
    private NielsenManager(Context context) {
        this.context = context;
        // read config from resources
        appId = context.getString(R.string.an_cfg_nielsen_appid);
        appName = context.getString(R.string.an_cfg_nielsen_appname);
        sfsCode = context.getString(R.string.an_cfg_nielsen_sfcode);
        assetId = context.getString(R.string.an_cfg_nielsen_asset);
        providerName = context.getString(R.string.an_cfg_nielsen_provider);

        // get app version info
        try {
            // If the lookup fails, versionName stays null and versionCode stays 0, so the config
            // string becomes "null(0)".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // play ahead timer
        HandlerThread handlerThread = new HandlerThread("progressThread");
        handlerThread.start();
        // Runs on its own thread so the periodic playhead updates never block the main looper.
        progressHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "progressHandler");
                // The playhead is wall-clock seconds since the epoch, not an offset into the
                // stream; for example 1700000000123 ms gives 1700000000.
                mAppSdk.setPlayheadPosition((long)(System.currentTimeMillis() / 1000));
                // Re-posts itself, so the timer runs until removeMessages(0) is called in
                // stopMeasuring or endMeasuring.
                sendEmptyMessageDelayed(0, PLAY_AHEAD_INTERVAL);
            }
        };

        // Initialize sdk
        initSDK();

        // subscribe on play events
        PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                // Only live entries with a known id are measured; other entries produce no SDK
                // calls.
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null && entryEvent.getEntry().getLive()) {
                    Log.d(TAG, "entryEvent " + entryEvent.getState().name());
                    if (entryEvent.getState() == EntryEvent.State.STARTED) {
                        // get station name from the playing station id
                        startMeasuring(StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId()).getName());
                    } else if (entryEvent.getState() == EntryEvent.State.PAUSED) {
                        stopMeasuring();
                    } else if (entryEvent.getState() == EntryEvent.State.END) {
                        endMeasuring();
                    }
                }
            }
        });
    }

    /**
     * Validate AppSdk instance and init it if needed
     */
    private void initSDK() {
        // Builds the SDK lazily and rebuilds it whenever it has become invalid; an empty appId
        // turns the whole integration off.
        if ((mAppSdk == null || !mAppSdk.isValid()) && !appId.isEmpty()) {
            Log.d(TAG, "initSDK start");
            JSONObject json = null;

            // Now create the config JSON
            try {
                json = new JSONObject()
                    .put("appid", appId)
                    .put("appname", appName)
                    .put("appversion", versionName + "(" + versionCode + ")")
                    .put("sfcode", sfsCode)
                    .put("nol_devdebug", "DEBUG");
                // print configuration to log
                Log.i(TAG, "SDK will be initialized with config:\n" + json.toString(2));

            } catch (Exception e) {
                Log.e(TAG, "Couldn't prepare JSONObject for config", e);
            }

            // If building the JSON failed, json is still null here and the SDK gets a null config.
            mAppSdk = new AppSdk(context, json, this);

            if (!mAppSdk.isValid()) {
                // An invalid instance is dropped, so the next public call tries to initialize
                // again.
                mAppSdk = null;
            } else { // check status
                Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());
            }

            Log.d(TAG, "initSDK done");
        }
    }

    @Override
    public void onAppSdkEvent(long time, int event_code, String description) {
        Log.d(TAG, "onAppSdkEvent " + time + " " + event_code + " " + description);
    }

    /**
     * Prepare and start measuring a channel with the Nielsen SDK
     *
     * @param channelName name of the channel to set (use the Nielsen mapping)
     */
    public void startMeasuring(String channelName) {
        Log.d(TAG, "startMeasuring " + channelName);

        initSDK();

        // Every public entry point repeats this guard because initSDK may leave mAppSdk null.
        if (mAppSdk == null) {
            // not initialized, just don't proceed futher
            return;
        }

        try {
            // first metadata
            JSONObject metadata = new JSONObject()
                .put("dataSrc", "cms") // data source for the metadata
                .put("type", "radio")
                .put("stationType", "2") // live station
                .put("assetid", assetId) // radio station identifier
                .put("provider", providerName); // provider name

            // then start tracking the stream event
            mAppSdk.loadMetadata(metadata);
            JSONObject stream = new JSONObject()
                .put("channelName", channelName);
            mAppSdk.play(stream);

            // start "playhead" updates
            progressHandler.sendEmptyMessageDelayed(0, PLAY_AHEAD_INTERVAL);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't start measuring", e);
        }
    }

    /**
     * Just stop measuring, not ending the stream event
     */
    public void stopMeasuring() {
        Log.d(TAG, "stopMeasuring");

        initSDK();

        if (mAppSdk == null) {
            // not initialized, just don't proceed futher
            return;
        }

        // stop playhead updates
        progressHandler.removeMessages(0);

        mAppSdk.stop();
    }

    /**
     * Stop measuring and end the stream event
     */
    public void endMeasuring() {
        Log.d(TAG, "endMeasuring");

        initSDK();

        if (mAppSdk == null) {
            // not initialized, just don't proceed futher
            return;
        }

        // stop playhead updates
        progressHandler.removeMessages(0);

        mAppSdk.end();
    }

    /**
     * Get the user opt out URL string or null if instance is not valid
     *
     * @return String opt-out URL or null
     */
    public String getOptOutUrl() {
        initSDK();
        // Returns null when the SDK could not be initialized, so callers must handle a missing
        // URL.
        return mAppSdk == null ? null : mAppSdk.userOptOutURLString();
    }

    /**
     * Perform bail out to disable SDK
     *
     * @param extraData extra data string to pass to Nielsen SDK
     */
    public void bailOut(String extraData) {
        Log.d(TAG, "bailOut " + extraData);

        initSDK();

        if (mAppSdk == null) {
            // not initialized, just don't proceed futher
            return;
        }

        // call the userOptOut() API
        mAppSdk.userOptOut(extraData);
        Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());
    }

    /**
     * Check if the integration is properly setup and get the manager active
     *
     * @return boolean
     */
    public boolean isActive() {
        // Depends only on configuration, not on whether the SDK actually initialized.
        return !appId.isEmpty();
    }
}
