/*
 * Runs the whole app on one screen for one station at a time. On start it picks the station from
 * several sources in turn: intent extras, the app default, a news-source match, the last station
 * used, or the first station. It then loads the station's layout, data, ad config and channels
 * together, plus press categories when the station has a news source. The loaded layout becomes
 * the root UI component inside the content container. The station selector is a drawer list, a
 * searchable directory or an animated top menu, and content named in the intent opens on top. The
 * call order is loadStation, loadStationView, the first non-zero layout pass, then
 * setupStationView; any failure goes to onLoadError, whose retry view calls loadStation again.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.UpdateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStation;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportDialog;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdsDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.rating.AppRater;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermission;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Class that hosts the whole app on a single screen. Both station menu and more are hosted here, switching between them using the same logic
 * on a single screen by updating the {@link SingleScreenActivity#content} view.
 */
public class SingleScreenActivity extends BaseActivity implements StationSelector, TopMenuHolder {

    /**
     * Intent extra keys. KEY_STATION_ID and KEY_SOURCE_ID choose the station in initialize and
     * onNewIntent; the others pick what openContentFromIntent and openViewFromIntent open once the
     * station is shown.
     */
    public static String KEY_STATION_ID = "player.key_station_id";
    public static String KEY_URL = "player.key_url";
    public static String KEY_NOTIFICATION_ID = "player.key_notification_id";
    public static String KEY_STREAM_ID = "player.key_stream_id";
    public static String KEY_CHANNEL_ID = "player.key_channel_id";
    public static String KEY_ARTICLE_ID = "player.key_article_id";
    public static String KEY_FIRST_VIEW = "player.key_first_view";
    public static String KEY_SOURCE_ID = "player.key_source_id";

    /**
     * Resolved once in initialize and used by every loading step. onNewIntent compares an incoming
     * station against it to decide between opening content here and restarting on another station.
     */
    private String stationId;
    /**
     * Holds either the root UI component's view or the load error view. updateTopMenuPosition also
     * drives its position so it moves with the top menu.
     */
    private SingleScreenContentView content;
    private ProgressBar loadingView;

    /**
     * Created on the first load error and kept, so later errors only call onError on the same view
     * instead of adding another.
     */
    private StationLoadErrorView stationLoadErrorView;

    /**
     * Both subscriptions belong to one loadStation attempt. cleanSubscriptions releases them at
     * the start of each attempt, after success and on failure.
     */
    Subscription pressSubscription;
    Subscription stationSubscription;

    /**
     * Only assigned in DIRECTORY mode; the favourite and recent station subscriptions write their
     * lists into it.
     */
    private StationDirectoryAdapter adapter;
    /**
     * Only assigned in DIRECTORY mode, where the back button and the recycler touch listener use
     * it.
     */
    AutoCompleteTextView searchView;

    /**
     * These four subscriptions live as long as the activity and are released only in clean.
     */
    private Subscription playerSubscription;
    private Subscription generalActionSubscription;
    private Subscription rewardedAdsSubscription;
    private Subscription adReportingSubscription;

    /**
     * The top menu card, the space it resizes and the transformer that moves it.
     * updateTopMenuPosition drives all three with a position where 0 is fully open and 1 is
     * hidden.
     */
    private CardView topMenuHolder;
    private Space topMenuSpace;
    private ResizeAndMoveTransformer topMenuTransformer;

    /**
     * Preference read with a default of true. The selector therefore opens on the first successful
     * station setup, and setupStationView then stores false.
     */
    private static final String KEY_FIRST_RUN = "single_screen_first_run";
    /**
     * Selector types shown through the drawer. Any other type, such as TOPMENU, is opened and
     * closed through the animated top menu instead.
     */
    private static final List<Application.StationSelectorEnum> LEFT_DRAWER = new ArrayList<Application.StationSelectorEnum>() {{
        add(Application.StationSelectorEnum.DIRECTORY);
        add(Application.StationSelectorEnum.LEFTMENU);
    }};

    private SharedPreferences sharedPreferences;

    // stationSelectorType.LEFTMENU=default value
    // assign the actual station menu type used in the application
    private Application.StationSelectorEnum stationSelectorType = Application.StationSelectorEnum.LEFTMENU;

    /**
     * Null until setupStationView builds it. onNewIntent treats null as still loading, and
     * onBackPressed and isTopScrollable fall back to their defaults while it is null.
     */
    private UIComponent uiComponent;
    private View leftDrawer;
    private CustomDrawerLayout drawerLayout;

    /**
     * When no Initializer instance exists yet, this activity is the app's first screen, so the
     * app-wide load timer starts here. setupStationView ends that timer and reports the total.
     */
    @Override
    protected void onCreate() {
        //If this activity loads first mark the TS
        if (Initializer.getInstance() == null) {
            Profiler.getInstance().start("application:load");
        }
        super.onCreate();
    }

    /**
     * Puts the screen into its loading state, resolves which station to show, then starts the
     * asynchronous station load.
     */
    @Override
    protected void initialize() {
        super.initialize();
        Log.d(TAG, "initialize");

        setContentView(R.layout.an_single_screen_activity);

        //Start rate app checker.
        AppRater.init(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Setup views
        loadingView = (ProgressBar) findViewById(R.id.loading_progress);
        // Tints the spinner with the configured loading color, multiplied over the drawable.
        loadingView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.an_splashing_loading_color), PorterDuff.Mode.MULTIPLY);

