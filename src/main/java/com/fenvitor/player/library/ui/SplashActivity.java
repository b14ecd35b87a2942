/*
 * Launcher screen that shows a loading layout while BaseActivity waits for initialization, then
 * opens SingleScreenActivity. Once initialized, checkForUpdate either shows NewVersionDialog,
 * whose dismissal calls startPlayer, or calls startPlayer directly. If initialization fails, a
 * fallback component replaces the content. startPlayer picks a station id from stored state,
 * defaults and any deep link, passes it and the deep link ids as extras, and finishes the splash.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This should be the launcher activity for when the app is started and when the app is ready
 * leads to the @SingleScreenActivity
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set once by the failure path so repeated failure reports do not rebuild the view.
     */
    private View failView;
    private String stationId = null;
    /**
     * These three are set only from a deep link; otherwise they go to SingleScreenActivity as null
     * extras.
     */
    private String streamId = null;
    private String newsSourceId = null;
    private String articleId = null;
    private JSONObject branchParams = null;

    @Override
    public void onCreate() {
        // mark the app as visible
        AppStateManager.getInstance().setAppVisible(true);

        // With no Initializer yet this is a cold start, so load timing begins; otherwise loading
        // has already happened and the timing is closed at once.
        if (Initializer.getInstance() == null) {
            Profiler.getInstance().start("application:load");
        } else {
            Profiler.getInstance().end("application:load");
        }

        // Runs before BaseActivity's initialization check, so the loading layout is on screen
        // before initialize() can start the player synchronously.
        super.onCreate();
        setLoadingLayout();
    }

    @Override
    protected void initialize() {
        // Releases the init subscription before going on to the update check.
        super.initialize();
        checkReferrer();
    }

    @Override
    protected void initializationFailed() {
        super.initializationFailed();

        // Only the first failure report builds the fallback view.
        if (failView != null) {
            return;
        }

        // The view is built on the main thread whatever thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fallback component chosen by name, created with no params.
                UIComponent newUI = UIComponentFactory.getUIComponent("call_to_listen_view", null, null, SplashActivity.this, null, getSupportFragmentManager());
                failView = newUI.getView();
                setContentView(failView);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // A new launch intent skips the checks and goes straight on to the player, which reads it.
        setIntent(intent);
        // startPlayer reads getIntent(), so the new intent is stored first.
        startPlayer();
    }

    private void setLoadingLayout() {
        setContentView(R.layout.an_splash);

        // tint the loading progress with the configured color
        ProgressBar indeterminate = (ProgressBar) findViewById(R.id.loading_progress);
        // MULTIPLY tints the indeterminate spinner with the configured loading color.
        indeterminate.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.an_splashing_loading_color),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.logo).setVisibility(getResources().getBoolean(R.bool.cfg_show_app_logo) ? View.VISIBLE : View.GONE);
    }

    public void checkForUpdate() {

        // Versions are compared only when the configuration marks the build as being on the store.
        boolean isOnStore = getResources().getBoolean(R.bool.cfg_is_on_store);
        if (isOnStore) {
            // These defaults make any failure skip the dialog. Example: a latest version that
            // isn't numeric makes parseInt throw, serverVersion stays 0, and 0 is not greater than
            // the device's version code.
            int deviceVersion = Integer.MAX_VALUE;
            int serverVersion = 0;

            // get the version
            try {
                deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                serverVersion = Integer.parseInt(ApplicationManager.getInstance().getApplication().getLatestVersion());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "deviceVersion=" + deviceVersion + " serverVersion=" + serverVersion);

            // Example: device version code 41 and server version 42 shows the dialog, and its
            // dismissal starts the player.
            if (deviceVersion < serverVersion) {
                // show the user a request to download the new version
                NewVersionDialog newVersionDialog = new NewVersionDialog();

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(newVersionDialog, "dialog");
                // Allowing state loss keeps the commit from throwing if the activity state has
                // already been saved.
                ft.commitAllowingStateLoss();

                // player will continue when one of the dialog result is selected
                // when user selects "No" then the method dismiss is called and we continue with app
            } else {
                startPlayer();
            }
        } else {
            startPlayer();
        }
    }

    private void checkReferrer() {
        checkForUpdate();
    }


    public void startPlayer() {
        // the update dialog, dismissed as a finishing splash goes, would start the player twice
        if (isFinishing()) {
            return;
        }
        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.splash);
        Intent intent = new Intent(this, SingleScreenActivity.class);

        String action = getIntent().getAction();
        Uri uri = getIntent().getData();
        Log.d(TAG, action + "  " + (uri != null ? uri.toString() : ""));

        // try to get the last opened station
        if(branchParams != null) {
            stationId = branchParams.optString("station_id", null);
        }
        // Station id precedence: branch parameter, then the last opened station if still listed,
        // then the application default, then the first station in the list.
        if (TextUtils.isEmpty(stationId)) {
            stationId = getLastOpenedStationId();
        }

        // if that fails, try to get the default station
        if (TextUtils.isEmpty(stationId) && isApplicationLoaded()) {
            stationId = ApplicationManager.getInstance().getDefaultStationId();
            if (TextUtils.isEmpty(stationId)) {
                List<Station> stations = getStations();
                // The first station is used only when the list is non-empty and its first entry is
                // non-null.
                if (stations.size() > 0 && stations.get(0) != null) {
                    stationId = stations.get(0).getId();
                }
            }
        }

        // Deep link parameters are read only for ACTION_VIEW intents that carry a data URI.
        if (action != null && action.equals(Intent.ACTION_VIEW) && uri != null) {

            String path = uri.getLastPathSegment();

            // parse deep link; a link without a station keeps the one worked out above
            if (uri.getQueryParameter("stationId") != null) {
                stationId = uri.getQueryParameter("stationId");
            }
            // These overwrite the fields, so a parameter missing from the link leaves its field
            // null.
            streamId = uri.getQueryParameter("streamId");
            newsSourceId = uri.getQueryParameter("sourceId");
            articleId = uri.getQueryParameter("articleId");

            // With both a news source and an article, the station whose news source matches wins;
            // the loop does not break, so the last match is kept.
            if(newsSourceId != null && articleId != null) {
                List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();
                for(Station st : stations) {
                    if(st.getNewsSource() != null && st.getNewsSource().equals(newsSourceId)) {
                        stationId = st.getId();
                    }
                }
            }

            // The resolved station and stream id are reported to analytics for the deep link.
            Station st = StationManager.getInstance().getStation(stationId);
            AnalyticsManager.getInstance().trackDeepLinkAction(st, streamId);

            Log.d(TAG, "DeepLink: appId=" + path + " stationId=" + stationId + " streamId=" + streamId + "newsSourceId=" + newsSourceId + " articleId=" + articleId);
        }

        // pass infos to the player starter activity
        intent.putExtra(SingleScreenActivity.KEY_STREAM_ID, streamId);
        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);

        intent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, newsSourceId);
        intent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, articleId);

        // The activity starts with custom animation resources of 0, i.e. no transition, and
        // finish() then removes the splash from the back stack.
        Log.d(TAG, "load first station");

        // start player activity
        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), 0, 0).toBundle());

        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String getLastOpenedStationId() {
        boolean valid = false;
        // The stored id counts only if a station in the current list still has it; otherwise null
        // is returned so the default-station fallbacks apply.
        String stationId = ApplicationManager.getLastStationId();
        if (stationId != null) {
            // check if the station id is present in the station list
            List<Station> stations = getStations();
            for (Station station : stations) {
                if (station.getId().equals(stationId)) {
                    valid = true;
                }
            }
        }

        return valid ? stationId : null;
    }

    private boolean isApplicationLoaded() {
        return ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null;
    }

    private List<Station> getStations() {
        // Never returns null: an empty list stands in when the manager or its stations are
        // missing, so callers can take size() directly.
        return ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplicationStations() != null ? ApplicationManager.getInstance().getApplicationStations() : new ArrayList<>();
    }

}
