/*
 * Loads this app's configuration from the player API and serves it to the rest of the library,
 * with fallback values while nothing has loaded yet. initialize() builds the single instance,
 * which creates the API client and reads the app name and last station id. It then builds an
 * observable that fetches the Application by name and carrier. Each fetched result is cached in
 * `application` and pushed to the localization, station and analytics managers. Most getters read
 * that cached object and return null, false, 0 or a default color until a fetch has succeeded. The
 * last chosen station id is kept in default shared preferences and in a static field.
 */
package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.api.ApplicationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApplicationManager {

    public static final String KEY_AUTOPLAY = "key_autoplay";
    /**
     * Preference key for the station id; the constructor reads it and setLastStationId writes it.
     */
    private static final String KEY_LAST_STATION = "last_station_id";

    private static final String TAG = ApplicationManager.class.getSimpleName();
    private static ApplicationManager instance;

    private ANRetrofit<ApplicationsApi> anRetrofit;
    private Observable<Application> observable;

    private SharedPreferences sharedPreferences;
    private String applicationName;
    /**
     * Static so getLastStationId works without an instance; each initialize overwrites it with the
     * stored preference, or null if none is stored.
     */
    private static String lastStationId;
    private Application application;
    private Context context;

    /**
     * Fallback for the header and favorite colors; the background color falls back to white
     * instead.
     */
    private static final String DEFAULT_COLOR = "#ff0000";

    /**
     * applicationName must be set before updateObservable, since the request uses it.
     * ProfileManager must already return an instance, because its carrier is read right away.
     */
    private ApplicationManager(Context context) {
        this.context = context;
        anRetrofit = new ANRetrofit.Builder().baseUrl(context.getString(R.string.an_player_api)).setService(ApplicationsApi.class).build();
        applicationName = context.getString(R.string.cfg_application_name);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        lastStationId = sharedPreferences.getString(KEY_LAST_STATION, null);
        updateObservable(true);
    }

    public String getApplicationName(){
        return this.applicationName;
    }

    /**
     * Replaces the observable field, so subscribers of the old one keep the old stream. The
     * carrier is read when this method runs, not when someone subscribes. Because of
     * replay(1).autoConnect(), no request is sent until the first subscriber arrives. Later
     * subscribers get the cached result, or the cached error, without a new request.
     */
    public void updateObservable(boolean refill){
        observable = anRetrofit.getService().getApplication(applicationName, ProfileManager.getInstance().getCarrier()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                doOnNext(application -> {
                    // doOnNext sits before replay, so these updates to other managers run once per
                    // server response, not once per subscriber.
                    Profiler.getInstance().start("application:onnext");
                    this.application = application;

                    LocalizationManager.getInstance().setLocalizations(application.getLocalizations());
                    StationManager.getInstance().setApplicationStations(application.getStations());
                    AnalyticsManager.getInstance().setGoogleAnalyticsId(application.getAnalytics());

                    Profiler.getInstance().end("application:onnext");
                }).
                doOnError(e -> Log.e(TAG, "Could not retrieve application", e)).
                replay(1).autoConnect();
    }

    /**
     * Replaces any earlier instance without cleaning it; getInstance returns null until this has
     * run.
     */
    public static void initialize(Context context) {
        instance = new ApplicationManager(context);
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    public boolean isPixalateEnabled() {
        return application != null && application.getPixalateEnabled();
    }

    /**
     * An empty or missing server value skips parsing. If parsing yields null, DEFAULT_COLOR is
     * parsed instead, so the result is never null.
     */
    public int appMenuHeaderColor() {
        Integer color = null;
        if (application != null && application.getAppMenu() != null && !TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderColor())) {
            color = Util.parseColor(application.getAppMenu().getAppmenuHeaderColor());
        }
        if (color == null) {
            color = Util.parseColor(DEFAULT_COLOR);
        }
        return color;
    }

    public int appMenuBackgroundColor() {
        Integer color = null;
        if (application != null && application.getAppMenu() != null && !TextUtils.isEmpty(application.getAppMenu().getAppmenuBackgroundColor())) {
            color = Util.parseColor(application.getAppMenu().getAppmenuBackgroundColor());
        }
        if (color == null) {
            color = Color.WHITE;
        }
        return color;
    }

    public int getAppLogLevel() {
        // Reads the ad log level from the config; the result is 0 before the config loads.
        return application != null ? application.getAdLogLevel() : 0;
    }

    public String appMenuHeaderTargetUrl() {
        if (application != null && application.getAppMenu() != null && !TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderTargetUrl())) {
            return application.getAppMenu().getAppmenuHeaderTargetUrl();
        }
        return null;
    }

    public String appMenuHeaderImageUrl() {
        if (application != null && application.getAppMenu() != null && !TextUtils.isEmpty(application.getAppMenu().getAppmenuHeaderImageUrl())) {
            return application.getAppMenu().getAppmenuHeaderImageUrl();
        }
        return null;
    }

    public int appMenuFavColor() {
        Integer color = null;
        if (application != null && application.getAppMenu() != null && !TextUtils.isEmpty(application.getAppMenu().getAppmenuFavoriteColor())) {
            color = Util.parseColor(application.getAppMenu().getAppmenuFavoriteColor());
        }
        if (color == null) {
            color = Util.parseColor(DEFAULT_COLOR);
        }
        return color;
    }

    /**
     * The first subscription starts the fetch. The handlers run on the main thread.
     */
    public Subscription subscribeToApplication(Action1<Application> onNext, Action1<Throwable> onError) {
        return observable.subscribe(onNext, onError);
    }

    public Observable<Application> getApplicationObservable() {
        return observable;
    }

    public Application getApplication() {
        return application;
    }

    public String getDefaultStationId() {
        return application != null ? application.getDefaultStationId() : null;
    }

    public String getYoutubeApiKey() {
        return application != null ? application.getYoutubeApiKey() : null;
    }

    public List<Station> getApplicationStations() {
        // Returns an empty list instead of null when nothing is loaded or the config has no
        // stations.
        return application != null && application.getStations() != null ? application.getStations() : new ArrayList<>();
    }

    public String getAerServAppId() {
        return application != null ? application.getAerservAppId() : null;
    }
    public String getAdmobAppId() {
        return application != null ? application.getAdmobAppId() : null;
    }

    public boolean isDirectory() {
        return application != null && application.getStationSelector() == Application.StationSelectorEnum.DIRECTORY;
    }

    public String getAppId() {
        // Returns the same value as getApplicationName.
        return applicationName;
    }

    /**
     * Drops the client, observable and cached config, so the getters go back to their not-loaded
     * defaults.
     */
    public void cleanInternal() {
        anRetrofit = null;
        observable = null;
        application = null;
        applicationName = null;
    }

    /**
     * After this, getInstance returns null until initialize runs again.
     */
    public static void clean() {
        if (instance != null)
            instance.cleanInternal();
        instance = null;
    }

    public boolean isSmsAuthEnabled() {
        return application != null && application.getSmsAuth() != null;
    }

    public boolean countAppStartsExcedeed(int number) {
        // Example: with displayAfter 3, the result is false for number 2 and true for 3. It is
        // always false without SMS auth config.
        return application != null && application.getSmsAuth() != null && number >= application.getSmsAuth().getDisplayAfter();
    }

    public boolean countSkipExcedeed(int number) {
        // With no SMS auth config the skippable count is 0, so any number of 0 or more counts as
        // exceeded.
        return number >= getSmsSkippableCount();
    }

    public int getSmsSkippableCount(){
        if(application!=null&&application.getSmsAuth()!=null){
            return application.getSmsAuth().getSkippableCount();
        }
        return 0;
    }

    public boolean isHardStop() {
        return application != null && application.getSmsAuth().getHardStop();
    }

    public Station getStation(String id) {
        if (application != null && application.getStations() != null) {
            // A station with a null id throws NullPointerException.
            for (Station station : application.getStations()) {
                if (station.getId().equals(id)) {
                    return station;
                }
            }
        }
        return null;
    }

    public Station getLastStation() {
        return getStation(lastStationId);
    }

    public String getLastStationLogo() {
        Station s = getLastStation();
        if (s != null && s.getImages() != null && !TextUtils.isEmpty(s.getImages().getLogo())) {
            return s.getImages().getLogo();
        }
        return null;
    }

    public void setLastStationId(String lastStationId) {
        // Three steps run in order. The id is set in memory, the preference is saved
        // asynchronously with apply(), and news notifications are registered only if the station
        // is found in the loaded config and has a news source. The notification status is reloaded
        // in every case.
        ApplicationManager.lastStationId = lastStationId;
        sharedPreferences.edit().putString(KEY_LAST_STATION, ApplicationManager.lastStationId).apply();
        if(getStation(ApplicationManager.lastStationId) != null
                && getStation(ApplicationManager.lastStationId).getNewsSource() != null) {
            NotificationManager.getInstance().registerForNewsNotifications(getStation(ApplicationManager.lastStationId).getNewsSource());
        }
        NotificationManager.getInstance().loadNotificationStatus();
    }

    public static String getLastStationId()
    {
        return lastStationId;
    }

    public boolean getAutoPlay(){
        // The value stored in preferences wins; the server autoplay setting is only the default.
        // Before the application has loaded the default is false.
        return sharedPreferences.getBoolean(KEY_AUTOPLAY, application != null && application.getAutoplay());
    }

    public String getMediaChannelId() {
        return context.getString(R.string.cfg_push_channel_media);
    }

    public Observable<List<ApplicationRestriction>> getRestrictions() {
        // Has no schedulers, so the caller chooses threads. The request runs when the caller
        // subscribes.
        return anRetrofit.getService().getRestrictions(applicationName);
    }

    public boolean isGdprCountry(){
        return application != null && application.getGdprCountry();
    }

    /**
     * Boxed so that null can mean "not loaded", which is not the same as false.
     */
    public Boolean isGdprUserConsent() {
        return application == null ? null : application.getGdprUserConsent();
    }

    public void sendGdprUserConsent(boolean consent){
        // The local consent changes only after the server accepts it. The success callback runs on
        // an io thread, because no observeOn is set.
        anRetrofit.getService().setGdprUserConsent(applicationName, consent)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        booleanResult -> {
                            ApplicationManager.getInstance().setGdprUserConsent(consent);
                            Log.d(TAG, "gdpr user content successfully sent");
                        },
                        error -> Log.e(TAG, "failed to send gdpr user content" + error.getMessage())
                );
    }

    public void sendGdprUserConsentString(String consent){
        // Unlike sendGdprUserConsent, this leaves the cached application unchanged on success.
        anRetrofit.getService().setGdprUserConsentString(applicationName, consent)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        booleanResult -> Log.d(TAG, "gdpr user content string successfully sent"),
                        error -> Log.e(TAG, "failed to send gdpr user content string")
                );
    }

    public void setGdprUserConsent(boolean consent){
        if(application != null){
            application.setGdprUserConsent(consent);
        }
    }

    public String getAppRateUrl(){
        return application != null ? application.getRateAppUrl() : null;
    }

}