        content = (SingleScreenContentView) findViewById(R.id.activity_content);
        topMenuHolder = (CardView) findViewById(R.id.top_list_holder);
        topMenuSpace = (Space) findViewById(R.id.spacer);

        // Loading state: only the spinner and the optional logo show. Content and the top menu
        // stay hidden until the station view is ready.
        loadingView.setVisibility(View.VISIBLE);
        findViewById(R.id.logo).setVisibility(getResources().getBoolean(R.bool.cfg_show_app_logo) ? View.VISIBLE : View.GONE);
        content.setVisibility(View.GONE);
        topMenuHolder.setVisibility(View.GONE);

        // Station resolution order: explicit extra, app default, news-source match, last used
        // station if still listed, first station. Each later step runs only while stationId is
        // still null.
        stationId = getIntent().getStringExtra(KEY_STATION_ID);

        if (stationId == null) {
            stationId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
        }
        if (stationId == null) {
            // The loop does not stop at the first match. If several stations share the same news
            // source, the last one in list order wins.
            if (getIntent().getStringExtra(KEY_SOURCE_ID) != null) {
                // if source id is set then check if is a news source and use it
                for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                    if (station.getNewsSource() != null) {
                        if (station.getNewsSource().equals(getIntent().getStringExtra(KEY_SOURCE_ID))) {
                            // this is right station
                            stationId = station.getId();
                        }
                    }
                }
            }
        }
        // The stored last station is kept only if its id still appears in the app's station list;
        // otherwise it is dropped and the next fallback applies.
        if (stationId == null) {
            //No default set. Find last station
            stationId = ApplicationManager.getLastStationId();
            boolean found = false;
            if (stationId != null) {
                for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                    if (station.getId().equals(stationId)) {
                        found = true;
                    }
                }
            }
            if (!found) {
                stationId = null;
            }
        }
        // This needs at least one station in the application; get(0) throws on an empty list.
        if (stationId == null) {
            // Nothing set yet. Just default to first station.
            stationId = ApplicationManager.getInstance().getApplication().getStations().get(0).getId();
        }

        Log.d(TAG, "stationId=" + stationId);

        // Appends the station id to the log tag so each log line from this screen names its
        // station.
        TAG = TAG + "-" + stationId;

        // Keeps the screen awake only while a video entry is started; any other state of a video
        // entry clears the flag. Events for non-video entries leave the flag unchanged.
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            if (entryEvent.getEntry() != null && Util.isVideo(entryEvent.getEntry())) {
                if (entryEvent.getState() != null && entryEvent.getState() == EntryEvent.State.STARTED) {
                    setScreenOn(true);
                } else {
                    setScreenOn(false);
                }
            }
        });
        // loadStation returns at once. Billing and restrictions therefore initialize while the
        // station is still loading.
        loadStation();

        PlayBillingManager.initialize(this);
        RestrictionsManager.initialize(this);
    }

    /**
     * Needs uiComponent, which exists only after setupStationView has run.
     */
    public void openView(String url){
        uiComponent.openView(WebView.createUIObject(uiComponent,url));
    }

    /**
     * Called from setupStationView once the station is loaded. It configures the drawer or top
     * menu for the configured selector type.
     */
    private void handleDrawer() {
        // A null selector in the app config keeps the LEFTMENU default.
        if (ApplicationManager.getInstance().getApplication().getStationSelector() != null) {
            stationSelectorType = ApplicationManager.getInstance().getApplication().getStationSelector();
        }

        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        // Single-station apps keep these defaults: a locked drawer and hidden content position,
        // and no selector is built.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //Locked by default
        drawerLayout.setSelectorEnum(stationSelectorType);
        content.setPosition(-1); //Hide by default
        leftDrawer = findViewById(R.id.an_left_drawer);
        // Starting the transformer at 1.0 matches the hidden end of updateTopMenuPosition.
        topMenuTransformer = new ResizeAndMoveTransformer(topMenuSpace);
        topMenuTransformer.setTargetMarginTop(0);
        topMenuTransformer.updatePosition(1.0f);

        final RecyclerView leftDrawerList = (RecyclerView) findViewById(R.id.left_drawer_list);
        final View directoryView = findViewById(R.id.left_drawer_directory);

        //Don't allow station selector for 1 station app
        if (ApplicationManager.getInstance().getApplication().getStations().size() > 1) {

            // LEFTMENU and DIRECTORY unlock the drawer and fill it differently; TOPMENU fills the
            // horizontal strip and sets content to the closed position 1.
            switch (stationSelectorType) {
                case LEFTMENU:
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); //unlocked
                    leftDrawer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.an_left_drawer_width);
                    leftDrawerList.setVisibility(View.VISIBLE);
                    directoryView.setVisibility(View.GONE);
                    leftDrawerList.setLayoutManager(new LinearLayoutManager(this));

                    // When every station falls into one section, including when none has a
                    // section, a plain list is used. Otherwise each section gets a header followed
                    // by its stations.
                    final Map<String, List<Station>> sections = buildSectionStations();
                    if (sections.size() == 1) {
                        leftDrawerList.setAdapter(new StationSelectorAdapter(SingleScreenActivity.this, stationId, Application.StationSelectorEnum.LEFTMENU));
                    } else {
                        List<StationSectionElement> items = new ArrayList<>();
                        // Section order follows HashMap key iteration, so it is neither
                        // alphabetical nor config order. Stations within a section keep the
                        // application's order.
                        List<String> keys = new ArrayList<>(sections.keySet());
                        for (String k : keys) {
                            items.add(new StationSectionHeader(k));
                            for (Station st : sections.get(k)) {
                                StationSectionInfo info = new StationSectionInfo(st.getId(), st.getName());
                                // A logo is attached only when the station has images and a
                                // non-empty logo string.
                                if (st.getImages() != null && !StringUtil.isStringEmpty(st.getImages().getLogo())) {
                                    info.setImage(st.getImages().getLogo());
                                }
                                items.add(info);
                            }
                        }
                        leftDrawerList.setAdapter(new StationSectionSelectorAdapter(SingleScreenActivity.this, stationId, items));
                    }

                    break;
                case DIRECTORY:
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); //unlocked
                    leftDrawerList.setVisibility(View.GONE);
                    directoryView.setVisibility(View.VISIBLE);
                    // Back from the directory clears the search text, hides the keyboard and
                    // closes the drawer.
                    findViewById(R.id.back_btn).setOnClickListener(v -> {
                        searchView.setText("");
                        hideKeyboard();
                        closeStationSelector();
                    });
                    final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    recycler.setAdapter(adapter = new StationDirectoryAdapter(SingleScreenActivity.this));
                    recycler.setBackgroundColor(ApplicationManager.getInstance().appMenuBackgroundColor());

                    // Id to Station lookup, used to match stored favourite and recent records and
                    // to feed the search adapter.
                    final Map<String, Station> stations = new HashMap<>();
                    for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                        stations.put(station.getId(), station);
                    }

                    // Each favourites emission rebuilds both the favourites list and the full
                    // list, because the full list carries favourite flags. Recents only rebuild
                    // the recent list. Each emission then refreshes the adapter.
                    RealmStationManager.getInstance().subscribeToFavouriteStations(realmStations -> {
                        List<StationDirectoryInfo> list = buildList(realmStations, stations);
                        adapter.setFav(list);

                        List<StationDirectoryInfo> full = buildFullList(realmStations, stations);
                        adapter.setAll(full);

                        adapter.notifyDataSetChanged();
                    });
                    RealmStationManager.getInstance().subscribeToRecentStations(realmStations -> {
                        List<StationDirectoryInfo> list = buildList(realmStations, stations);
                        adapter.setRec(list);
                        adapter.notifyDataSetChanged();
                    });

                    findViewById(R.id.search_section).setBackgroundColor(ApplicationManager.getInstance().appMenuHeaderColor());

                    searchView = (AutoCompleteTextView) findViewById(R.id.simpleSearchView);
                    searchView.setHint(StringsManager.getInstance().getString(R.string.an_directory_search_hint));
                    // Tints the first compound drawable, the left one, with the menu header color.
                    searchView.getCompoundDrawables()[0].setColorFilter(ApplicationManager.getInstance().appMenuHeaderColor(), PorterDuff.Mode.SRC_ATOP);

                    // Built from the map's values, so search suggestions follow HashMap order
                    // rather than config order.
                    List<Station> allStations = new ArrayList<>(stations.values());
                    SearchStationAdaptor searchAdapter = new SearchStationAdaptor(SingleScreenActivity.this, 0, allStations);
                    searchView.setAdapter(searchAdapter);

                    // Losing focus hides the keyboard. Touching the list clears the search field's
                    // focus, and returning false lets the touch still reach the list.
                    searchView.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!hasFocus) {
                            hideKeyboard();
                        }
                    });

                    recycler.setOnTouchListener((v, event) -> {
                        searchView.clearFocus();
                        return false;
                    });

                    break;
                case TOPMENU:
                    // TOPMENU starts with content at position 1, the top menu's closed state,
                    // matching the transformer's starting position.
                    content.setPosition(1);

                    final RecyclerView topList = (RecyclerView) findViewById(R.id.top_list);
                    topList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    topList.setAdapter(new StationSelectorAdapter(SingleScreenActivity.this, stationId, Application.StationSelectorEnum.TOPMENU));
                    break;
                default:
            }
        }
    }

    /**
     * Build a map containing stations and station sections.
     */
    private Map<String, List<Station>> buildSectionStations() {
        // Groups stations by section name, with an empty or null section placed under the
        // localized no_section string. For example, stations A("News"), B("") and C("News") give
        // {"News": [A, C], no_section: [B]}.
        final Map<String, List<Station>> sections = new HashMap<>();
        for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
            String sectionName;
            if (TextUtils.isEmpty(station.getSection())) {
                sectionName = StringsManager.getInstance().getString(R.string.no_section);
            } else {
                sectionName = station.getSection();
            }
            // Reuses the section's existing list when present. Putting it back afterwards is
            // harmless because it is the same list.
            List<Station> items = new ArrayList<>();
            if (sections.containsKey(sectionName)) {
                items = sections.get(sectionName);
            }
            items.add(station);
            sections.put(sectionName, items);
        }
        return sections;
    }

    /**
     * Each rewarded-ad event opens a dialog for the current station and the stream that event
     * marks as restricted.
     */
    private void setupRewardedAdsListener() {
        // Rewarded ads
        rewardedAdsSubscription = RewardedAdBus.getInstance().observe().subscribe(rewardedAdEvent -> {
            Log.d(TAG, "Display rewarded ad dialog");
            final RewardedAdsDialogFragment dialogFragment = new RewardedAdsDialogFragment();
            dialogFragment.setAdvertisingRewardedView(rewardedAdEvent.getAdvertisingRewardedView());
            dialogFragment.setStation(StationManager.getInstance().getStation(stationId));
            dialogFragment.setStream(rewardedAdEvent.getRestrictedStream());
            Util.showDialog(getSupportFragmentManager(), dialogFragment, "dialog");
        }, throwable -> Log.e(TAG, "Could not handle rewarded subscription", throwable));
    }

    /**
     * Each ad report event opens a bottom sheet with cancel, report and remove-ad options. The
     * fragment manager is captured once for the report dialog.
     */
    private void setupAdReportingListener() {
        final FragmentManager fm = getSupportFragmentManager();
        adReportingSubscription = AdReportingBus.getInstance().observe().subscribe(event -> {

            // Inflated without a parent because the bottom sheet dialog supplies the container.
            View v = getLayoutInflater().inflate(R.layout.an_ad_manage_report_dialog, null);
            //Set alpha on the dividers.
            v.findViewById(R.id.divider).setAlpha(0.5f);
            v.findViewById(R.id.divider2).setAlpha(0.5f);

            ((TextView) v.findViewById(R.id.ad_title)).setText(StringsManager.getInstance().getString(R.string.an_report_ad_title));

            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(v);
            dialog.show();

            TextView cancelBtn = (TextView) v.findViewById(R.id.ad_cancel);
            cancelBtn.setText(StringsManager.getInstance().getString(R.string.an_cancel));
            cancelBtn.setOnClickListener(v1 -> dialog.dismiss());

            TextView noShow = (TextView) v.findViewById(R.id.ad_noShow);
            noShow.setText(StringsManager.getInstance().getString(R.string.an_report_noshowad));

            TextView removeAd = (TextView) v.findViewById(R.id.ad_remove);
            removeAd.setText(StringsManager.getInstance().getString(R.string.an_remove_ad));

            // Remove ad is hidden for premium users and for apps with no premium package to buy.
            // Otherwise it opens billing and closes the sheet.
            if (PlayBillingManager.getInstance().isPremiumUser() || ApplicationManager.getInstance().getApplication().getPremiumPackageId() == null) {
                removeAd.setVisibility(View.GONE); // Already premium or no premium package to buy
            } else {
                removeAd.setOnClickListener(v1 -> {
                    startActivity(new Intent(SingleScreenActivity.this, BillingActivity.class));
                    dialog.dismiss();
                });
                removeAd.setVisibility(View.VISIBLE);
            }

            // Reporting opens a reason dialog and closes the sheet at once. Submitting tracks the
            // last station, the ad config id, the reason, the comments and the screen the event
            // came from.
            noShow.setOnClickListener(v1 -> {
                final AdReportDialog dialog1 = new AdReportDialog();
                dialog1.setListener(new AdReportDialog.AdReportDialogListener() {
                    @Override
                    public void onSubmit(String reason, String comments) {
                        AnalyticsManager.getInstance().trackAdReportAction(ApplicationManager.getInstance().getLastStation(), event.getAdConfigId(), reason, comments, event.getScreen());
                    }
                });
                dialog1.show(fm, "dialog");
                dialog.dismiss(); //Dialog displayed. Dismiss base report bottom sheet.
            });
        }, throwable -> {
            Log.e(TAG, "Could not handle ad reporting events...", throwable);
        });
    }


    /**
     * Sets up station view and
     * layout. Called when all network calls finished successfully.
     */
    private void loadStationView() {
        // Runs when all station data has loaded, either straight from the zip result or after
        // press categories arrive.
        Log.d(TAG, "loadStationView");
        // Stored so the next launch can fall back to this station in initialize.
        ApplicationManager.getInstance().setLastStationId(stationId);
        AnalyticsManager.getInstance().trackStationView(StationManager.getInstance().getStation(stationId));

        setupRewardedAdsListener();
        setupAdReportingListener();

        // Loading is done, so the per-load subscriptions are released and the load timer ends.
        cleanSubscriptions();
        //Finished loading station. End ts.
        Profiler.getInstance().end("station:loadStation");
        PlayerManager.getInstance().initStation(stationId);
        callAppRater();

        // Action strings: "ctl" or "ctl:<phone>", "stream:<id>", "show_paywall" and
        // "open_url:<url>". Null and unrecognized actions are ignored. Any subscriber error only
        // prints a stack trace.
        generalActionSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if (action == null) {
                return;
            }
            if (action.startsWith("ctl")) {
                String phone = CTLManager.getInstance().getPhone(stationId);
                Station station = StationManager.getInstance().getStation(stationId);
                // Any colon switches to the number in the action. For example, "ctl:555" gives
                // substring(4) = "555", while a bare "ctl" uses the station's configured phone.
                if (action.contains(":")) {
                    phone = action.substring(4);
                }
                CTLManager.getInstance().call(getApplicationContext(), getSupportFragmentManager(), station, phone);
            } else if (action.startsWith("stream")) {
                // For example, "stream:abc" gives substring(7) = "abc". The action toggles: if
                // that same stream is the last entry and is started, it pauses; otherwise it
                // plays.
                String streamId = action.substring("stream".length() + 1);
                Stream stream = ChannelsManager.getInstance().getStream(streamId);
                EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                if (lastEvent.getEntry() != null && lastEvent.getEntry().getId() != null && lastEvent.getEntry().getId().equals(streamId) && lastEvent.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().pause();
                } else {
                    PlayerManager.getInstance().play(stream);
                }
            } else if (action.equals("show_paywall")) {
                startActivity(new Intent(SingleScreenActivity.this, BillingActivity.class));
            } else if (action.startsWith("open_url")) {
                // For example, "open_url:x" gives substring(9) = "x", which is opened in the
                // system browser.
                Actions.invokeSystemBrowser(getApplicationContext(), action.substring("open_url".length() + 1));
            }
        }, throwable -> {
            throwable.printStackTrace();
        });

        // The view work below touches views, so it is posted to the UI thread because this method
        // can be reached from the loading chain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content.setVisibility(View.VISIBLE);
                try {
                    final Station station = StationManager.getInstance().getStation(stationId);
                    // A missing station means the screen cannot be built, so the activity
                    // finishes.
                    if (station == null) {
                        // If we did not manage to select the station, just close the app
                        finish();
                    } else {

                        //Reset news sources for this station
                        NewsManager.getInstance().resetSourceStation(stationId);
                        SmartNewsManager.getInstance().resetSourceStation(stationId);

                        // init station schedule
                        StationScheduleManager.getInstance().setupLiveScheduleForStation(stationId);

                        Profiler.getInstance().start("station:getLayout");
                        // Only the first layout emission is used.
                        StationManager.getInstance().getLayout(stationId).limit(1).subscribe(new Action1<UIObject>() {
                            @Override
                            public void call(final UIObject uiObject) {
                                Profiler.getInstance().end("station:getLayout");
                                // setupStationView sizes the root component from content's width
                                // and height, so it waits for a layout pass with non-zero width.
                                // The listener then removes itself so setup runs once.
                                content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Log.d(TAG, "global layout " + content.getWidth() + " " + content.getHeight());
                                        if (content.getWidth() > 0) {
                                            //Remove listener;
                                            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            // The consent dialog appears only when the station has
                                            // ads, the user is in a GDPR country and no consent is
                                            // recorded yet (null). It cannot be cancelled, and
                                            // setup waits for the answer.
                                            if (AdsManager.getInstance().containAds(station)) {
                                                if (ApplicationManager.getInstance().isGdprCountry() && ApplicationManager.getInstance().isGdprUserConsent() == null) {
                                                    FragmentManager fm = getSupportFragmentManager();

                                                    UserConsentDialogFragment dialogFragment = new UserConsentDialogFragment();
                                                    dialogFragment.setCancelable(false);
                                                    dialogFragment.show(fm, "dialog");
                                                    dialogFragment.setListener(consent -> {
                                                        // Consent is sent and stored before the station view
                                                        // is built, so ads set up in setupStationView see
                                                        // it.
                                                        ApplicationManager.getInstance().sendGdprUserConsent(consent);
                                                        ApplicationManager.getInstance().setGdprUserConsent(consent);
                                                        setupStationView(station, uiObject);
                                                    });
                                                } else {
                                                    setupStationView(station, uiObject);
                                                }
                                            } else {
                                                setupStationView(station, uiObject);
                                            }
                                        }
                                    }
                                });
                            }
                        }, throwable -> {
                            Log.e(TAG, "Could not get station layout for station:" + stationId, throwable);
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void callAppRater() {
        AppRater.showRateDialogIfNeeded(this);
    }

    /**
     * Ends both timers so neither keeps running after a failure. The first error builds a retry
     * view for the current and last stations; later errors reuse that view.
     */
    private void onLoadError() {
        Log.d(TAG, "onLoadError");
        cleanSubscriptions();

        Profiler.getInstance().end("station:loadStation");
        Profiler.getInstance().end("application:load");

        // Posted to the UI thread because errors can arrive from the loading chain.
        runOnUiThread(() -> {
            if (stationLoadErrorView == null) {
                stationLoadErrorView = new StationLoadErrorView(SingleScreenActivity.this,
                        ApplicationManager.getInstance().getStation(stationId),
                        ApplicationManager.getInstance().getStation(ApplicationManager.getLastStationId())) {
                    @Override
                    protected void onRetry() {
                        loadStation();
                    }
                };
                loadingView.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Drops any partial content so only the error view fills the container.
                content.removeAllViews();
                content.addView(stationLoadErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                stationLoadErrorView.onError();
            }
        });
    }

    /**
     * Unsubscribes and nulls each subscription, so repeated calls do nothing.
     */
    private void cleanSubscriptions() {
        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
            stationSubscription = null;
        }
        if (pressSubscription != null) {
            pressSubscription.unsubscribe();
            pressSubscription = null;
        }
    }

    /**
     * Loads station by zipping the layout/station observable with the ad config/channels observable.
     * When both have finished, {@link SingleScreenActivity#loadStationView()} is called. Otherwise, {@link #onLoadError()}
     * is called and process is cancelled.
     */
    private void loadStation() {
        // Zips two chains: layout then station, and ad config then channels. The combine function
        // runs once both have emitted, and limit(1) takes the first pair. An error in either chain
        // goes to the failure handler.
        Profiler.getInstance().start("station:loadStation");
        cleanSubscriptions();

        //Load all station configs (Ads, stations, channels)
        Profiler.getInstance().start("station:getStation");
        stationSubscription = Observable.zip(StationManager.getInstance().getLayout(stationId).flatMap(uiObject -> StationManager.getInstance().getStationObservable(stationId)),
                AdsManager.getInstance().getStationConfig(stationId).flatMap(stationAdConfig -> ChannelsManager.getInstance().getObservable(stationId)), (station, channels) -> {
                    Log.d(TAG, "finish calls");
                    Log.d(TAG, "getStaiton=" + Profiler.getInstance().end("station:getStation"));
                    // A station with a news source also needs its press categories before the view
                    // is shown. The categories are not used here; their arrival only triggers
                    // loadStationView, and a failure goes to onLoadError.
                    if (station.getNewsSource() != null) {
                        //Load press.
                        Log.d(TAG, "load press");
                        pressSubscription = PressManager.getInstance().getNewsCategories(station.getNewsSource()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<NewsPostCategory>>() {
                            @Override
                            public void call(final List<NewsPostCategory> newsPostCategories) {
                                Log.d(TAG, "load press call");
                                loadStationView();
                            }
                        }, throwable -> {
                            Log.d(TAG, "press error");
                            throwable.printStackTrace();
                            onLoadError();
                        });
                    } else {
                        Log.d(TAG, "all OK");
                        loadStationView();
                    }
                    // The returned value only signals success to the subscriber below, which just
                    // logs it.
                    return true;
                }).limit(1)
                .subscribe(aBoolean -> {
                    Log.d(TAG, "Initialization successful");
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "initialization failed on loading station");
                        throwable.printStackTrace();

                        // The success path ends this timer inside the zip function, so the failure
                        // path ends it here.
                        Profiler.getInstance().end("station:getStation");
                        cleanSubscriptions();
                        onLoadError();
                    }
                });
    }

    /**
     * Called when intent that brought us to this screen has extras for a specific item that needs to open. It can be a new article, channel, url etc.
     * Called every time a notification is tapped or single stations are clicked.
     *
     * @param intent that brought us to this app.
     */
    private void openContentFromIntent(Intent intent) {
        // Opens at most one item, in this order: stream, channel, article, URL; with none of them
        // it auto-plays. Notification tracking runs on its own. uiComponent must already exist.
        Log.d(TAG, "openContentFromIntent");
        if (stationId == null) {
            return;
        }

        if (intent.getStringExtra(KEY_NOTIFICATION_ID) != null) {
            AnalyticsManager.getInstance().trackNotificationOpened(stationId, intent.getStringExtra(KEY_NOTIFICATION_ID));
        }
        if (intent.getStringExtra(KEY_STREAM_ID) != null) {
            Log.d(TAG, "openStream id=" + intent.getStringExtra(KEY_STREAM_ID));
            final String stream = intent.getStringExtra(KEY_STREAM_ID);
            List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);

            // With no channels loaded, nothing plays.
            if (channels == null || channels.size() == 0) {
                //Error in fetching channels.
                return;
            }

            // Plays the first stream whose id matches, searching channels in order; if none
            // matches, nothing plays.
            for (Channel ch : channels) {
                for (Stream str : ch.getStreams()) {
                    if (str.getId().equals(stream)) {
                        PlayerManager.getInstance().play(str);
                        return;
                    }
                }
            }

        } else if (intent.getStringExtra(KEY_CHANNEL_ID) != null) {
            Log.d(TAG, "openChannel id=" + intent.getStringExtra(KEY_CHANNEL_ID));
            UIObject programLayout = ProgramChannelView.createUIObject(uiComponent, intent.getStringExtra(KEY_CHANNEL_ID));
            uiComponent.openView(programLayout);
        } else if (intent.getStringExtra(KEY_ARTICLE_ID) != null) {
            Log.d(TAG, "openArticle id=" + intent.getStringExtra(KEY_ARTICLE_ID) + " source=" + intent.getStringExtra(KEY_SOURCE_ID));
            UIObject articleLayout = PressArticleView.createUIObject(uiComponent, intent.getStringExtra(KEY_ARTICLE_ID));
            // The article carries the source id extra as its press_source attribute, which may be
            // null.
            articleLayout.getParams().addAttribute(new UIAttribute("press_source", intent.getStringExtra(KEY_SOURCE_ID)));
            uiComponent.openView(articleLayout);
        } else if (intent.getStringExtra(KEY_URL) != null) {
            Log.d(TAG, "openURL url=" + intent.getStringExtra(KEY_URL));
            UIObject webLayout = WebView.createUIObject(uiComponent, intent.getStringExtra(KEY_URL));
            uiComponent.openView(webLayout);
        } else {
            autoPlay();
        }
    }

    /**
     * Does nothing if something is already playing or auto-play is off. Otherwise it plays the
     * first audio stream found across the channels in order.
     */
    private void autoPlay() {
        if (PlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (BooleanUtil.getBooleanValue(ApplicationManager.getInstance().getAutoPlay())) {
            List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);

            if (channels == null || channels.size() == 0) {
                //Error in fetching channels.
                return;
            }

            // Only audio streams qualify, so a station with only video streams plays nothing.
            for (Channel ch : channels) {
                for (Stream str : ch.getStreams()) {
                    if (Util.isAudio(str)) {
                        PlayerManager.getInstance().play(str);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The root component handles back first. If it does not consume it, or no component exists
     * yet, the user is asked before exiting.
     */
    @Override
    public void onBackPressed() {
        if (uiComponent == null || !uiComponent.onBackPressed()) {
            //Exit prompt
            AlertDialog.Builder builder = new AlertDialog.Builder(SingleScreenActivity.this);
            builder.setTitle(getString(R.string.an_exit_prompt));
            builder.setPositiveButton(R.string.an_yes, (dialogInterface, i) -> {
                // finishAndRemoveTask needs API 21. Older devices finish the task's activities
                // with finishAffinity, and both paths then kill the process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            });
            builder.setNegativeButton(R.string.an_no, null);
            builder.create().show();
        }
    }

    /**
     * New intent generated after an app is already launched. This method will check if app should switch stations or just open an article,
     * channel etc. This also handles the case, where one needs to switch stations in order to open an article, channel etc.
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // This local shadows the field. Only an explicit station id or a news-source match counts
        // here; there is no default or last-station fallback, so no match takes the restart path.
        String stationId = intent.getStringExtra(KEY_STATION_ID);
        if (stationId == null) {
            if (intent.getStringExtra(KEY_SOURCE_ID) != null) {
                // if source id is set then check if is a news source and use it
                for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {
                    if (station.getNewsSource() != null) {
                        if (station.getNewsSource().equals(intent.getStringExtra(KEY_SOURCE_ID))) {
                            // this is right station
                            stationId = station.getId();
                        }
                    }
                }
            }
        }
        // Same station: content opens in place, or once the station's layout is loaded. Another
        // station, or none found: the intent starts a fresh task that reloads the app on that
        // station and still opens the requested content.
        if (this.stationId != null && this.stationId.equals(stationId)) {
            if (uiComponent == null) {
                // still loading: setupStationView opens the content of this intent
                setIntent(intent);
                return;
            }
            openContentFromIntent(intent);
            openViewFromIntent(intent);
        } else {
            //Launch new activity with new stationId (old will be finished). This will reload the app with a different station. Pass the intent so that user is redirected to an article accordingly
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Only "notifications_list" is recognized, and it is skipped when the intent also names an
     * article so the article view is not covered.
     */
    private void openViewFromIntent(Intent intent) {
        if (intent.getStringExtra(KEY_FIRST_VIEW) != null && intent.getStringExtra(KEY_ARTICLE_ID) == null) { // don't open notification view if we have an article from push
            if (intent.getStringExtra(KEY_FIRST_VIEW).equals("notifications_list")) {
                uiComponent.openView(NotificationsList.createUIObject(uiComponent, false));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        // Permission results are posted on the bus so views that asked for permissions can react
        // to them.
        UserPermission up = new UserPermission(requestCode, permissions, grantResults);
        UserPermissionsBus.getInstance().post(up);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * AppStateManager is told the screen is visible on resume and hidden on pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppStateManager.getInstance().setAppVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStateManager.getInstance().setAppVisible(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called from onDestroy. Removes views, cleans the root component and releases every
     * subscription, including the per-load ones.
     */
    public void clean() {
        if (content != null) {
            content.removeAllViews();
            content = null;
        }
        if (uiComponent != null) {
            uiComponent.clean();
            uiComponent = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }
        if (generalActionSubscription != null) {
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }
        if (rewardedAdsSubscription != null) {
            rewardedAdsSubscription.unsubscribe();
            rewardedAdsSubscription = null;
        }
        if (adReportingSubscription != null) {
            adReportingSubscription.unsubscribe();
            adReportingSubscription = null;
        }
        cleanSubscriptions();
    }

    /**
     * Window flags are changed on the UI thread; runOnUiThread runs the change directly when
     * already there.
     */
    private void setScreenOn(final boolean isOn) {
        runOnUiThread(() -> {
            if (isOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    protected void onDestroy() {
        clean();
        super.onDestroy();
    }

    /**
     * Drawer selector types open the drawer; every other type animates the top menu open.
     */
    @Override
    public void showStationSelector() {
        if (isLeftDrawer()) {
            drawerLayout.openDrawer(leftDrawer, true);
        } else {
            openTopMenu();
        }
    }

    @Override
    public void openTopMenu() {
        // Animates the position from 1 (hidden) to 0 (open) over 500 ms.
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.addUpdateListener(valueAnimator -> {
            float p = (float) valueAnimator.getAnimatedValue();
            updateTopMenuPosition(p);
        });
        va.setDuration(500);
        va.start();
    }

    @Override
    public void closeTopMenu() {
        // The reverse animation, from 0 (open) to 1 (hidden) over 500 ms.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(valueAnimator -> {
            float p = (float) valueAnimator.getAnimatedValue();
            updateTopMenuPosition(p);
        });
        va.setDuration(500);
        va.start();
    }

    /**
     * Reports true until a root component exists, then defers to it.
     */
    @Override
    public boolean isTopScrollable() {
        if (uiComponent != null) {
            return uiComponent.isTopScrollable();
        }
        return true;
    }

    /**
     * Mirrors showStationSelector: drawer types close the drawer and others animate the top menu
     * closed.
     */
    public void closeStationSelector() {
        if (isLeftDrawer()) {
            drawerLayout.closeDrawer(leftDrawer, true);
        } else {
            closeTopMenu();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " - " + stationId;
    }

    private boolean isLeftDrawer() {
        return LEFT_DRAWER.contains(stationSelectorType);
    }

    /**
     * At 1 or above the holder is hidden; below 1 it shows. The transformer and content get the
     * same value so they move together, for example both halfway at 0.5.
     */
    private void updateTopMenuPosition(float position) {
        if (position >= 1) {
            topMenuHolder.setVisibility(View.GONE);
        } else {
            topMenuHolder.setVisibility(View.VISIBLE);
        }
        topMenuTransformer.updatePosition(position);
        content.setPosition(position);
    }

    /**
     * Keeps only stored records whose station is in the app's list, in the stored order. Each
     * entry copies the station's name and logo plus the stored flags and timestamps. Unknown ids
     * are logged and skipped.
     */
    private List<StationDirectoryInfo> buildList(List<RealmStation> input, Map<String, Station> stations) {
        List<StationDirectoryInfo> ret = new ArrayList<>();
        for (RealmStation rs : input) {
            if (stations.containsKey(rs.getStationId())) {
                StationDirectoryInfo info = new StationDirectoryInfo("");
                Station station = stations.get(rs.getStationId());
                info.setStation(station);
                info.setName(station.getName());
                info.setId(rs.getStationId());
                if (station.getImages() != null) {
                    info.setLogo(station.getImages().getLogo());
                }
                info.setFavourite(rs.isFavourite());
                info.setRecent(rs.isRecent());
                info.setRecentTimestamp(rs.getMarkedAsRecentTimestamp());
                info.setFavouriteTimestamp(rs.getMarkedAsFavouriteTimestamp());
                ret.add(info);
            } else {
                Log.e(TAG, "Could not find station:" + rs.getStationId() + "inside current list");
            }
        }
        return ret;
    }

    /**
     * Produces one entry for every app station, in HashMap order. Stored favourite and recent data
     * is attached only where a record exists.
     */
    private List<StationDirectoryInfo> buildFullList(List<RealmStation> input, final Map<String, Station> stations) {
        List<StationDirectoryInfo> ret = new ArrayList<>();
        // Indexes the stored records by station id; a duplicate id keeps the later record.
        Map<String, RealmStation> realmStations = new HashMap<>();
        for (RealmStation rs : input) {
            realmStations.put(rs.getStationId(), rs);
        }

        for (Station station : stations.values()) {
            StationDirectoryInfo info = new StationDirectoryInfo("");
            info.setStation(station);
            info.setName(station.getName());
            info.setId(station.getId());
            if (station.getImages() != null) {
                info.setLogo(station.getImages().getLogo());
            }
            if (realmStations.containsKey(station.getId())) {
                RealmStation rs = realmStations.get(station.getId());
                info.setFavourite(rs.isFavourite());
                info.setRecent(rs.isRecent());
                info.setRecentTimestamp(rs.getMarkedAsRecentTimestamp());
                info.setFavouriteTimestamp(rs.getMarkedAsFavouriteTimestamp());
            }
            ret.add(info);
        }
        return ret;
    }

    /**
     * Uses the decor view's window token so the keyboard hides whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Runs after content has a non-zero width. Order matters: the drawer and ads are set up first,
     * then the root component is built, and content from the intent is opened only once
     * uiComponent exists.
     */
    private void setupStationView(final Station station, final UIObject uiObject) {
        try {
            //Station loaded. Now we can handle drawer
            handleDrawer();
            AdsManager.getInstance().resetBanners();
            AdsManager.getInstance().setupStationConfigs(SingleScreenActivity.this, station);
            loadingView.setVisibility(View.GONE);
            // The station id is added to the layout params before the factory reads them to build
            // the component.
            uiObject.getParams().addAttribute(new UIAttribute("station_id", stationId));
            // The component type comes from the layout's "typename" attribute; a missing attribute
            // throws and ends in the catch below.
            uiComponent = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), SingleScreenActivity.this, null, getSupportFragmentManager());
            // Passes the measured container size to the component; this is why loadStationView
            // waits for a non-zero layout.
            int width = content.getWidth();
            int height = content.getHeight();
            uiComponent.setWidth(width);
            uiComponent.setHeight(height);
            content.addView(uiComponent.getView());

            // Uses the activity's current intent, which onNewIntent replaces when an intent
            // arrives mid-load.
            openContentFromIntent(getIntent());
            openViewFromIntent(getIntent());
            // The selector opens automatically on first run only when there is more than one
            // station. The flag is cleared after any successful setup, even when the selector was
            // not shown.
            if (sharedPreferences.getBoolean(KEY_FIRST_RUN, true)
                    && ApplicationManager.getInstance().getApplication().getStations().size() > 1) {
                showStationSelector();
            }
            // Reached only when setup succeeded; any exception above skips it.
            sharedPreferences.edit().putBoolean(SingleScreenActivity.KEY_FIRST_RUN, false).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            AnalyticsManager.getInstance().trackError(station, Event.NameEnum.LAYOUT, "Parse", ex);
            onLoadError();
        }
        // Runs after both success and failure.
        content.requestLayout();
        // The load time is reported only when the timer returns a positive total. The value is
        // divided by 1000 using integer division, so 2500 becomes 2.
        final long total = Profiler.getInstance().end("application:load");
        if (total > 0 && AnalyticsManager.getInstance() != null) {
            AnalyticsManager.getInstance().trackLoadTime(total / 1000);
        }
        // UpdateManager is initialized only once per process, with the first station that reaches
        // this point.
        if (UpdateManager.getInstance() == null) {
            UpdateManager.initialize(stationId);
            UpdateManager.getInstance().updateData(SingleScreenActivity.this);
        }
    }
}
