/*
 * Runs all ads for the app. It downloads and caches each station's ad configuration, starts the ad
 * SDKs that configuration needs, shows banners in containers the UI registers, and plays triggered
 * interstitial, rewarded and VAST video ads when playback, navigation or pause events fire.
 * initialize must run before getInstance. getStationConfig must have cached a station's config
 * before setupStationConfigs can build its triggers and views. Triggered ads sit in per-trigger
 * priority lists whose entries carry a status, and built ad views sit in loadedAdsMap keyed by
 * config id. Display is gated by a free period after install and a minimum gap since the last ad,
 * both kept in SharedPreferences.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingEvent;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServRewardedConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPAdConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPNativeConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MGIDBannerConfig;
import com.fenvitor.playerlibrary.model.MGIDInterstitialConfig;
import com.fenvitor.playerlibrary.model.MGIDNativeConfig;
import com.fenvitor.playerlibrary.model.MGIDRewardedConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Singleton whose state is shared between player callbacks, Rx subscriptions observed on the main
 * thread, and tasks posted to Handlers. Only some banner walkers and triggerRewardedAd are
 * synchronized; the trigger lists and loadedAdsMap are used without locking.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    /**
     * Keys in the private preferences file named after TAG. The install time is written once, on
     * the first construction that finds no stored value.
     */
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String KEY_LAST_PREROLL_TIME = "last_preroll_time";
    private static final String KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG = "dont_show_audio_perm_dialog";
    /**
     * Activity class names that isLabelInterstitialDisplayed compares against, to tell whether an
     * interstitial from one of these SDKs is on screen.
     */
    private static final String ADMOB_INTERSTITIAL = "com.google.android.gms.ads.AdActivity";
    private static final String AERSERV_INTERSTITIAL = "com.inmobi.ads.rendering.InMobiAdActivity";
    /**
     * 10 * 60 * 1000 = 600,000 ms. This is the minimum gap between two interstitials, or two
     * pre-rolls, when the chosen config gives no rate of its own.
     */
    private static final long DEFAULT_AD_RATE = 10 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. No interstitial or pre-roll is shown during the first
     * day after install unless a config sets its own free time.
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 24 * 60 * 60 * 1000;
    /**
     * Thresholds compared with adLogLevel. An event is tracked when adLogLevel is at least the
     * threshold of its category, so level 3 tracks every category below and level 0 tracks none.
     */
    private static final int INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL = 2; // rewards, video results, views and dismissals
    private static final int INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL = 1; // ad clicked, impressions
    private static final int INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL = 3; // ad loaded and ad failed

    private Context context;
    /**
     * Epoch millis of the first construction on this device, read back from preferences. The free
     * period is measured from this value.
     */
    private long installTime;
    /**
     * Starts at 0 when nothing is stored, so now minus this value is larger than any rate and the
     * first interstitial is not held back by the gap check.
     */
    private long lastInterstitialTime;
    private long lastPreRollTime;
    /**
     * Scheduled time of the most recent banner resume. It can lie in the future, and resumeBanner
     * uses it to space resumes seven seconds apart.
     */
    private long lastResumeTimeStamp;
    /**
     * Fallbacks used when a triggered config has no rate or free time. applyStationConfig puts
     * both back to their defaults for each station.
     */
    private long interstitialAdRate = DEFAULT_AD_RATE;
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Pre-roll fallbacks. In this class only their initial defaults are assigned.
     */
    private long preRollAdRate = DEFAULT_AD_RATE;
    private long noPreRollTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Set when a triggered ad fails to load. While it is non-zero, findEligibleTrigger measures
     * the time since then and clears every FAILED status once the configured reset period has
     * passed.
     */
    private long lastTriggerAdFailedTimeMillis;

    /**
     * Player for media ads. It is stopped on every player entry event that carries an entry id.
     */
    private MediaAdsPlayer mediaAdsPlayer;

    /**
     * A new loader is created for every VAST request. The listeners from the previous request are
     * removed from the old loader first.
     */
    private AdsLoader mAdsLoader;

    private SharedPreferences sharedPreferences;
    private BannerAdConfig bannerAdConfig;
    /**
     * Keyed by station id and filled by getStationConfig. In this class, entries are only added or
     * replaced.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = new HashMap<String, StationAdConfig>();
    /**
     * adResumeHandler holds delayed banner resumes, handler holds delayed triggered ads, and
     * interstitialHandler drives the repeating advertisement toast. Each one is cleared on its
     * own.
     */
    private Handler adResumeHandler;
    private Handler handler;
    private Handler interstitialHandler;
    /**
     * Comes from the application config. It stays 0 until that config arrives, so no ad event is
     * tracked before then.
     */
    private int adLogLevel;
    private Toast toastAdMsg;
    /**
     * Written by cancelToastMsg and showToastMsg. The toast loop reads it on each tick to decide
     * whether to stop.
     */
    private boolean adDissmissed = false;
    /**
     * IMA ads manager of the VAST ad that is loaded now. It is paused and resumed with app
     * visibility and destroyed on a stream change or when the ad finishes.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    private boolean streamTriggersProcessed;
    /**
     * Config of the station last passed to setupStationConfigs. It is null when that station had
     * nothing cached, and several methods check it before use.
     */
    private StationAdConfig stationAdConfig;
    /**
     * Weak, so the manager does not keep the activity alive. Builders receive activityRef.get(),
     * which is null once the activity is collected.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private AdsListener adsListener = null;
    /**
     * Containers waiting for the station's default banner. When a new default banner config is
     * mapped, it is displayed into each container that is still alive.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<WeakReference<ViewGroup>>();
    /**
     * Weak references to every banner ad object. The list is handed to the banner builder and
     * walked by the pause, resume, remove and reset methods.
     */
    private List<WeakReference<Object>> allBanners = new ArrayList<WeakReference<Object>>();
    /**
     * Ad units loaded with isMainBanner set. The list is added to without a duplicate check, so a
     * unit loaded twice appears twice.
     */
    private List<String> mainBannersAdUnitIds = new ArrayList<String>();
    /**
     * Banners whose ad unit is in this list are resumed by resumeBanners no matter where the call
     * comes from.
     */
    private List<String> mainBottomBanners = new ArrayList<>();
    /**
     * Built ad view per config id. It is cleared when a station is set up, so views are rebuilt
     * for each station.
     */
    private Map<String, AdvertisingView> loadedAdsMap = new HashMap<String, AdvertisingView>();
    /**
     * For each trigger, an ordered list of candidate ads. findEligibleTrigger walks it from the
     * head, so position is priority: stream ads first, then channel ads, then station ads.
     */
    private Map< TriggeredAdConfig.TriggersEnum, List<TriggerWrapper> > triggeredAdsStatus =
             new HashMap < TriggeredAdConfig.TriggersEnum, List<TriggerWrapper> >();
    private Subscription appStateSubscriber;
    private Station station;
    private RelativeLayout adsContainer;
    private Subscription userConsentSubscription;
    /**
     * Ad whose listener is active now. The interstitial-visibility subscription uses it to decide
     * whether to show the advertisement toast.
     */
    private AdvertisingView currentLoadedAd;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoader.AdsLoadedListener adsLoadedListener;
    /**
     * Seconds to wait before playing a PLAY-triggered interstitial. It comes from the application
     * config and stays 0 when that value is absent.
     */
    private int interstitialOnPlayDelay = 0;
    /**
     * Read from a boolean resource. It gates the repeating advertisement toast shown over
     * interstitials.
     */
    private boolean showAdvertisement = false;
    /**
     * The player listens to this stream of AdsEvents to show or hide the inline ad view and to
     * learn that the stream changed.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    private Observable<AdsEvent> adsEventObservable;
    private ANRetrofit<AdsApi> anRetrofit;
    private static AdsManager instance;

    /**
     * Builds the single instance: REST client, Handlers, the AdsEvent stream, the player entry
     * subscription, persisted timestamps, and the app-state and application-config subscriptions.
     * The given context is kept in a field for as long as the instance lives.
     */
    private AdsManager(Context context) {
        // Builder<AdsApi>: the diamond of a chained call infers Builder<Object> and did not compile.
        this.anRetrofit = new ANRetrofit.Builder<AdsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AdsApi.class)
                .build();
        // Decides whether the repeating advertisement toast may be shown over interstitials.
        this.showAdvertisement = context.getResources()
                .getBoolean(R.bool.show_advertisement_bottom_banner);
        this.handler = new Handler(context.getMainLooper());
        this.adResumeHandler = new Handler(context.getMainLooper());
        // A Handler built with no Looper binds to the calling thread's Looper, so initialize has
        // to run on a thread that has one.
        this.interstitialHandler = new Handler();
        this.context = context;
        this.mediaAdsPlayer = new MediaAdsPlayer(context);
        // The ReplaySubject keeps the last event. replay(1).autoConnect connects upstream at the
        // first subscriber and replays the latest AdsEvent to later ones, so a player screen that
        // subscribes after an ad starts still gets the last show or hide event.
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1)
                .autoConnect();

        // Events without an entry or entry id are ignored. Every other event stops media ads and
        // ends any VAST ad, and state NONE additionally tells the player UI that the stream
        // changed.
        PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                Log.d(TAG, "Received player entry event:" + entryEvent);
                mediaAdsPlayer.stop();
                if(entryEvent.getState() == EntryEvent.State.NONE) {
                    updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                }
                // A stream change destroys the running IMA ads manager, so a VAST ad does not keep
                // playing over the new entry.
                if (playingVastManager != null) {
                    playingVastManager.destroy();
                }
                // play trigger ads only if we are not in YT video mode
                if (entryEvent.getEntry().getType() != Stream.TypeEnum.YOUTUBE) {
                    // Only the END state of a non-YouTube entry asks for a STREAM_END ad. When no
                    // eligible trigger exists, playTriggeredAd gets null and only calls
                    // interstitialClosed.
                    if (entryEvent.getState() == EntryEvent.State.END) {
                        playTriggeredAd(findEligibleTrigger(TriggeredAdConfig.TriggersEnum.STREAM_END),
                                0, null);
                    }
                }
            }
        });
        // Private preferences file named after TAG. It holds the install time, the last-ad
        // timestamps and the audio permission dialog flag.
        this.sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        // On the first run nothing is stored, so the current time is saved and the free period
        // counts from this moment.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            this.sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }
        // Both timestamps default to 0, which lets the first interstitial and the first pre-roll
        // pass the gap check.
        lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0);
        lastPreRollTime = sharedPreferences.getLong(KEY_LAST_PREROLL_TIME, 0);
        registerAppStateSubscribers();
        //get the interstitial delay and the ad log level from application config
        ApplicationManager.getInstance().subscribeToApplication(application -> {
            if (application.getInterstitialOnPlayDelay() != null) {
                interstitialOnPlayDelay = application.getInterstitialOnPlayDelay();
            }
            // Replaced on every application emission. Errors from that stream are ignored, and the
            // previous level stays.
            adLogLevel = application.getAdLogLevel();
        }, e -> {});
    }

    /**
     * Returns null before initialize has run and after clean.
     */
    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance. A previous instance is replaced without running clean on
     * it.
     */
    public static void initialize(Context context) {
        instance = new AdsManager(context);
    }

    /**
     * True when the cached config for this station has at least one station, view, channel or
     * stream ad. It is false while getStationConfig has not yet cached the station.
     */
    public boolean containAds(Station station) {
        StationAdConfig stationAdConfig = stationAdConfigMap.get(station.getId());
        if (stationAdConfig == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return false;
        }
        return ( stationAdConfig.getStationAds() != null && stationAdConfig.getStationAds().size() > 0 ) ||
            ( stationAdConfig.getViewAds() != null && stationAdConfig.getViewAds().size() > 0) ||
            ( stationAdConfig.getChannelAds() != null && stationAdConfig.getChannelAds().size() > 0 ) ||
            ( stationAdConfig.getStreamAds() != null && stationAdConfig.getStreamAds().size() > 0 );
    }

    /**
     * Decides for each banner whether to pause it, resume it, or hand it to the tab bus. For AdMob
     * views, a main banner is paused when fromTabs is true; otherwise tabIndex is posted on
     * TabChangedBus. A bottom banner is always resumed. Any other banner is resumed when fromTabs
     * is true and paused otherwise. MGID views follow the same split, but nothing is paused for
     * them. Resumes go through resumeBanner, so they are staggered. Cleared references give null,
     * and the instanceof checks skip them.
     */
    public synchronized void resumeBanners(boolean fromTabs, int tabIndex) {
        for (WeakReference<Object> ref : allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    if (fromTabs) {
                        pauseBanner(adView);
                    } else {
                        TabChangedBus.getInstance().post(tabIndex);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(adView);
                } else {
                    if (fromTabs) {
                        resumeBanner(adView);
                    } else {
                        pauseBanner(adView);
                    }
                }
            } else if (adObject instanceof MGIDBannerView) {
                MGIDBannerView mgidBannerView = (MGIDBannerView)adObject;
                boolean isMainBanner = mainBannersAdUnitIds.contains(mgidBannerView.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(mgidBannerView.getAdUnitId());
                if (isMainBanner) {
                    if (!fromTabs) {
                        TabChangedBus.getInstance().post(tabIndex);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(mgidBannerView);
                } else {
                    if (fromTabs) {
                        resumeBanner(mgidBannerView);
                    }
                }
            }
        }
    }

    /**
     * Same as resumeBanners with tab index 0.
     */
    public synchronized void resumeBanners(boolean fromTabs) {
        resumeBanners(fromTabs, 0);
    }

    /**
     * AdMob banners whose ad unit equals adUnitId are resumed through the staggered resumeBanner.
     */
    public synchronized void resumeBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> ref : allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(adView);
                }
            } else if (adObject instanceof MGIDBannerView) {
                MGIDBannerView adView = (MGIDBannerView)adObject;
                resumeBanner(adView);
            }
        }
    }

    /**
     * Pauses the AdMob banners with this ad unit right away. MGID views are not touched here.
     */
    public synchronized void pauseBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> ref : allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(adView);
                }
            }
        }
    }

    /**
     * Makes this station the current one. It keeps the activity weakly, forwards the GDPR consent
     * string, clears the previous station's triggers and built views, and then starts the SDKs and
     * builds this station's ads. Stations with AdMob ads wait for user consent first. Stations
     * with no cached config stop after the clearing step, so getStationConfig must have finished
     * before this call.
     */
    public void setupStationConfigs(SingleScreenActivity act, Station station) {
        // Raw-type WeakReference around the activity cast to AppCompatActivity. It is read later
        // by every view builder and SDK initializer.
        activityRef = new WeakReference((AppCompatActivity)act);
        this.station = station;
        GoogleMobileAdsConsentManager googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(act);
        // The flag is reset and a consent callback is installed each time a station is set up. The
        // callback forwards every consent string the manager reports to the application.
        googleMobileAdsConsentManager.resetInitializationFlag();
        googleMobileAdsConsentManager.setCallback(consentString -> {
            ApplicationManager.getInstance().sendGdprUserConsentString(consentString);
        });
        StationAdConfig stationAdConfig = stationAdConfigMap.get(station.getId());
        this.stationAdConfig = stationAdConfig;
        // Cleared before the null check, so even a station without ad config drops the previous
        // station's triggers, built views and trigger state.
        triggeredAdsStatus.clear();
        loadedAdsMap.clear();
        streamTriggersProcessed = false;
        if (stationAdConfig == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return;
        } else {
            Log.d(TAG, "loaded station " + station.getId() + " configs");
        }

        // AdMob ads need user consent before the SDK starts. Stations without AdMob go straight to
        // initSDKAndAds.
        if (hasAdmob()) {
            Log.d(TAG, "current station has AdMob configurations");
            // When this station has no consent on record, the consent flow runs asynchronously.
            // Its callback starts the SDKs only if the consent manager does not already report
            // Mobile Ads as initialized.
            if (!googleMobileAdsConsentManager.isConsentGathered(station.getId())) {
                googleMobileAdsConsentManager.gatherConsent(act, boo -> {
                    if (!googleMobileAdsConsentManager.isMobileAdsInitialized()) {
                        initSDKAndAds(stationAdConfig);
                        ApplicationManager.getInstance().sendGdprUserConsentString(
                                googleMobileAdsConsentManager.getConsentTcString());
                    }
                });
            }
            // Covers consent that was already given. Both this path and the callback above check
            // isMobileAdsInitialized, so whichever runs first starts the ads and the other sees
            // the flag.
            if (googleMobileAdsConsentManager.canRequestAds()) {
                // Initialize the Google Mobile Ads SDK.
                if (!googleMobileAdsConsentManager.isMobileAdsInitialized()) {
                    initSDKAndAds(stationAdConfig);
                    ApplicationManager.getInstance().sendGdprUserConsentString(
                            googleMobileAdsConsentManager.getConsentTcString());
                }
            }
        } else {
            // Non-AdMob stations skip the consent flow entirely.
            Log.d(TAG, "current station doesn't have AdMob configurations");
            initSDKAndAds(stationAdConfig);
        }
    }

    /**
     * Events arrive on the main thread and errors are dropped. The caller must unsubscribe the
     * returned Subscription to stop receiving events.
     */
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> stationAction) {
        return adsEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(stationAction, e -> {
        });
    }

    /**
     * Request the ad config for the station with the given ID
     * @param stationId
     * @return the station configuration Observable
     */
    public Observable<StationAdConfig> getStationConfig(String stationId) {
        // Cleared when the request is made, so loadBottomBanner does not show the previous
        // station's banner while the download is pending.
        bannerAdConfig = null;
        // The network call runs on the IO scheduler and is delivered on the main thread. doOnNext
        // caches the result by station id before subscribers see it. Nothing is requested until
        // the caller subscribes.
        return anRetrofit.getService().getStationConfigs(stationId)
                .doOnNext(stationAdConfig -> {
                    Log.d(TAG, "ad config downloaded for " + stationId);
                    stationAdConfigMap.put(stationId, stationAdConfig);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget report of an ad to the advertising-tag endpoint, sent only when the
     * application has Pixalate enabled. Success and failure are only logged.
     */
    public void getAdvertisingTag(String stationId, String adConfigId,
                                  boolean userInteraction, String adHash) {
        if (ApplicationManager.getInstance() != null && ApplicationManager.getInstance().isPixalateEnabled()) {
            Log.d(TAG, "getAdvertisingTag");
            anRetrofit.getService().getAdvertisingTag(stationId, adConfigId,
                    userInteraction, null, null, adHash)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(r -> {
                        Log.d(TAG, "getAdvertisingTag finished->" + adConfigId);
                    }, e -> {
                        Log.e(TAG, "Could not perform call for:" + adConfigId, e);
                    });
        }
    }

    /**
     * Load the station bottom banner in a layout
     */
    public final void loadBottomBanner(ViewGroup parentContainer, TextView adsLabel, AdsListener adListener) {
        // Ad-free users get no bottom banner, and their container is not even registered.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        WeakReference<ViewGroup> wRefParent = new WeakReference<>(parentContainer);
        // Registered before the config check. A container added while the station config is still
        // downloading still receives the small station banner once mapAdsOnTriggersForStation
        // finds one.
        stationBannerViews.add(new WeakReference<>(parentContainer));
        if(bannerAdConfig!=null) {
            displayBanner(wRefParent, adsLabel, null, bannerAdConfig, adListener);
        }
    }

    /**
     * Load the ad configured for the given view id in a layout
     */
    public void loadLayoutAd(ViewGroup parentContainer, TextView adsLabel, ImageView adsClose,
                             String viewId, AdsListener adListener, boolean isMainBanner) {
        // Looks up the ad configured for viewId. A triggered ad gets a tappable companion image
        // that plays the ad, and its view is built. A banner is displayed directly, and its ad
        // unit is recorded as a main banner when isMainBanner is set.
        Log.d(TAG, "loadLayoutAd " + viewId);
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        if (stationAdConfig != null && stationAdConfig.getViewAds().get(viewId) != null) {
            final AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(viewId);
            if (adConfig instanceof TriggeredAdConfig) {
                TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig)adConfig;
                loadCompanionAd(parentContainer, triggeredAdConfig);
                // setupTriggerAd skips configs already in loadedAdsMap, so only the first pass of
                // this loop builds a view.
                for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdConfig.getTriggers()) {
                    setupTriggerAd(adConfig);
                }
            } else if (adConfig instanceof BannerAdConfig) {
                WeakReference<ViewGroup> wRefParent = new WeakReference<>(parentContainer);
                if (isMainBanner) {
                    mainBannersAdUnitIds.add(adConfig.getAdUnit());
                }
                displayBanner(wRefParent, adsLabel, adsClose, adConfig, adListener);
            }
        }
    }

    /**
     * Same handling as loadLayoutAd, but the ad is chosen by ad unit among the station ads, and
     * every station ad with that unit is handled. stationAdConfig must be set, because it is
     * dereferenced without a check.
     */
    public void loadAdForAdUnitId(ViewGroup parentContainer, TextView adsLabel, ImageView adsClose,
                                  AdsListener adListener, boolean isMainBanner, String adUnitId) {
        Log.d(TAG, "loadAdForAdUnitId");
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        for (AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if (config.getAdUnit().equals(adUnitId)) {
                if (config instanceof TriggeredAdConfig) {
                    TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig)config;
                    loadCompanionAd(parentContainer, triggeredAdConfig);
                    for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdConfig.getTriggers()) {
                        setupTriggerAd(config);
                    }
                } else if (config instanceof BannerAdConfig) {
                    WeakReference<ViewGroup> wRefParent = new WeakReference<>(parentContainer);
                    if (isMainBanner) {
                        mainBannersAdUnitIds.add(config.getAdUnit());
                    }
                    displayBanner(wRefParent, adsLabel, adsClose, config, adListener);
                }
            }
        }
    }

    /**
     * This will do strict pause on all AdView children in the given parent view
     */
    public void pauseBannersForParent(ViewGroup adsContainer) {
        // Only direct children of the container are visited, and pauseBanner ignores anything that
        // is not an AdMob view.
        if (adsContainer == null) {
            return;
        }
        for (int i=0; i < adsContainer.getChildCount(); i++) {
            final View child = adsContainer.getChildAt(i);
            pauseBanner(child);
        }
    }

    /**
     * All pending resume operations for Admob views
     * that were scheduled from the Handler should be prevented
     */
    public void resetResumeAdHandler() {
        Log.d(TAG, "reset aerserv view");
        // A null token removes every pending resume. With the timestamp reset to 0, the next
        // resumeBanner call runs immediately instead of waiting out the seven-second spacing.
        adResumeHandler.removeCallbacksAndMessages(null);
        lastResumeTimeStamp = 0;
    }

    /**
     * Play the ScreenNavigator ad, only if there is a configured ad with trigger 'navigation'
     * and nothing is playing. Calls the listener at the end.
     */
    public void playScreenNavigatorAd(UIComponent.AdScreenNavigatorListener adScreenNavigatorListener) {
        // No navigation ad is played over running playback. The listener is released at once so
        // navigation can continue.
        if (PlayerManager.getInstance().isPlaying()) {
            if (adScreenNavigatorListener != null) {
                adScreenNavigatorListener.onAdDone();
            }
        } else {
            playTriggeredAd(findEligibleTrigger(TriggeredAdConfig.TriggersEnum.NAVIGATION),
                    0, adScreenNavigatorListener);
        }
    }

    /**
     * Play the pause ad, only if there is a configured ad with trigger 'pause'.
     * No listener at the end.
     */
    public void playPauseAd() {
        //Play the pause ad
        playTriggeredAd(findEligibleTrigger(TriggeredAdConfig.TriggersEnum.PAUSE), 0, null);
    }


    //// MARK: - Private methods

    /**
     * Listen to the app going in background and foreground state.
     * When app in background:
     *  -pause all admob banners
     *  -if any Vast ad active, pause it
     */
    private void registerAppStateSubscribers() {
        // When the app goes to the background, the VAST ad is paused, pending banner resumes are
        // dropped and AdMob banners are paused. When it returns, only the VAST ad is resumed here;
        // banners come back through the resume methods.
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isVisible -> {
                    if (isVisible) {
                        Log.d(TAG, "App is visible....");
                        if (playingVastManager != null) {
                            playingVastManager.resume();
                        }
                    } else {
                        Log.d(TAG, "App is not visible...");
                        if (playingVastManager != null) {
                            playingVastManager.pause();
                        }
                        resetResumeAdHandler();
                        pauseBanners();
                    }
                }, e -> {
                    //should never get here
                    Log.e(TAG, "How on earth can we have an error here?", e);
                });
        //subscribe to Interstitial visibility states
        AppStateManager.getInstance().getInterstitialObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activity -> {
                    if (showAdvertisement && currentLoadedAd != null
                            && currentLoadedAd.isInterstitial()) {
                        if (activity) {
                            Log.d(TAG, "show toast msg for:" + currentLoadedAd);
                            showToastMsg();
                        } else {
                            cancelToastMsg();
                        }
                    }
                }, e -> {
                    Log.e(TAG, "Could not handle interstitial visible...", e);
                });
    }

    /**
     * Pauses AdMob banners only. MGID and other views keep running.
     */
    private synchronized void pauseBanners() {
        for (WeakReference<Object> ref: allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                pauseBanner((AdView)adObject);
            }
        }
    }

    /**
     * True when some station, view, channel or stream ad is one of the listed Google classes and
     * the application also has an AdMob app id. Classes are matched by exact name, so subclasses
     * do not count. stationAdConfig must be non-null.
     */
    public boolean hasAdmob() {
        List<String> admobList = Arrays.asList(AdmobBannerConfig.class.getName(),
                AdmobInterstitialConfig.class.getName(),
                AdmobRewardedConfig.class.getName(),
                DFPBannerConfig.class.getName(),
                DFPVastConfig.class.getName(),
                DFPAdConfig.class.getName(),
                DFPNativeConfig.class.getName(),
                DFPInterstitialConfig.class.getName());
        String admobAdUnitId = getAdUnitIdOfType(stationAdConfig, admobList);
        return !TextUtils.isEmpty(admobAdUnitId) &&
                !TextUtils.isEmpty(ApplicationManager.getInstance().getAdmobAppId());
    }

    /**
     * Uses the same condition as hasAdmob. MobileAds is started with the current activity only
     * when both an ad unit and the app id are present.
     */
    private void initAdmob() {
        List<String> admobList = Arrays.asList(AdmobBannerConfig.class.getName(),
                AdmobInterstitialConfig.class.getName(),
                AdmobRewardedConfig.class.getName(),
                DFPBannerConfig.class.getName(),
                DFPVastConfig.class.getName(),
                DFPAdConfig.class.getName(),
                DFPNativeConfig.class.getName(),
                DFPInterstitialConfig.class.getName());
        String admobAdUnitId = getAdUnitIdOfType(stationAdConfig, admobList);
        if (!TextUtils.isEmpty(admobAdUnitId) &&
                !TextUtils.isEmpty(ApplicationManager.getInstance().getAdmobAppId())) {
            MobileAds.initialize(activityRef.get());
            Log.d(TAG, "Admob initialized with:" + MobileAds.getInitializationStatus() +
                    "version:" + MobileAds.getVersion());
        }
    }

    /**
     * The MGID SDK is started with the stored context, and only when the station uses an MGID ad.
     */
    private void initMGID() {
        List<String> mgidList = Arrays.asList(MGIDBannerConfig.class.getName(),
                MGIDInterstitialConfig.class.getName(),
                MGIDNativeConfig.class.getName(),
                MGIDRewardedConfig.class.getName());
        String mgidAdUnitId = getAdUnitIdOfType(stationAdConfig, mgidList);
        if(!TextUtils.isEmpty(mgidAdUnitId)) {
            MGIDManager.initialize(context);
        }
    }

    /**
     * The Audience Network helper is started with the current activity, and only when the station
     * uses a Facebook ad.
     */
    private void initFacebook() {
        List<String> facebookList = Arrays.asList(FacebookBannerConfig.class.getName(),
                FacebookInterstitialConfig.class.getName(),
                FacebookRewardedConfig.class.getName());
        String facebookAdUnitId = getAdUnitIdOfType(stationAdConfig, facebookList);
        if (!TextUtils.isEmpty(facebookAdUnitId)) {
            AudienceNetworkInitializeHelper.initialize(activityRef.get());
        }
    }

    /**
     * Searches station ads, then view ads, then channel ads, then stream ads, and returns the ad
     * unit of the first config whose exact class name is in the list. It returns null when nothing
     * matches. For example, an AdmobBannerConfig in the view ads is found after all station ads
     * have been checked.
     */
    private String getAdUnitIdOfType(StationAdConfig stationAdConfig, List<String> targetAdTypeList) {
        if (stationAdConfig.getStationAds() != null) {
            for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
                if (targetAdTypeList.contains(adConfig.getClass().getName())) {
                    Log.d(TAG, "found adUnitId = " +
                            adConfig.getAdUnit() + " for config:" + adConfig.getClass().getName());
                    return adConfig.getAdUnit();
                }
            }
        }
        if(stationAdConfig.getViewAds()!=null) {
            for (AdvertisingConfig adConfig : stationAdConfig.getViewAds().values()) {
                if (targetAdTypeList.contains(adConfig.getClass().getName())) {
                    Log.d(TAG, "found adUnitId = " +
                            adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                    return adConfig.getAdUnit();
                }
            }
        }
        if (stationAdConfig.getChannelAds() != null) {
            for (List<AdvertisingConfig> stationAdConfigs : stationAdConfig.getChannelAds().values()) {
                for (AdvertisingConfig adConfig : stationAdConfigs) {
                    if (targetAdTypeList.contains(adConfig.getClass().getName())) {
                        Log.d(TAG, "found adUnitId = " +
                                adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                        return adConfig.getAdUnit();
                    }
                }
            }
        }
        if (stationAdConfig.getStreamAds() != null) {
            for (List<AdvertisingConfig> stationAdConfigs : stationAdConfig.getStreamAds().values()) {
                for (AdvertisingConfig adConfig : stationAdConfigs) {
                    if (targetAdTypeList.contains(adConfig.getClass().getName())) {
                        Log.d(TAG, "found adUnitId = " +
                                adConfig.getAdUnit() + "for config:" + adConfig.getClass().getName());
                        return adConfig.getAdUnit();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Set all ads config for current station.
     * @param stationAdConfig
     */
    private void applyStationConfig(StationAdConfig stationAdConfig) {
        // The gap and free-time fallbacks go back to their defaults before the new station's ads
        // are mapped, so a previous station's values do not carry over.
        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
    }

    /**
     * Builds a view for each config in the list through setupTriggerAd. Configs that are already
     * built are skipped.
     */
    private void setupTriggerAds(List<AdvertisingConfig> filteredAds) {
        for (AdvertisingConfig config : filteredAds) {
            setupTriggerAd(config);
        }
    }

    /**
     * Invalid configs and a missing activity are skipped. Otherwise a view is built and set up
     * once per config id. The builder can return null; in that case nothing is stored, and a later
     * call for the same id tries again.
     */
    private void setupTriggerAd(AdvertisingConfig config) {
        if (config == null || TextUtils.isEmpty(config.getAdUnit()) || activityRef.get() == null) {
            Log.w(TAG, "setupTriggerAd->AdAconfig or adUnitId received is null..");
            return;
        }
        if (!loadedAdsMap.containsKey(config.getId())) {
            Log.d(TAG, "setupTriggerAd: " + config);
            AdvertisingView trigger = AdvertisingView.builder(config, stationAdConfig)
                    .withAppContext(context)
                    .withActivityContext(activityRef.get())
                    .build();
            if(trigger!=null) {
                trigger.setupAd();
                loadedAdsMap.put(config.getId(), trigger);
            }
        }
    }

    /**
     * Used for channel and stream ads. They go to the head of each trigger list, ahead of station
     * ads. Unlike the station variant, a banner of any size becomes the default banner and is
     * shown in every live registered container.
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> adConfigs, TriggerType triggerType) {
        if (adConfigs == null) {
            return;
        }
        Log.d(TAG, "mapAdsOnTriggers for type" + triggerType);
        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig, triggerType);
            if (adConfig instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig)adConfig;
                for (WeakReference<ViewGroup> adsContainer : stationBannerViews) {
                    if (adsContainer.get() == null) {
                        continue;
                    }
                    displayBanner(adsContainer, null, null, adConfig, null);
                }
            }
        }
    }

    /**
     * Maps the station ads on their triggers. A small station banner becomes the 'default'
     * banner and is displayed in the registered station banner views.
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> adConfigs) {
        if (adConfigs == null) {
            return;
        }
        Log.d(TAG, "mapAdsOnTriggersForStation");
        // Station ads are appended, so they rank after any stream and channel ads later inserted
        // at the head.
        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig, TriggerType.STATION);
            if (adConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig)adConfig;
                if (LayoutAdConfig.SizeEnum.SMALL == bannerAdConfig.getSize()) {
                    this.bannerAdConfig = bannerAdConfig;
                    for (WeakReference<ViewGroup> adsContainer : stationBannerViews) {
                        if (adsContainer.get() == null) {
                            continue;
                        }
                        displayBanner(adsContainer, null, null, adConfig, null);
                    }
                }
            }
        }
    }

    private void mapAdOnTrigger(AdvertisingConfig adConfig, TriggerType triggerType) {
        //If an ad is set to disable ads on this section
        if (adConfig.getDisableAds() != null && adConfig.getDisableAds()) {
            if (!(adConfig instanceof TriggeredAdConfig)) {
                pauseBanners();
            }
        }

        //if this is an ad-type with triggers, map them to the corresponding trigger
        if (adConfig instanceof TriggeredAdConfig) {
            TriggeredAdConfig triggerAdConfig = (TriggeredAdConfig)adConfig;
            for (TriggeredAdConfig.TriggersEnum trigger : triggerAdConfig.getTriggers()) {
                // Lists are created on first use. A LinkedList keeps head insertion cheap for
                // stream and channel ads.
                List<TriggerWrapper> triggerStatus = triggeredAdsStatus.get(trigger);
                if (triggerStatus == null) {
                    triggerStatus = new LinkedList<>();
                }
                // Station entries are appended; all other trigger types are inserted at index 0.
                // Mapping channel ads [C] and then stream ads [A, B] in reverse over station list
                // [S] yields [A, B, C, S].
                if (triggerType == TriggerType.STATION) {
                    triggerStatus.add(new TriggerWrapper(triggerAdConfig, AdStatus.NONE, triggerType));
                } else {
                    triggerStatus.add(0, new TriggerWrapper(triggerAdConfig, AdStatus.NONE, triggerType));
                }
                triggeredAdsStatus.put(trigger, triggerStatus);
            }
        }
    }



    /**
     * Build the banner view for the given config and display it in the parent container
     * @param aerservWeakReference
     * @param adsLabel
     */
    private void displayBanner(WeakReference<ViewGroup> aerservWeakReference,
                               TextView adsLabel, ImageView adsClose, final AdvertisingConfig adConfig,
                               final AdsListener adListener) {
        // Builds the right banner view for the config's type. The builder gets the current
        // activity, the container, the label and close views, the listener, and the shared
        // allBanners list. A null build is only logged.
        Log.d(TAG, "Trying to display banner->" + adConfig);
        AdvertisingBannerView adsBaseView = AdvertisingBannerView.builder(activityRef.get())
                .withParentContainer(aerservWeakReference.get())
                .withAdsLabel(adsLabel)
                .withAdsClose(adsClose)
                .withAdConfig(adConfig)
                .withAdListener(adListener)
                .withBanners(allBanners)
                .build();
        if (adsBaseView != null) {
            adsBaseView.displayAdBanner();
        } else {
            Log.e(TAG, "Not able to build ad view from adConfig:" + adConfig.getClass().getSimpleName());
        }
    }

    /**
     * Converts seconds to millis. For example, rate 300 sets a gap of 300,000 ms. An
     * EmbeddedAdConfig without a rate or free time gets 0, which means no gap or no free period.
     */
    private void setupTriggerTimes(TriggeredAdConfig adConfig) {
        if (adConfig.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + adConfig.getRate());
            interstitialAdRate = adConfig.getRate() * 1000L;
        } else if (adConfig instanceof EmbeddedAdConfig) {
            Log.d(TAG, "setInterstitialAdRate=0 for EmbeddedAdConfig");
            interstitialAdRate = 0;
        }
        if (adConfig.getFreeTime() != null) {
            noInterstitialTime = adConfig.getFreeTime() * 1000L;
        } else if (adConfig instanceof EmbeddedAdConfig) {
            noInterstitialTime = 0;
        }
    }

    /**
     * A config's own free time and rate, in seconds, override the fallbacks. For example, freeTime
     * 3600 becomes 3,600,000 ms.
     */
    private boolean canShowInterstitial(TriggeredAdConfig adConfig) {
        long freeTime = adConfig.getFreeTime() != null ? (adConfig.getFreeTime() * 1000L) : noInterstitialTime;
        long rate = adConfig.getRate() != null ? (adConfig.getRate()* 1000L) : interstitialAdRate;
        return canShowInterstitial(freeTime, rate);
    }

    /**
     * Checks are made in order: the app is visible, the free period since install is over, the gap
     * since the last interstitial is over, and playback is local rather than cast. With the
     * defaults, an install 2 days old and a last interstitial 5 minutes ago fails, because 300,000
     * ms is less than 600,000 ms.
     */
    private boolean canShowInterstitial(long freeTime, long rate) {
        final long now = System.currentTimeMillis();
        Log.d(TAG, "canShowInterstitial: free-> " + freeTime + ",rate-> " + rate
                + ",lastInterstitialTime->" + Util.getDate(lastInterstitialTime) + "current time->"
                + Util.getDate(now));
        final boolean displayInterstitial;
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "app not visible");
            displayInterstitial = false;
        } else if (now - installTime < freeTime) {
            displayInterstitial = false;
            Log.d(TAG, "free time not over");
        } else if (now - lastInterstitialTime < rate) {
            displayInterstitial = false;
            Log.d(TAG, "ad pause not over");
        } else if (PlayerManager.getInstance().getPlaybackLocation() != PlayerManager.PlaybackLocation.LOCAL) {
            displayInterstitial = false;
            Log.d(TAG, "player is casting. ads can't be displayed");
        } else {
            displayInterstitial = true;
        }
        return displayInterstitial;
    }

    /**
     * Pre-roll version of the check. A config's own values override the pre-roll fallbacks in the
     * same way.
     */
    private boolean canShowPreRollAd(TriggeredAdConfig adConfig) {
        long freeTime = adConfig.getFreeTime() != null ? adConfig.getFreeTime() * 1000L : noPreRollTime;
        long rate = adConfig.getRate() != null ? adConfig.getRate() * 1000L : preRollAdRate;
        return canShowPreRollAd(freeTime, rate);

    }

    /**
     * Same gates as canShowInterstitial, but the gap is measured from lastPreRollTime, which only
     * a VAST ad reaching LOADED updates.
     */
    private boolean canShowPreRollAd(long freeTime, long rate) {
        final long now = System.currentTimeMillis();
        Log.d(TAG, "canShowPreRollAd: free-> " + freeTime + ",rate-> " + rate
                + ",lastPreRollTime->" + Util.getDate(lastPreRollTime) + ", current time->"
                + Util.getDate(now));
        final boolean displayPreRollAd;
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "canShowPreRollAd app not visible");
            displayPreRollAd = false;
        } else if (now - installTime < freeTime) {
            displayPreRollAd = false;
            Log.d(TAG, "canShowPreRollAd free time not over");
        } else if (now - lastPreRollTime < rate) {
            displayPreRollAd = false;
            Log.d(TAG, "canShowPreRollAd ad pause not over");
        } else if (PlayerManager.getInstance().getPlaybackLocation() != PlayerManager.PlaybackLocation.LOCAL) {
            displayPreRollAd = false;
            Log.d(TAG, "canShowPreRollAd player is casting. ads can't be displayed");
        } else {
            displayPreRollAd = true;
        }
        return displayPreRollAd;
    }

    /**
     * Replaces the container's padding and content look with a companion image that plays the
     * triggered ad when tapped. The container and the image are both sized to a 16:9 height based
     * on screen width.
     */
    private void loadCompanionAd(ViewGroup viewGroup, TriggeredAdConfig adConfig) {
        viewGroup.setPadding(0, 0, 0, 0);
        final ImageView companionAdView = new ImageView(viewGroup.getContext());
        GlideManager.getGlide(viewGroup.getContext(), adConfig.getCompanionAd()).into(companionAdView);
        viewGroup.addView(companionAdView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        companionAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewGroup.setOnClickListener(v -> playTriggeredAd(adConfig, 0, null));

        WindowManager wm = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Integer math. A 1080 px wide screen gives 1080 * 9 / 16 = 607 px. Without a
        // WindowManager the metrics keep width 0, so the height becomes 0.
        int companionHeight = metrics.widthPixels * 9 / 16;
        Util.setLayoutParamsHeightPixel(viewGroup, companionHeight);
        Util.setLayoutParamsHeightPixel(companionAdView, companionHeight);
    }

    /**
     * Facebook banners are never paused. AdMob views are paused, and any other view is ignored.
     */
    private void pauseBanner(View child) {
        if (child instanceof com.facebook.ads.AdView) {
            //Facebook views are left untouched
        } else  if (child instanceof AdView) {
            AdView adView = (AdView)child;
            Log.d(TAG, "pause admob view " + adView.getAdUnitId());
            adView.pause();
        }
    }

    /**
     * Only direct children are resumed, each through the staggered resumeBanner.
     */
    public void resumeBannersForParent(ViewGroup adsContainer) {
        if (adsContainer == null) {
            return;
        }
        for (int i = 0; i < adsContainer.getChildCount(); i++) {
            final View child = adsContainer.getChildAt(i);
            resumeBanner(child);
        }
    }

    /**
     * Spaces resumes seven seconds apart using lastResumeTimeStamp. Starting from 0, the first
     * call at t runs at once and records t. A call at t+2000 waits 5000 ms and records t+7000. A
     * third call, also at t+2000, gets elapsed -5000 and waits 12000 ms, so it runs at t+14000.
     */
    private void resumeBanner(View child) {
        final long now = System.currentTimeMillis();
        final long elapsed = now - lastResumeTimeStamp;
        long delay = 0L;
        if (elapsed < 7 * 1000) {
            delay = 7*1000 - elapsed;
        }
        lastResumeTimeStamp = now + delay;
        adResumeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (child instanceof com.facebook.ads.AdView) {
                    //Facebook views are left untouched
                } else  if (child instanceof AdView) {
                    Log.d(TAG, "resume admob view " + ((AdView)child).getAdUnitId());
                    ((AdView)child).resume();
                }
            }

        }, delay);
    }

    /**
     * MGID views share the same timestamp as AdMob views, so resumes of both kinds are spaced
     * together. play() restarts the MGID view once its turn comes.
     */
    private void resumeBanner(MGIDBannerView view) {
        final long now = System.currentTimeMillis();
        final long elapsed = now - lastResumeTimeStamp;
        long delay = 0L;
        if (elapsed < 7 * 1000) {
            delay = 7*1000 - elapsed;
        }
        lastResumeTimeStamp = now + delay;
        adResumeHandler.postDelayed(() -> {
            Log.d(TAG, "resume mgid view " + view.getAdUnitId());
            view.play();
        }, delay);
    }

    /**
     * Pauses AdMob banners whose ad unit was loaded as a main banner. MGID views are left running.
     */
    public void pauseMainBanners() {
        for (WeakReference<Object> ref: allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                if (mainBannersAdUnitIds.contains(adView.getAdUnitId())) {
                    pauseBanner(adView);
                }
            }
        }
    }

    public void resumeMainBanners() {
        resumeMainBanners(0);
    }

    /**
     * Main banners are not resumed directly. tabIndex is posted on TabChangedBus once per matching
     * banner, so two main banners post it twice.
     */
    public void resumeMainBanners(int tabIndex) {
        for (WeakReference<Object> ref: allBanners) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                if (mainBannersAdUnitIds.contains(adView.getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabIndex);
                }
            } else if (adObject instanceof MGIDBannerView) {
                MGIDBannerView mgidBannerView = (MGIDBannerView)adObject;
                if (mainBannersAdUnitIds.contains(mgidBannerView.getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabIndex);
                }
            }
        }
    }

    /**
     * Walks a copy so entries can be removed from allBanners during the loop. A matching banner is
     * dropped from both lists and then destroyed (AdMob) or killed (MGID).
     */
    public void removeMainBannerForAdUnitId(String adUnitId) {
        ArrayList<WeakReference<Object>> allBannersCpy = new ArrayList<WeakReference<Object>>(allBanners);
        for (WeakReference<Object> ref: allBannersCpy) {
            Object adObject = ref.get();
            if (adObject instanceof AdView) {
                AdView adView = (AdView)adObject;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(ref);
                    mainBannersAdUnitIds.remove(adUnitId);
                    adView.destroy();
                }
            } else if (adObject instanceof MGIDBannerView) {
                MGIDBannerView adView = (MGIDBannerView) adObject;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(ref);
                    mainBannersAdUnitIds.remove(adUnitId);
                    adView.kill();
                }
            }
        }
    }

    /**
     * Returns null, and logs it, when there is no station config, no view ads, or no entry for
     * viewId.
     */
    public String getAdUnitIdForViewId(String viewId) {
        if (stationAdConfig != null && stationAdConfig.getViewAds() != null
                && stationAdConfig.getViewAds().size() > 0
                && stationAdConfig.getViewAds().containsKey(viewId)) {
            return stationAdConfig.getViewAds().get(viewId).getAdUnit();
        }
        Log.e(TAG, "Could not find corresponding adUnitId for adViewId:" + viewId);
        return null;
    }

    /**
     * Use this to search in station ads for the ad unit of a given placement
     * @return adUnitId of the last station ad with the given placement, else null
     */
    public String getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum placementEnum) {
        String resultAdUnit = null;
        // stationAdConfig must be set, since it is dereferenced without a check. Later matches
        // overwrite earlier ones.
        for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if (advertisingConfig instanceof LayoutAdConfig) {
                if (((LayoutAdConfig) advertisingConfig).getPlacement() == placementEnum) {
                    resultAdUnit = advertisingConfig.getAdUnit();
                }
            }
        }
        return resultAdUnit;
    }

    /**
     * @return true if we have station ad with a matching placement
     */
    public boolean hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum placementEnum) {
        return getAdUnitIdForPlacement(placementEnum) != null;
    }

    /**
     * Destroys the admob banners and forgets all registered banners
     */
    public void resetBanners() {
        // Also forgets the containers that were waiting for a default banner. Cleared references
        // are removed first and AdMob views destroyed; MGID views are not destroyed here. The
        // banner list and both ad-unit lists are then emptied.
        stationBannerViews.clear();
        for (Iterator<WeakReference<Object>> itr = allBanners.iterator(); itr.hasNext(); ) {
            WeakReference<Object> ref = itr.next();
            Object obj = ref.get();
            if (obj == null) {
                itr.remove();
            } else if (obj instanceof AdView) {
                AdView adView = (AdView) obj;
                adView.destroy();
            }
        }
        allBanners.clear();
        mainBannersAdUnitIds.clear();
        mainBottomBanners.clear();
    }

    /**
     * Drops the stored subscriptions. The interstitial-visibility and entry-event subscriptions
     * are not kept in fields, so they are not affected.
     */
    private void cleanInternal() {
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        if (userConsentSubscription  != null) {
            userConsentSubscription.unsubscribe();
            userConsentSubscription = null;
        }
    }

    /**
     * After this call, getInstance returns null until initialize runs again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    //   start of external interface

    public boolean shouldShowAudioPermissionDialog() {
        // Once setDontShowAudioPermissionDialog has stored true, this stays false for good.
        return !sharedPreferences.getBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, false);
    }

    public void setDontShowAudioPermissionDialog() {
        sharedPreferences.edit().putBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, true).apply();
    }

    /**
     * Play preroll ad for the given stream.
     * @param newStream
     * @return true if the ad takes care of starting the stream
     */
    public boolean showPrerollAds(Stream newStream) {
        // Pre-rolls need a stream, a station config and an account that is not ad-free. Premium
        // channels get none.
        if (newStream != null && stationAdConfig != null &&
                !PlayBillingManager.getInstance().isAdsFree()) {
            if (isPremiumStream(newStream)) {
                // premium streams don't display pre-roll ads
                return false;
            }
            Log.d(TAG, "showPrerollAds");
            Stream lastPlayedStream = PlayerManager.getInstance().getLastStream();
            // With no stream played yet, leftover stream and channel triggers are removed and the
            // new stream's channel and stream ads are mapped.
            if (lastPlayedStream == null) {
                removePreviousStreamTriggers(TriggerType.STREAM);
                removePreviousStreamTriggers(TriggerType.CHANNEL);
                if (newStream.getChannel() != null && stationAdConfig.getChannelAds() != null) {
                    List<AdvertisingConfig> channelAds =
                            stationAdConfig.getChannelAds().get(newStream.getChannel().getId());
                    if(channelAds != null) {
                        // A reversed copy is used before head insertion, so the configured
                        // order is restored in the trigger list. The config's own list is
                        // left untouched.
                        channelAds = new ArrayList<>(channelAds);
                        Collections.reverse(channelAds);
                        mapAdsOnTriggers(channelAds, TriggerType.CHANNEL);
                    }
                }
                // Stream ads are mapped after channel ads. Because each batch is inserted at the
                // head, stream ads end up ahead of channel ads, which sit ahead of station ads.
                if(stationAdConfig.getStreamAds() != null) {
                    List<AdvertisingConfig> streamAds = stationAdConfig.getStreamAds().get(newStream.getId());
                    if(streamAds != null) {
                        streamAds = new ArrayList<>(streamAds);
                        Collections.reverse(streamAds);
                        mapAdsOnTriggers(streamAds, TriggerType.STREAM);
                    }
                }
            } else {
                // Replaying the same stream leaves the trigger lists as they are. A different
                // stream always replaces the stream triggers.
                if(!newStream.getId().equals(lastPlayedStream.getId())) {
                    streamTriggersProcessed = true;
                    removePreviousStreamTriggers(TriggerType.STREAM);
                    // Channel triggers are kept when the new stream is in the same channel, and
                    // replaced otherwise.
                    if (!isSameChannel(lastPlayedStream, newStream)) {
                        removePreviousStreamTriggers(TriggerType.CHANNEL);
                        if (newStream.getChannel() != null && stationAdConfig.getChannelAds() != null) {
                            List<AdvertisingConfig> channelAds =
                                    stationAdConfig.getChannelAds().get(newStream.getChannel().getId());
                            if (channelAds != null) {
                                channelAds = new ArrayList<>(channelAds);
                                Collections.reverse(channelAds);
                                mapAdsOnTriggers(channelAds, TriggerType.CHANNEL);
                            }
                        }
                    }
                    if (stationAdConfig.getStreamAds() != null) {
                        List<AdvertisingConfig> streamAds = stationAdConfig.getStreamAds().get(newStream.getId());
                        if (streamAds != null) {
                            streamAds = new ArrayList<>(streamAds);
                            Collections.reverse(streamAds);
                            mapAdsOnTriggers(streamAds, TriggerType.STREAM);
                        }
                    }
                }
            }

            // The first non-failed PLAY ad is chosen, and findEligibleTrigger marks it in
            // progress.
            TriggeredAdConfig playAdConfig =
                    findEligibleTrigger(TriggeredAdConfig.TriggersEnum.PLAY);
            if (playAdConfig != null && canShowInterstitial(playAdConfig)) {
                // Rewarded ads start the stream from their own callbacks. That is why true is
                // returned, and why isInterstitial=true makes closing the ad update the
                // interstitial timestamp.
                if (playAdConfig instanceof FacebookRewardedConfig
                        || playAdConfig instanceof AerServRewardedConfig
                        || playAdConfig instanceof AdmobRewardedConfig) {
                    triggerRewardedAd(playAdConfig, newStream, 0, true);
                    return true;
                } else if (playAdConfig instanceof DFPVastConfig) {
                    // A VAST pre-roll must pass both the interstitial gate and the pre-roll gate.
                    // When it does, the player is paused, told to wait for the ad, and opened, and
                    // the stream starts after the ad through resetStream. When it does not, false
                    // lets the caller start the stream.
                    if (canShowPreRollAd(playAdConfig)) {
                        PlayerManager.getInstance().pause();
                        EntryEvent eventToOpenPlayer = new EntryEvent(newStream,
                                EntryEvent.State.WAIT_FOR_DFP, 0L);
                        PlayerManager.getInstance().updateEntry(eventToOpenPlayer);
                        GeneralActionBus.getInstance().post("show_player");
                        setupAndPlayEmbeddedAd((DFPVastConfig)playAdConfig, null, newStream, true);
                        return true;
                    }
                } else {
                    // Other ad types play after interstitialOnPlayDelay seconds, and false tells
                    // the caller to start the stream itself.
                    playTriggeredAd(playAdConfig, interstitialOnPlayDelay, null);
                }
            }
        }
        return false;
    }

    private boolean isSameChannel(Stream s1, Stream s2) {
        // False when either stream has no channel. Two channel-less streams therefore always count
        // as different channels.
        return s1 != null && s2 != null && s1.getChannel()!=null && s2.getChannel()!=null
                && s1.getChannel().getId().equals(s2.getChannel().getId());
    }

    /**
     * Removes, from every trigger list, the entries mapped with this trigger type. Station entries
     * are untouched when STREAM or CHANNEL is given.
     */
    private void removePreviousStreamTriggers(TriggerType triggerType) {
        Log.d(TAG, "removePreviousStreamTriggers...");
        for(TriggeredAdConfig.TriggersEnum trigger : triggeredAdsStatus.keySet()) {
            List<TriggerWrapper> triggerStatuses = triggeredAdsStatus.get(trigger);
            if (triggerStatuses == null) {
                continue;
            }
            for (Iterator<TriggerWrapper> itr = triggerStatuses.iterator(); itr.hasNext(); ) {
                TriggerWrapper ts = itr.next();
                if(ts.triggerType == triggerType) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Play the given ad after X seconds.
     * @param triggeredAdConfig
     */
    private void playTriggeredAd(TriggeredAdConfig triggeredAdConfig, long delaySeconds,
                                 UIComponent.AdScreenNavigatorListener adScreenNavigatorListener) {
        // An ad-free user or a missing config releases both listeners immediately, so callers
        // waiting for an ad go on.
        if(PlayBillingManager.getInstance().isAdsFree() || triggeredAdConfig == null) {
            Log.d(TAG, "playTriggeredAd failed, ads free or adConfig is null");
            interstitialClosed();
            if (adScreenNavigatorListener != null) {
                adScreenNavigatorListener.onAdDone();
            }
            return;
        }
        // generate log data based on the triggered_ad_config
        final String __configDesc =
                 new StringBuilder()
                        .append("class:").append(triggeredAdConfig.getClass().getName())
                        .append(", id:").append(triggeredAdConfig.getId())
                        .append(", adUnit:").append(triggeredAdConfig.getAdUnit())
                        .toString();
        Log.d(TAG, "playTriggeredAd->delay: " + delaySeconds + "->" + __configDesc);
        // delaySeconds is turned into millis, for example 5 into 5000. The gates are checked when
        // the task runs, not when it is posted, so going to the background during the delay
        // cancels the ad.
        handler.postDelayed(() -> {
            Log.d(TAG, "playTriggeredAd->handler for " + __configDesc);
                    long freeTime = (triggeredAdConfig != null && triggeredAdConfig.getFreeTime() != null) ?
                            (triggeredAdConfig.getFreeTime() * 1000L) : noInterstitialTime;
                    long rate = (triggeredAdConfig != null && triggeredAdConfig.getRate() != null) ?
                            (triggeredAdConfig.getRate() * 1000L) : interstitialAdRate;
                    if (triggeredAdConfig != null && canShowInterstitial(freeTime, rate)) {
                        Log.d(TAG, "show interstitial:" + __configDesc);
                        // VAST configs always go through IMA. Other types need a view built
                        // earlier in loadedAdsMap.
                        if (triggeredAdConfig instanceof DFPVastConfig) {
                            setupAndPlayEmbeddedAd((DFPVastConfig) triggeredAdConfig, adScreenNavigatorListener);
                        } else if (loadedAdsMap.containsKey(triggeredAdConfig.getId())) {
                            AdvertisingView trigger = loadedAdsMap.get(triggeredAdConfig.getId());
                            currentLoadedAd = trigger;
                            // The listener is replaced on each play, so callbacks are tied to this
                            // request's navigator listener and config description.
                            trigger.setListener(new AdsListener() {

                                @Override
                                public void onAdClicked() {
                                    Log.d(TAG, "playTriggeredAd->onAdClicked:" + __configDesc);
                                    // Clicking stops the advertisement toast, because the user is
                                    // leaving the interstitial.
                                    trackAdClick(triggeredAdConfig.getId(), trigger.adHashCode());
                                    if (trigger.isInterstitial() && showAdvertisement) {
                                        cancelToastMsg();
                                    }
                                }

                                @Override
                                public void onAdOpened() {
                                    Log.d(TAG, "playTriggeredAd->onAdOpened:" + __configDesc);
                                    // Opening is tracked twice: once through the analytics view
                                    // event keyed by ad unit, and once through trackAdView, which
                                    // is gated by the log level.
                                    AnalyticsManager.getInstance().trackAdView(
                                            ApplicationManager.getLastStationId(),
                                            triggeredAdConfig.getAdUnit());
                                    trackAdView(triggeredAdConfig.getId(), trigger.adHashCode());
                                    if (trigger.isInterstitial() && showAdvertisement) {
                                        showToastMsg();
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    Log.d(TAG, "playTriggeredAd->onAdImpression:" + __configDesc);
                                    trackAdImpression(triggeredAdConfig.getId(), trigger.adHashCode());
                                    // Each impression also reports the advertising tag, marked as
                                    // not caused by user interaction.
                                    getAdvertisingTag(ApplicationManager.getLastStationId(),
                                            triggeredAdConfig.getId(), false, trigger.adHashCode());
                                }

                                @Override
                                public void onAdClosed() {
                                    currentLoadedAd = null;
                                    Log.d(TAG, "playTriggeredAd->onAdClosed:" + __configDesc);
                                    // Closing ends the toast, records the dismissal and releases
                                    // the navigator listener.
                                    if (trigger.isInterstitial() && showAdvertisement) {
                                        cancelToastMsg();
                                    }
                                    trackAdDismissed(triggeredAdConfig.getId(), trigger.adHashCode());
                                    if (adScreenNavigatorListener != null) {
                                        adScreenNavigatorListener.onAdDone();
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    Log.d(TAG, "playTriggeredAd->onAdLoaded:" + __configDesc);
                                    // Marks this config's in-progress trigger entry as successful,
                                    // so it stays eligible.
                                    trackAdLoad(triggeredAdConfig.getId(), trigger.adHashCode());
                                    if (triggeredAdConfig instanceof TriggeredAdConfig) {
                                        updateAdTriggerStatus(triggeredAdConfig, AdStatus.SUCCES);
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(String error) {
                                    Log.d(TAG, "playTriggeredAd->onAdFailedToLoad:" + __configDesc);
                                    currentLoadedAd = null;
                                    // Failures are logged as interstitial or rewarded depending on
                                    // the view. The trigger entry is marked FAILED and the failure
                                    // time starts the reset window used by findEligibleTrigger.
                                    if (trigger.isInterstitial()) {
                                        trackAdFailed(triggeredAdConfig.getId(), error, trigger.adHashCode());
                                    } else {
                                        trackAdRewardFailed(triggeredAdConfig.getId(), error, trigger.adHashCode());
                                    }
                                    if (triggeredAdConfig instanceof TriggeredAdConfig) {
                                        updateAdTriggerStatus(triggeredAdConfig, AdStatus.FAILED);
                                        lastTriggerAdFailedTimeMillis = System.currentTimeMillis();
                                    }
                                    if (adScreenNavigatorListener != null) {
                                        adScreenNavigatorListener.onAdDone();
                                    }
                                }

                                @Override
                                public void onAdRewarded() {
                                    Log.d(TAG, "playTriggeredAd->onAdRewarded:" + __configDesc);
                                    if (!trigger.isInterstitial()) {
                                        trackAdRewardSuccess(triggeredAdConfig.getId(), trigger.adHashCode());
                                    }
                                    super.onAdRewarded();
                                }
                            });
                            // postSetupAd is called before show and load, after the new listener
                            // has been installed.
                            trigger.postSetupAd();

                            // A shown ad records the current time as the last interstitial, which
                            // starts the gap for the next one.
                            if (trigger.isLoaded()) {
                                Log.d(TAG, "play ad for: " + __configDesc);
                                trigger.show();
                                updateLastInterstitialTime();
                            } else {
                                // should give a try for loading and see if we get an ad
                                trigger.load();
                                if (trigger.isLoaded()) {
                                    Log.d(TAG, "play ad for: " + __configDesc);
                                    trigger.show();
                                    updateLastInterstitialTime();
                                } else if (adScreenNavigatorListener != null) {
                                    adScreenNavigatorListener.onAdDone();
                                }
                            }
                        } else if (adScreenNavigatorListener != null) {
                            adScreenNavigatorListener.onAdDone();
                        }
                    } else if (adScreenNavigatorListener != null) {
                        adScreenNavigatorListener.onAdDone();
                    }
            }, delaySeconds*1000);
    }

    /**
     * Plays a VAST ad without changing the stream afterwards.
     */
    private void setupAndPlayEmbeddedAd(DFPVastConfig adsConfig, UIComponent.AdScreenNavigatorListener adScreenNavigatorListener) {
        setupAndPlayEmbeddedAd(adsConfig, adScreenNavigatorListener, null, false);
    }

    /**
     * Setup DFP video Ad in IMA
     * @param adsConfig
     * @param adScreenNavigatorListener
     * @param streamToBePlayedAfter stream to play when the ad ends; if null, the current one is played
     * @param resetStream whether playback should be started when the ad ends or fails
     */
    private void setupAndPlayEmbeddedAd(DFPVastConfig adsConfig,
                                        UIComponent.AdScreenNavigatorListener adScreenNavigatorListener,
                                        Stream streamToBePlayedAfter, boolean resetStream) {
        // Requests a VAST ad through IMA and plays it in adsContainer. On load it tells the player
        // to show the inline view and pauses playback. When it completes, is skipped or fails, the
        // stream is restarted if resetStream is set, and the navigator listener is released.
        // setAdsContainer must have been called first.
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        // Removing the previous request's listeners from the old loader keeps a late answer to
        // that request from running its callbacks.
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }
        if (adsConfig == null || StringUtil.isStringEmpty(adsConfig.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            if (adScreenNavigatorListener != null) {
                adScreenNavigatorListener.onAdDone();
            }
            return;
        }
        if (playingVastManager != null) {
            playingVastManager.destroy();
        }
        // A failed request can still restart playback, so a pre-roll that never loads does not
        // leave the stream stopped.
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to setupLoad DFP VAST" + adErrorEvent.getError().toString());
                if (resetStream) {
                    if (streamToBePlayedAfter == null) {
                        PlayerManager.getInstance().playCurrent();
                    } else {
                        PlayerManager.getInstance().play(streamToBePlayedAfter);
                    }
                }
                trackAdFailed(adsConfig.getId(), adErrorEvent.getError().toString(), null);
                if (adScreenNavigatorListener != null) {
                    adScreenNavigatorListener.onAdDone();
                }
            }
        };
        adsLoadedListener = new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // The new manager is kept in the shared field, so app visibility changes and
                // stream changes can pause, resume or destroy it.
                playingVastManager = adsManagerLoadedEvent.getAdsManager();
                playingVastManager.addAdErrorListener(adErrorEvent -> {
                    Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                    if (resetStream) {
                        if (streamToBePlayedAfter == null) {
                            PlayerManager.getInstance().playCurrent();
                        } else {
                            PlayerManager.getInstance().play(streamToBePlayedAfter);
                        }
                    }
                    trackAdFailed(adsConfig.getId(), adErrorEvent.getError().toString(), null);
                    if (adScreenNavigatorListener != null) {
                        adScreenNavigatorListener.onAdDone();
                    }
                });
                playingVastManager.addAdEventListener(adEvent -> {
                    Log.d(TAG, "Event: " + adEvent.getType());
                    switch (adEvent.getType()) {
                        // Main banners are paused while the video ad plays. The player is told to
                        // show an inline audio or video view depending on the content type; for
                        // example, a type containing "audio" leads to SHOW_INLINE_AUDIO.
                        case LOADED:
                            // This is the first event sent for an ad - it is possible to
                            // determine whether the ad is a video ad or an overlay.
                            pauseMainBanners();
                            if (adEvent.getAd().getContentType().contains("audio")) {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                            } else {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                            }
                            trackAdLoad(adsConfig.getId(), null);
                            playingVastManager.start();
                            // Both timestamps are updated, so a VAST ad counts against both the
                            // pre-roll gap and the interstitial gap.
                            updateLastPreRollAdTime();
                            updateLastInterstitialTime();

                            if (PlayerManager.getInstance().isPlaying()) {
                                PlayerManager.getInstance().pause();
                            }
                            break;
                        case COMPLETED:
                        // The finished ad's manager is destroyed and cleared. Then the listener is
                        // released, the stream is restarted when requested, and main banners get
                        // their tab post again.
                        case SKIPPED:
                            // This event indicates the ad has finished.
                            if (playingVastManager != null) {
                                playingVastManager.destroy();
                                playingVastManager = null;
                            }
                            if (adScreenNavigatorListener != null) {
                                adScreenNavigatorListener.onAdDone();
                            }
                            trackAdVideoSuccess(adsConfig.getId());
                            if (resetStream) {
                                if (streamToBePlayedAfter == null) {
                                    PlayerManager.getInstance().playCurrent();
                                } else {
                                    PlayerManager.getInstance().play(streamToBePlayedAfter);
                                }
                            }
                            resumeMainBanners();
                            break;
                        // IMA asks to resume content. The player hides the inline view and any
                        // interstitial listener is closed.
                        case CONTENT_RESUME_REQUESTED:
                            updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                            interstitialClosed();
                            trackAdVideoDismissed(adsConfig.getId());
                            break;
                        case CLICKED:
                            trackAdClick(adsConfig.getId(), null);
                            break;
                    }
                });
                // Starting the manager leads IMA to send LOADED, where start() is called.
                playingVastManager.init();
            }
        };
        // Create the ads loader.
        ImaSdkSettings sdkSettings = new ImaSdkSettings();
        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        // A new loader is made per request with default SDK settings.
        mAdsLoader = sdkFactory.createAdsLoader(context, sdkSettings);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        // The container is made visible before IMA draws into it.
        adsContainer.setVisibility(View.VISIBLE);
        adDisplayContainer.setAdContainer(adsContainer);
        AdsRequest adsRequest = sdkFactory.createAdsRequest();
        // For VAST configs the ad unit field holds the ad tag URL sent to IMA.
        adsRequest.setAdTagUrl(adsConfig.getAdUnit());
        adsRequest.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(adsRequest);
    }

    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Notifies and forgets the pending listener, so a second call does nothing.
     */
    public void interstitialClosed() {
        if (adsListener != null) {
            adsListener.onAdClosed();
            adsListener = null;
        }
    }

    /**
     * True when the given activity class name matches the AdMob or InMobi interstitial activity.
     */
    public boolean isLabelInterstitialDisplayed(String activityName) {
        return AERSERV_INTERSTITIAL.equals(activityName) ||
                ADMOB_INTERSTITIAL.equals(activityName);
    }

    /**
     * Renders the player ad: a large station banner placed in the player if there is one,
     * else the ad configured for the given view id.
     */
    public void renderAdsInPlayer(ViewGroup parentContainer, TextView adsLabel, ImageView adsClose,
                                  String viewId, final AdsListener adsListener) {
        // Player ads need a station config, and the station ad list must exist because it is
        // iterated without a check.
        if (stationAdConfig == null) {
            return;
        }
        // first attempt: search large station banners with no placement or the player placement
        AdvertisingConfig interscrollerAdConfig = null;
        for (AdvertisingConfig aConfig : stationAdConfig.getStationAds()) {
            if (aConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig)aConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerAdConfig.getSize() && ( bannerAdConfig
                        .getPlacement() == null || bannerAdConfig.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    interscrollerAdConfig = bannerAdConfig;
                    break;
                }
            }
        }
        if (interscrollerAdConfig != null ) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + interscrollerAdConfig.getAdUnit());
            // The ad-free check only guards this branch; the view-id branch relies on the check
            // inside loadLayoutAd.
            if (PlayBillingManager.getInstance().isAdsFree()) {
                return;
            }
            WeakReference<ViewGroup> wRefParent = new WeakReference<>(parentContainer);
            displayBanner(wRefParent, adsLabel, adsClose, interscrollerAdConfig, adsListener);
        } else {
            // second attempt: check the given viewId
            if (!TextUtils.isEmpty(viewId) && stationAdConfig.getViewAds().containsKey(viewId)) {
                loadLayoutAd(parentContainer, adsLabel, adsClose, viewId, adsListener, false);
            }
        }
    }

    /**
     * Checks whether there is an ad to show in the player
     * @param viewId
     * @return
     */
    public boolean hasPlayerAds(String viewId) {
        // Mirrors renderAdsInPlayer without loading anything. It returns true for the first large
        // banner with no placement or the player placement, or for a view id that has an ad.
        if (stationAdConfig == null) {
            return false;
        }
        // first attempt: search large station banners with no placement or the player placement
        for (AdvertisingConfig aConfig : stationAdConfig.getStationAds()) {
            if (aConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig)aConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerAdConfig.getSize() && ( bannerAdConfig
                        .getPlacement() == null || bannerAdConfig.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    return true;
                }
            }
        }
        // second attempt: check given view id
        if (!TextUtils.isEmpty(viewId) && stationAdConfig.getViewAds().containsKey(viewId)) {
            return true;
        }
        return false;
    }


    /**
     * Plays the first rewarded station ad as a non-interstitial. rewardTime is granted as bonus
     * time when the ad closes. With no rewarded ad configured, the stream is played directly.
     */
    public void triggerRestrictedAd(Stream stream, int rewardTime) {
        for(AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if (advertisingConfig instanceof AdmobRewardedConfig
                    || advertisingConfig instanceof FacebookRewardedConfig
                    || advertisingConfig instanceof AerServRewardedConfig) {
                triggerRewardedAd(advertisingConfig, stream, rewardTime, false);
                return;
            }
        }
        if (stream != null) {
            PlayerManager.getInstance().play(stream);
        }
    }

    /**
     * Resolves the config id and posts a report request for it. The id may be null when nothing
     * matches.
     */
    public void triggerAdReport(String viewId, String adConfigId, Event.ScreenEnum screenEnum) {
        adConfigId = getAdConfigId(viewId, adConfigId);
        AdReportingBus.getInstance().post(new AdReportingEvent(adConfigId, screenEnum));
    }

    /**
     * Reports the large player banner when there is one, otherwise the banner configured for
     * viewId.
     */
    public void triggerAdReport(String viewId, Event.ScreenEnum screenEnum) {
        if (stationAdConfig == null) {
            return;
        }
        AdvertisingConfig interscrollerAdConfig = null;
        for (AdvertisingConfig aConfig : stationAdConfig.getStationAds()) {
            if (aConfig instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfig = (BannerAdConfig)aConfig;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerAdConfig.getSize() && ( bannerAdConfig
                        .getPlacement() == null || bannerAdConfig.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER)) {
                    interscrollerAdConfig = bannerAdConfig;
                    break;
                }
            }
        }
        String adConfigId = interscrollerAdConfig != null ? interscrollerAdConfig.getId() :
                getAdConfigIdByViewId(viewId);
        AdReportingBus.getInstance().post(new AdReportingEvent(adConfigId, screenEnum));
    }

    private String getAdConfigId(String viewId, String adConfigId) {
        // With no viewId, adConfigId is treated as an ad unit and matched against station banners.
        // For example, ("", "unitX") returns the id of the banner whose unit is unitX. Otherwise,
        // or when nothing matches, the view-id lookup decides, and it returns null for an empty
        // viewId.
        if (TextUtils.isEmpty(viewId) && !TextUtils.isEmpty(adConfigId)
                && stationAdConfig != null && stationAdConfig.getStationAds() != null) {
            for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
                if (advertisingConfig.getAdUnit().equals(adConfigId)
                            && advertisingConfig instanceof BannerAdConfig) {
                    return advertisingConfig.getId();
                }
            }
        }
        return getAdConfigIdByViewId(viewId);
    }

    private String getAdConfigIdByViewId(String viewId) {
        if (TextUtils.isEmpty(viewId) || stationAdConfig == null || !stationAdConfig.getViewAds().containsKey(viewId)) {
            return null;
        }
        AdvertisingConfig advertisingConfig = stationAdConfig.getViewAds().get(viewId);
        // Only banner configs produce an id. Any other ad type on the view gives null.
        return advertisingConfig != null && advertisingConfig instanceof BannerAdConfig?
                advertisingConfig.getId() : null;
    }

    /**
     * Shows a rewarded ad from the built view in loadedAdsMap. When the ad closes it grants bonus
     * time and starts the restricted stream; when it fails to load, it only starts the stream.
     * Prompt-triggered views are handed to the UI through RewardedAdBus instead of being shown
     * here.
     */
    private synchronized void triggerRewardedAd(AdvertisingConfig adConfig, final Stream restrictedStream,
                                                final int rewardTime, final boolean isInterstitial) {
        if(stationAdConfig == null) {
            Log.e(TAG, "No station ad config provided");
            return;
        }
        // generate log data based on the triggered_ad_config
        final String __configDesc =
                new StringBuilder()
                        .append("class:").append(adConfig.getClass().getName())
                        .append(",id:").append(adConfig.getId())
                        .append(",adUnit:").append(adConfig.getAdUnit())
                        .toString();
        Log.d(TAG, new StringBuilder()
                .append("triggerRewardedAd-> ")
                .append(__configDesc)
                .append("  rewardTime  ").append(restrictedStream != null ? restrictedStream.getId(): "")
                .toString());
        try {
            // When the config has no built view, trigger is null and the resulting exception is
            // caught and logged below. In that case the restricted stream is started there.
            final AdvertisingView trigger = loadedAdsMap.get(adConfig.getId());
            trigger.postSetupAd();
            currentLoadedAd = trigger;
            trigger.setListener(new AdsListener() {

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "triggerRewardedAd->onAdOpened:" + __configDesc);
                    AnalyticsManager.getInstance().trackAdView(
                            ApplicationManager.getLastStationId(),
                            adConfig.getAdUnit());
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "triggerRewardedAd->onAdClicked:" + __configDesc);
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "triggerRewardedAd->onAdClosed:" + __configDesc);
                    currentLoadedAd = null;
                    trackAdDismissed(adConfig.getId(), trigger.adHashCode());
                    // Bonus time is added on every close, whether or not the reward callback
                    // fired. The pre-roll path passes 0.
                    RestrictionsManager.getInstance().addBonusTime(rewardTime);

                    // The stream is started only if it is not already playing, so a close after
                    // the stream began does not restart it.
                    if (restrictedStream != null && !PlayerManager.getInstance()
                            .isStreamPlaying(restrictedStream.getId())) {
                        PlayerManager.getInstance().play(restrictedStream);
                    }
                    if (isInterstitial) {
                        updateLastInterstitialTime();
                    }
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "triggerRewardedAd->onAdLoaded:" + __configDesc);
                    trackAdLoad(adConfig.getId(), trigger.adHashCode());
                }

                @Override
                public void onAdFailedToLoad(String error) {
                    Log.d(TAG, "triggerRewardedAd->onAdFailedToLoad:" + __configDesc + ":reason" + error);
                    currentLoadedAd = null;
                    trackAdRewardFailed(adConfig.getId(), error, trigger.adHashCode());
                    if (restrictedStream != null && !PlayerManager.getInstance()
                            .isStreamPlaying(restrictedStream.getId())) {
                        PlayerManager.getInstance().play(restrictedStream);
                    } else {
                        Log.d(TAG, "nothing to start");
                    }
                    // Failed triggered configs are marked FAILED and start the reset window.
                    if (adConfig instanceof TriggeredAdConfig) {
                        updateAdTriggerStatus(adConfig, AdStatus.FAILED);
                        lastTriggerAdFailedTimeMillis = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdRewarded() {
                    Log.d(TAG, "triggerRewardedAd->onAdRewarded:" + __configDesc);
                    trackAdRewardSuccess(adConfig.getId(), trigger.adHashCode());
                    if (adConfig instanceof TriggeredAdConfig) {
                        updateAdTriggerStatus(adConfig, AdStatus.SUCCES);
                    }
                }
            });

            // When the view is prompt-triggered, the RewardedAdEvent carries the view and the
            // stream to the UI. Otherwise playback is paused and the ad shown at once.
            if (trigger.isLoaded()) {
                if (trigger.isTriggeredByPrompt()) {
                    RewardedAdBus.getInstance().post(new RewardedAdEvent(trigger, restrictedStream));
                } else {
                    PlayerManager.getInstance().pause();
                    trigger.show();
                }
            } else {
                // should give a try for loading and see if we get an ad
                trigger.load();
                if (trigger.isLoaded()) {
                    if (trigger.isTriggeredByPrompt()) {
                        RewardedAdBus.getInstance().post(new RewardedAdEvent(trigger, restrictedStream));
                    } else {
                        PlayerManager.getInstance().pause();
                        trigger.show();
                    }
                } else if (restrictedStream != null && !PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().play(restrictedStream);
                } else {
                    Log.d(TAG, "nothing to start");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not triggerRewardedAd for config id:" + adConfig.getId() + ",adUnitId:" + adConfig.getAdUnit(), e);
            if (restrictedStream != null && !PlayerManager.getInstance().isStreamPlaying(restrictedStream.getId())) {
                PlayerManager.getInstance().play(restrictedStream);
            }
        }
    }

    /**
     * Saved right away, so the gap survives app restarts.
     */
    private void updateLastInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime).apply();
    }

    /**
     * Saved right away, so the pre-roll gap survives app restarts.
     */
    private void updateLastPreRollAdTime() {
        lastPreRollTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_PREROLL_TIME, lastPreRollTime).apply();
    }

    public boolean rewardedAdReady() {
        // Only the first rewarded station config is checked. Its built view's loaded state is the
        // answer, even if a later rewarded config is ready.
        for(AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            try {
                if (advertisingConfig instanceof AdmobRewardedConfig
                        || advertisingConfig instanceof FacebookRewardedConfig
                        || advertisingConfig instanceof AerServRewardedConfig) {
                    AdvertisingView baseView = loadedAdsMap.get(advertisingConfig.getId());
                    return baseView != null && baseView.isLoaded();
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not check for ready rewards for config:" + advertisingConfig.getId(), e);
            }
        }
        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    public boolean isRewardedAdFacebook() {
        // True when some Facebook rewarded config has a built view, whether or not that view is
        // loaded.
        for (AdvertisingConfig advertisingConfig : stationAdConfig.getStationAds()) {
            if ((advertisingConfig instanceof FacebookRewardedConfig)) {
                AdvertisingView baseView = loadedAdsMap.get(advertisingConfig.getId());
                if (baseView != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public BannerAdConfig getBannerAdConfig() {
        // Default station banner. It is null from the start of getStationConfig until station,
        // channel or stream mapping sets it.
        return bannerAdConfig;
    }

    /**
     * Type of trigger used in an ad
     */
    public enum TriggerType {
        STATION,
        STREAM,
        CHANNEL
    }

    /**
     * Lifecycle of a trigger entry. NONE, INPROGRESS and SUCCES are all eligible; FAILED is
     * skipped until the reset window clears it.
     */
    public enum AdStatus {
        NONE, INPROGRESS, SUCCES, FAILED
    }

    /**
     * Callbacks for ad events
     */
    public static abstract class AdsListener {

        public void onAdOpened() {};

        public void onAdClicked() {};

        public void onAdClosed() {};

        public void onAdLoaded() {};

        public void onAdRewarded() {};

        public void onAdFailedToLoad(String error) {};

        public void onAdImpression() {};

    }


    /**
     * Inner class used to save the adconfig type and the trigger
     */
    class TriggerWrapper {
        private TriggeredAdConfig adConfig;
        private AdStatus status;
        private TriggerType triggerType;
        private TriggerWrapper(TriggeredAdConfig adConfig, AdStatus status, TriggerType triggerType) {
            this.adConfig = adConfig;
            this.status = status;
            this.triggerType = triggerType;
        }
    }

    /**
     * Use this messages to invoke ads in the player
     */
    private void updateEntry(AdsEvent event) {
        // Events reach subscribers after a hop through the computation scheduler and then the main
        // thread.
        adsEventSubject.onNext(event);
    }

    /**
     * Cancel the toast shown at the top of the screen
     */
    private void cancelToastMsg() {
        // The flag is checked by any tick already running. Removing all callbacks stops the ticks
        // that are still queued.
        adDissmissed = true;
        if (toastAdMsg != null) {
            toastAdMsg.cancel();
        }
        interstitialHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Repeatedly show a toast at the top of the screen to inform user that there is an interstitial
     * To be used only for interstitials
     */
    private void showToastMsg() {
        // The first toast appears after 1000 ms and is then renewed every 2000 ms, so at t=1s, 3s,
        // 5s and so on. Each new toast cancels the previous one, so one is visible at a time until
        // cancelToastMsg runs.
        adDissmissed = false;
        interstitialHandler.postDelayed(new Runnable() {

            public void run() {
                if (adDissmissed) {
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    interstitialHandler.removeCallbacksAndMessages(null);
                } else {
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    toastAdMsg = buildToastMessage();
                    toastAdMsg.show();
                    interstitialHandler.postDelayed(this, 2000);
                }
            }
        }, 1000);
    }

    private Toast buildToastMessage() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The text is replaced by the inflated layout set as the view. The toast sits at the top
        // center of the screen.
        Toast toast = Toast.makeText(context, StringsManager.getInstance().getString(R.string.an_advertisement), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,0,0);
        View layout = inflater.inflate(R.layout.an_advertisement_toast,null);
        toast.setView(layout);
        return toast;
    }

    void trackAdImpression(String configId, String adHashCode) {
        // Clicks and impressions are tracked at level 1 and above. For example, adLogLevel 1
        // tracks this call but not loads (level 3) or dismissals (level 2).
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdImpression(station, configId, adHashCode);
        }
    }

    void trackAdClick(String configId, String adHashCode) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(station, configId, adHashCode);
        }
    }

    void trackAdLoad(String configId, String adHashCode) {
        // Load events need level 3, the highest threshold, so they are tracked only at the most
        // detailed logging level.
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(station, configId, adHashCode);
        }
    }

    private void trackAdFailed(String configId, String error, String adHashCode) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(station, configId, error, adHashCode);
        }
    }

    void trackAdRewardSuccess(String configId, String adHashCode) {
        // Reward, video and dismissal events need level 2.
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardSuccess(station, configId, adHashCode);
        }
    }

    void trackAdRewardFailed(String configId, String error, String adHashCode) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardFailed(station, configId, error, adHashCode);
        }
    }

    private void trackAdVideoSuccess(String configId) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoSuccess(station, configId);
        }
    }

    private void trackAdVideoDismissed(String configId) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoDismissed(station, configId);
        }
    }

    private void trackAdView(String configId, String adHashCode) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdView(station, configId, adHashCode);
        }
    }

    void trackAdDismissed(String configId, String adHashCode) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdDismissed(station, configId, adHashCode);
        }
    }

    /**
     * Find the first ad which are ready to 'do their job'
     * @param triggerEnum
     * @return a trigget which is ready to roll
     */
    private TriggeredAdConfig findEligibleTrigger(TriggeredAdConfig.TriggersEnum triggerEnum) {
        // With no list for this trigger, or an empty list, there is nothing to play.
        List<TriggerWrapper> triggerStatusList = triggeredAdsStatus.get(triggerEnum);
        TriggeredAdConfig nextConfig = null;
        if (triggerStatusList == null || triggerStatusList.isEmpty()) {
            return nextConfig;
        }
        //reset all triggers status after a period of time
        if (lastTriggerAdFailedTimeMillis != 0) {
            // The reset period comes from a resource in seconds. For example, 300 gives 300,000
            // ms, after which every FAILED entry of every trigger goes back to NONE and the clock
            // stops.
            final long resetMillis = context.getResources()
                    .getInteger(R.integer.cfg_reset_trigger_failed_seconds) * 1000;
            final long now = System.currentTimeMillis();
            Log.d(TAG, "findEligibleTrigger-> diff is:" +
                    (now - lastTriggerAdFailedTimeMillis) + ";" + now +
                    "is:" + Util.getDate(now) + " lastTriggerAdFailedTimeMillis:"+
                    Util.getDate(lastTriggerAdFailedTimeMillis));
            if (now - lastTriggerAdFailedTimeMillis > resetMillis) {
                Log.d(TAG, "findEligibleTrigger-> reset all triggers status");
                for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdsStatus.keySet()) {
                    for (Iterator<TriggerWrapper> itr = triggeredAdsStatus.get(trigger).iterator();
                            itr.hasNext(); ) {
                        TriggerWrapper ts = itr.next();
                        ts.status = AdStatus.NONE;
                    }
                }
                lastTriggerAdFailedTimeMillis = 0;
            }
        }

        //find the first ad ready to roll next
        for (TriggerWrapper triggerStatus : triggerStatusList) {
            switch(triggerStatus.status) {
                case INPROGRESS:
                case NONE:
                case SUCCES:
                    nextConfig = triggerStatus.adConfig;
                    //mark the chosen ad as in progress
                    triggerStatus.status = AdStatus.INPROGRESS;
                    break;
                case FAILED:
                default:
                    break;
            }
            if(nextConfig != null) {
                break;
            }
        }
        return nextConfig;
    }

    private void updateAdTriggerStatus(AdvertisingConfig adConfig, AdStatus status) {
        // Updates the first INPROGRESS entry with this config id found across the trigger lists.
        // The order between trigger lists follows HashMap iteration. Entries in other states are
        // left alone.
        topmostLoop: for(TriggeredAdConfig.TriggersEnum trigger : triggeredAdsStatus.keySet()) {
            for(TriggerWrapper triggerStatus :  triggeredAdsStatus.get(trigger)) {
                if(triggerStatus.adConfig.getId().equals(adConfig.getId())) {
                    if(triggerStatus.status == AdStatus.INPROGRESS) {
                        triggerStatus.status = status;
                        break topmostLoop;
                    }
                }
            }
        }
    }

    private boolean isPremiumStream(Stream stream) {
        // True only when the stream's channel is marked as premium content.
        return stream != null && stream.getChannel() != null && stream.getChannel().getPremiumContent();
    }

    /**
     * Starts the needed SDKs and maps station ads onto triggers, then builds views in this order:
     * triggered station ads, all channel ads, all stream ads, then any remaining station ads such
     * as banners. The station ads must be mapped first, because the loop below reads the trigger
     * lists.
     */
    private void initSDKAndAds(StationAdConfig stationAdConfig) {
        initAdmob();
        initFacebook();
        initMopub();
        initMGID();
        applyStationConfig(stationAdConfig);
        Log.d(TAG, "Setup stations ads triggers....");
        for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdsStatus.keySet()) {
            for(TriggerWrapper triggerWrapper : triggeredAdsStatus.get(trigger)) {
                // A VAST ad under SELECT_STATION plays as soon as the station is set up. VAST ads
                // under other triggers go through setupTriggerAd like any other type.
                if(triggerWrapper.adConfig instanceof DFPVastConfig &&
                        trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    setupAndPlayEmbeddedAd((DFPVastConfig)triggerWrapper.adConfig, null);
                } else {
                    setupTriggerAd(triggerWrapper.adConfig);
                }
            }
        }
        Log.d(TAG, "Setup stations channel ads triggers....");
        // Channel and stream ads are built up front, so their views already exist when
        // showPrerollAds maps them onto triggers.
        if (stationAdConfig.getChannelAds() != null) {
            for(String channelId : stationAdConfig.getChannelAds().keySet()) {
                setupTriggerAds(stationAdConfig.getChannelAds().get(channelId));
            }
        }
        Log.d(TAG, "Setup stations stream ads triggers....");
        if (stationAdConfig.getStreamAds() != null) {
            for(String streamId : stationAdConfig.getStreamAds().keySet()) {
                setupTriggerAds(stationAdConfig.getStreamAds().get(streamId));
            }
        }
        // Station ads that no trigger built, for example banners, get a view with no trigger.
        // Entries without an ad unit are skipped.
        for(AdvertisingConfig aconfig : stationAdConfig.getStationAds()) {
            if (aconfig != null && aconfig.getAdUnit() != null) {
                if (loadedAdsMap.get(aconfig.getId()) == null && activityRef.get() != null) {
                    Log.d(TAG, "Setup other ads: " + aconfig);
                    AdvertisingView trigger = AdvertisingView.builder(aconfig , stationAdConfig)
                            .withAppContext(context)
                            .withTrigger(null)
                            .withActivityContext(activityRef.get())
                            .build();
                    if(trigger!=null) {
                        trigger.setupAd();
                        loadedAdsMap.put(aconfig.getId(), trigger);
                    }
                }
            }
        }
    }

    private void initMopub() {
    }
}
