/*
 * An abstract Android screen component that builds a drawer layout, a scroll view and a sliding-up
 * player panel, then keeps the panel's height and state in step with player, ad, full-screen and
 * action-bus events. generateView runs the setup steps in a fixed order: the subclass base view,
 * the main menu, the left drawer, the bottom player components, the sliding panel, the scroll
 * view, and then the bus subscriptions, which clean releases again. collapsedPanelHeight is shared
 * state: setPanelHeight and ad events write it, and showPlayer applies it to both the panel and
 * the bottom padding. Auto-hide posts a delayed Handler message after playback pauses or stops;
 * the message is cancelled when playback restarts, and it only sets bottomHideOnClose if the panel
 * is not collapsed when it fires.
 */
package com.fenvitor.player.library.ui.engine;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.player.LockableNestedScrollView;
import com.fenvitor.player.library.ui.engine.views.station.NestedScrollableViewHelper;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Subclasses supply the base view, the main menu, banner handling, back handling, bottom padding
 * and the panel listener; this class owns the panel, the drawer and the bus wiring.
 */
public abstract class MainComponent extends UIComponent {

    /**
     * Delay, in milliseconds, before the panel expands once a video entry starts or
     * shouldExpandPlayer returns true.
     */
    public static final int DELAY_MILLIS = 500;

    /**
     * Message code for the auto-hide Handler; resetHidePlayer removes pending messages by this
     * code.
     */
    private static final int WHAT_HIDE_BOTTOM = 1;

    protected LockableNestedScrollView scrollView;
    protected SlidingUpPanelLayout slidingLayout;

    /**
     * Built from the optional "left" attribute; when it is null the drawer stays locked closed.
     */
    private UIComponent left;

    /**
     * Both bottom components are built from the same bottom attribute object: programChannel
     * always uses the "program_channel" type, and miniPlayer uses that object's typename.
     */
    protected UIComponent programChannel;
    protected UIComponent miniPlayer;
    protected DrawerLayout drawerLayout;

    private FrameLayout leftContainer;

    /**
     * Defaults are: audio popup on, auto-hide off, and an auto-hide delay of 5 seconds (it is
     * multiplied by 1000 when scheduled). Field initializers such as openPlayerAtAppStart run
     * after super returns and before this body.
     */
    public MainComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                         UIObject attributes, UIObject privateAttributes) {
        super(context, parent, fragmentManager, attributes, privateAttributes);
        openPlayerForAudio = attributes.getAttributeBooleanValue("popup_player_for_audio", true);
        statusBarColor = getUIAttributeColorValue("status_background");
        bottomAutoHide = getUIAttributeBooleanValue("bottom_auto_hide", false);
        bottomAutoHideDelay = getUIAttributeIntValue("bottom_auto_hide_delay", 5);
    }

    /**
     * Subclass should create the base view for this main component
     *
     * @return the view to be filled with the components, the return view should have in
     * scrollView a linearLayout as parent to add the children
     */
    public abstract View getBaseView();

    /**
     * The order matters: setupLeftMenu casts the base view to DrawerLayout, setupBottomMenu must
     * create miniPlayer before setupSlidingPanel registers it as a slide listener, and the
     * full-screen listener set up in setupListeners uses scrollView and programChannel.
     */
    @Override
    protected View generateView() {
        View baseView = getBaseView();
        setupMainMenu(baseView);
        setupLeftMenu(baseView);
        setupBottomMenu(baseView);
        setupSlidingPanel(baseView);

        setupScrollView(baseView);
        setupListeners(baseView);

        // After this call and the check below, a component with auto-hide on and nothing playing
        // ends up hidden; every other case ends up shown.
        setFullScreenView();

        if (bottomAutoHide && !PlayerManager.getInstance().isPlaying()) {
            hidePlayer();
        }

        postProcessOnGenerateView(baseView);
        return baseView;
    }

    /**
     * Releases miniPlayer and detaches it from the panel, then unsubscribes each stored
     * subscription and nulls it, so a repeated call skips whatever is already released.
     */
    @Override
    public void clean() {
        super.clean();

        if (miniPlayer != null) {
            miniPlayer.clean();
            // Removes the same listener that setupSlidingPanel added, so the panel stops calling
            // back into a cleaned component.
            if (miniPlayer instanceof SlidingUpPanelLayout.PanelSlideListener) {
                slidingLayout.removePanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) miniPlayer);
            }
            miniPlayer = null;
        }

        if (generalActionSubscription != null) {
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        if (entryStateSubscription != null) {
            entryStateSubscription.unsubscribe();
            entryStateSubscription = null;
        }

        if (adEventsSubscription != null) {
            adEventsSubscription.unsubscribe();
            adEventsSubscription = null;
        }

        if (appVisibleSubscription != null) {
            appVisibleSubscription.unsubscribe();
            appVisibleSubscription = null;
        }

        if (updateAdsStateSubscription != null) {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }

        if (entryStateSubscription != null) {
            entryStateSubscription.unsubscribe();
            entryStateSubscription = null;
        }

        if (openHtmlBusSubscription != null) {
            openHtmlBusSubscription.unsubscribe();
            openHtmlBusSubscription = null;
        }

        if (openCTLBusSubcription != null) {
            openCTLBusSubcription.unsubscribe();
            openCTLBusSubcription = null;
        }
    }

    /**
     * An expanded panel consumes the back press. Outside full screen it collapses; in full screen
     * it only posts a request to leave full screen, so the panel stays expanded. Otherwise the
     * subclass decides.
     */
    @Override
    public boolean onBackPressed() {

        if (isPlayerExpanded()) {
            if (!isFullScreen) {
                closeSlider();
            } else {
                FullScreenRequestBus.getInstance().post(false);
            }
            return true;
        } else {
            return handleOnBackPressed();
        }
    }

    /**
     * Called from onBackPressed when the player is not expanded
     *
     * @return boolean to mark the back press handled
     */
    protected abstract boolean handleOnBackPressed();

    protected void openSlider() {
        Log.d(TAG, "openSlider");
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    protected void closeSlider() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * The null check makes this false before generateView has created the panel.
     */
    protected boolean isPlayerExpanded() {
        return slidingLayout != null
                && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * Written by the full-screen status subscription.
     */
    protected boolean isFullScreen = false;

    /**
     * Pixel height of the collapsed panel. It stays 0 until setPanelHeight or an inline-video ad
     * event sets it.
     */
    protected int collapsedPanelHeight = 0;
    /**
     * Set when the auto-hide message fires while the panel is not collapsed; hidePlayer and
     * resetHidePlayer clear it.
     */
    protected boolean bottomHideOnClose = false;
    /**
     * Last drawer state reported by the drawer listener registered in setupLeftMenu.
     */
    protected int drawerState = DrawerLayout.STATE_IDLE;

    /**
     * Fully hides the player
     */
    protected void hidePlayer() {
        Log.d(TAG, "hidePlayer");
        bottomHideOnClose = false;
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        setBottomPadding(0);
    }

    protected abstract void setBottomPadding(int padding);

    /**
     * Shows the player unless auto-hide is on and nothing is playing.
     */
    protected void setFullScreenView() {

        log("setFullScreenView");
        if (!bottomAutoHide || PlayerManager.getInstance().isPlaying()) {
            showPlayer();
        }
    }

    /**
     * Cancels a pending auto-hide message and a deferred hide, so a player that paused and then
     * restarted is not hidden later.
     */
    private void resetHidePlayer() {
        handler.removeMessages(WHAT_HIDE_BOTTOM);
        bottomHideOnClose = false;
    }

    /**
     * Only a HIDDEN panel is moved to COLLAPSED, so an expanded panel stays expanded while its
     * collapsed height is refreshed. The bottom padding is set to that same height.
     */
    protected void showPlayer() {
        Log.d(TAG, "showPlayer " + "collapsedPanelHeight=" + collapsedPanelHeight);

        slidingLayout.setPanelHeight(collapsedPanelHeight);
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        setBottomPadding(collapsedPanelHeight);
    }

    protected abstract void setupSlidingPanelListener();

    protected abstract boolean shouldExpandPlayer();

    /**
     * Fills the metrics from the window manager's default display, giving its height in pixels.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Requires the base view to be a DrawerLayout. The left type defaults to an empty string, and
     * the factory result is null-checked before it is used.
     */
    private void setupLeftMenu(View baseView) {
        this.drawerLayout = (DrawerLayout) baseView;
        this.leftContainer = (FrameLayout) baseView.findViewById(R.id.left);

        // check if there is a set left component
        UIObject leftObject = getUIAttributeUIObjectValue("left", null);
        if (leftObject != null) {
            String leftType = leftObject.getAttributeStringValue("typename", "");
            this.left = UIComponentFactory.getUIComponent(leftType, leftObject.getParams(),
                    leftObject.getPrivateParams(),
                    getContext(),
                    this,
                    getFragmentManager());
        }

        if (this.left != null) {
            log("left is", left.getTYPENAME());
            // The drawer can be opened only when a left component exists and its view is placed in
            // the left container.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            this.leftContainer.addView(this.left.getView());
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Records every drawer state change so subclasses can read drawerState.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                drawerState = newState;
            }
        });
    }

    protected abstract void setupMainMenu(View baseView);

    /**
     * A tap on the faded area collapses the panel, and the nested-scroll helper lets the panel
     * work with the nested scroll view inside it.
     */
    private void setupSlidingPanel(View baseView) {
        this.slidingLayout = (SlidingUpPanelLayout) baseView.findViewById(R.id.sliding_layout);

        this.slidingLayout.setFadeOnClickListener(v -> slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        this.slidingLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        setupSlidingPanelListener();

        // The initial height comes from the first stream of the station's first channel, so that
        // channel is expected to have at least one stream.
        List<Channel> channels = ChannelsManager.getInstance().getChannels(getStationId());
        if (channels != null && channels.size() > 0) {
            setPanelHeight(channels.get(0).getStreams().get(0));
        }

        // With auto-hide off, the player is shown using the height just computed.
        handlePlayerAutoHide();

        // miniPlayer is registered only if it implements the slide-listener interface; clean
        // removes it with the same check.
        if (miniPlayer instanceof SlidingUpPanelLayout.PanelSlideListener) {
            if (slidingLayout != null) {
                slidingLayout.addPanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) miniPlayer);
            }
        }
    }

    /**
     * Entering full screen disables panel touches and scrolling, scrolls to the top and hides
     * programChannel. Leaving full screen re-enables touch and scrolling, scrolls to the top again
     * and shows programChannel.
     */
    private void setupFullScreenListener() {
        this.fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe()
                .subscribe(fs -> {
                    isFullScreen = fs;
                    if (fs) {
                        slidingLayout.setTouchEnabled(false);
                        scrollView.scrollTo(0, 0);
                        programChannel.getView().setVisibility(View.GONE);
                        scrollView.setScrollingEnabled(false);
                    } else {
                        slidingLayout.setTouchEnabled(true);
                        scrollView.setScrollingEnabled(true);
                        scrollView.scrollTo(0, 0);
                        programChannel.getView().setVisibility(View.VISIBLE);
                    }
                }, e -> Log.e(TAG, "Could not handle full screen status bus", e));
    }


    /**
     * Name of the attribute whose UIObject value describes the bottom player.
     */
    protected abstract String bottomAttribute();

    /**
     * The attribute must exist and hold a UIObject. The "channel_used_in_player" flag is added to
     * the shared params before either component is created, so both components receive it.
     */
    private void setupBottomMenu(View baseView) {

        UIAttribute attribute = getUIAttribute(bottomAttribute());
        UIObject uiObject = (UIObject) attribute.getValue();
        uiObject.getParams().addAttribute(new UIAttribute("channel_used_in_player", true));

        this.programChannel = UIComponentFactory.getUIComponent("program_channel",
                uiObject.getParams(),
                uiObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());


        this.miniPlayer = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(),
                uiObject.getParams(),
                uiObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // The top strip is 24dp in pixels, and the mini player takes the rest of the display
        // height. For example, density 3.0 gives 72 px, and a 1920 px display gives a mini player
        // 1848 px tall.
        int topHeight = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        int miniPlayerHeight = getDisplayMetrics().heightPixels - topHeight;

        ViewGroup bottomLayout = (ViewGroup) baseView.findViewById(R.id.bottom);
        bottomLayout.addView(this.miniPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, miniPlayerHeight));
        // programChannel is added after miniPlayer in the bottom container.
        bottomLayout.addView(this.programChannel.getView());
    }

    private void setupScrollView(View baseView) {
        this.scrollView = (LockableNestedScrollView) baseView.findViewById(R.id.scrolView);
        // Touches whose y falls within the mini_button height toggle the panel on ACTION_UP. Every
        // event in that band is consumed, so the scroll view does not scroll from it; touches
        // below the band pass through.
        this.scrollView.setOnTouchListener((v, event) -> {
            if (event.getY() <= baseView.findViewById(R.id.mini_button).getHeight()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
                return true;
            }
            return false;
        });
        // Posts only on crossings of the top edge. Scrolling from 120 to 0 posts the "down"
        // rotation, and scrolling from 0 to 40 posts the "up" one; scrolling from 40 to 80 posts
        // nothing.
        this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if ((scrollY == 0) && (oldScrollY != 0)) {
                    GeneralActionBus.getInstance().post("rotate_swipe_icon_down");
                } else {
                    if ((scrollY > 0) && (oldScrollY == 0)) {
                        GeneralActionBus.getInstance().post("rotate_swipe_icon_up");
                    }
                }
            }
        });
    }

    /**
     * Subscribes every bus that clean later unsubscribes; setupBackListener only installs a key
     * listener.
     */
    private void setupListeners(View baseView) {
        setupPlayerEventsListener();
        setupAdEventsListener();
        setupBackListener(baseView);
        setupGeneralActionListener(baseView);
        setupFullScreenListener();
        setupOpenHtmlListener();
        setupOpenCTLListener();
    }

    protected abstract void resumeMainBanners();

    protected abstract void resumeBanners();

    /**
     * Set on resume from background to handle the pause/resume on top banners
     */
    private void setupAdEventsListener() {

        // This subscription is stored so that clean() can unsubscribe it.
        appVisibleSubscription = AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visible -> {
                    // Banners are resumed only when the app becomes visible; a change to invisible
                    // does nothing here.
                    if (visible) {
                        resumeBanners();
                    }
                }, e -> Log.e(TAG, "How on earth can we have an error here?", e));

        // Pause and play requests change the main banners only while the panel is COLLAPSED; when
        // it is expanded or hidden, they are ignored.
        updateAdsStateSubscription = UpdateAdStateBus.getInstance().observe()
                .subscribe(s -> {
                    Log.d(TAG, "update ads state");
                    if (s.isActionPause()) {
                        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            AdsManager.getInstance().pauseMainBanners();
                        }
                    } else if (s.isActionPlay()) {
                        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            resumeMainBanners();
                        }
                    }

                }, e -> Log.e(TAG, "Could not handle update ad state bus", e));

        // An inline video ad raises the collapsed height to the video dimension and shows the
        // player at once.
        adEventsSubscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {

            @Override
            public void call(AdsEvent adsEvent) {
                switch (adsEvent.getType()) {

                    case SHOW_INLINE_VIDEO:
                        collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                        Log.d(TAG, "showInlineVideo");
                        Log.d(TAG, "updateCollapsedPanelHeight=" + 120);
                        showPlayer();
                        break;
                    // The top-bar height is restored only when the last player entry is not a
                    // video. Because showPlayer is not called here, the restored height takes
                    // effect at the next showPlayer.
                    case HIDE_INLINE_VIDEO:
                        Log.d(TAG, "hideInlineVideo");
                        if (PlayerManager.getInstance().getLastEvent() != null &&
                                !Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
                            Log.d(TAG, "updateCollapsedPanelHeight=" + 32);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Handles the close left menu action from the general action bus
     */
    protected abstract void handleCloseLeftMenuAction();

    /**
     * Handles the show home action from the general action bus
     */
    protected abstract void handleShowHomeAction();

    /**
     * Handles the open left menu action from the general action bus
     */
    protected abstract void handleOpenLeftMenuAction();

    /**
     * Method called on generateView, after generating, to setup
     * extra things from subclasses
     *
     * @param baseView
     */
    protected abstract void postProcessOnGenerateView(View baseView);

    /**
     * Events without an entry are dropped. The others are handled through view.post so that panel
     * changes run in the view's message queue, and they are skipped while the view does not exist
     * yet.
     */
    private void setupPlayerEventsListener() {

        entryStateSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {

            @Override
            public void call(final EntryEvent entryEvent) {
                if (entryEvent.getEntry() == null) {
                    return;
                }

                Log.d(TAG, "Received player event:" + entryEvent.getEntry() + ",state:" + entryEvent.getState());
                if (view != null) {
                    view.post(() -> {
                        switch (entryEvent.getState()) {
                            // A reset entry cancels auto-hide and resizes the panel, and shows it
                            // unless auto-hide is on.
                            case NONE:
                                resetHidePlayer();
                                setPanelHeight(entryEvent.getEntry());
                                if (!bottomAutoHide) {
                                    showPlayer();
                                }
                                break;
                            // If the panel is already expanded, only auto-hide is cancelled.
                            // Otherwise the panel is resized and shown collapsed at once, and an
                            // expansion is scheduled DELAY_MILLIS later for video or when the
                            // subclass asks for it.
                            case PREPARING:
                            case STARTED:
                                resetHidePlayer();
                                if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                                    setPanelHeight(entryEvent.getEntry());
                                    if (Util.isVideo(entryEvent.getEntry()) || shouldExpandPlayer()) {
                                        slidingLayout.postDelayed(() -> slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED), DELAY_MILLIS);
                                    }
                                    showPlayer();
                                }
                                break;
                            // With auto-hide on, schedules the hide bottomAutoHideDelay seconds
                            // later; the default of 5 becomes 5000 ms.
                            case PAUSED:
                            case END:
                            case STOPPED:
                            case ERROR:
                                if (bottomAutoHide) {
                                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM, bottomAutoHideDelay * 1000);
                                }
                                break;
                            // Any other state cancels a pending auto-hide.
                            default:
                                resetHidePlayer();
                                break;
                        }
                    });
                }
            }
        });
    }

    protected Subscription generalActionSubscription;

    /**
     * isOpened is true only while this holds EXPANDED; it starts as COLLAPSED.
     */
    protected SlidingUpPanelLayout.PanelState lastCompleteState = SlidingUpPanelLayout.PanelState.COLLAPSED;

    protected boolean isOpened() {
        return lastCompleteState == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private void setupBackListener(View baseView) {

        // Logs each key and returns false, so the key continues to normal handling.
        baseView.setOnKeyListener((v, keyCode, event) -> {
            log("onKey " + keyCode);
            return false;
        });
    }

    /**
     * Runs the actions posted on the general action bus
     *
     * @param baseView
     */
    private void setupGeneralActionListener(View baseView) {

        // Maps action strings to panel, drawer and scroll operations; unknown strings are ignored.
        this.generalActionSubscription = GeneralActionBus.getInstance().observe().subscribe(v -> {
            log("execute action", v);
            switch (v) {
                case "open_left_menu":
                    handleOpenLeftMenuAction();
                    break;
                case "close_left_menu":
                    handleCloseLeftMenuAction();
                    break;
                case "show_player":
                    openSlider();
                    break;
                case "show_home":
                    handleShowHomeAction();
                    break;
                case "hide_player":
                    // Posted to the panel's message queue, so the hide runs after the current work
                    // in that queue.
                    slidingLayout.post(this::hidePlayer);
                    break;
                case "scroll_up": {
                    scrollView.scrollTo(0, 0);
                    break;
                }
                case "scroll_down": {
                    // If the content's bottom is already in view, this wraps back to the top. For
                    // example, a child bottom of 2000, a height of 800 and scrollY of 1200 give
                    // 2000 <= 2000, so the view scrolls to 0; with scrollY of 400 it scrolls to
                    // the end instead.
                    if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                        scrollView.scrollTo(0, 0);
                    } else {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                    break;
                }
            }
        }, e -> Log.d(TAG, "Could not handle general action bus...", e));
    }

    protected Subscription fullScreenStatusSubscription;

    protected Subscription entryStateSubscription;

    private Subscription adEventsSubscription;

    private Subscription appVisibleSubscription;

    protected Subscription updateAdsStateSubscription;

    protected Subscription openHtmlBusSubscription;

    protected Subscription openCTLBusSubcription;

    /**
     * Read in a field initializer, which runs after the superclass constructor and before the
     * constructor body.
     */
    protected boolean openPlayerAtAppStart = getUIAttributeBooleanValue("popup_player_on_app_start", false);
    protected boolean openPlayerForAudio;
    protected Integer statusBarColor;
    protected boolean bottomAutoHide;
    /**
     * Auto-hide delay in seconds.
     */
    protected int bottomAutoHideDelay;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this component. When
     * the hide message fires, a collapsed panel hides at once; otherwise only bottomHideOnClose is
     * set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_HIDE_BOTTOM) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    hidePlayer();
                } else {
                    bottomHideOnClose = true;
                }
            }
        }
    };

    /**
     * Each non-null string opens a web view component, handled on the main thread.
     */
    private void setupOpenHtmlListener() {
        openHtmlBusSubscription = OpenHtmlBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s != null) {
                        openView(WebView.createUIObject(this, s));
                    }
                }, e -> Log.e(TAG, "Could not handle openhtml bus", e));
    }

    /**
     * Each non-empty string is passed to CTLManager, together with this component's station, on
     * the main thread.
     */
    private void setupOpenCTLListener() {
        openCTLBusSubcription = OpenCTLBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (!StringUtil.isStringEmpty(s)) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), StationManager.getInstance().getStation(getStationId()), s);
                    }
                }, e -> Log.e(TAG, "Could not handle open ctl bus", e));
    }

    /**
     * Picks one of three dimensions: YouTube video, other video, or the non-video top bar. It only
     * stores the value; showPlayer applies it.
     */
    private void setPanelHeight(Stream stream) {
        log("update panel height for " + stream.getName());
        if (Util.isVideo(stream)) {
            if (stream.getType().equals(Stream.TypeEnum.YOUTUBE)) {
                collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
            } else {
                collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
            }
        } else {
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
        }

        Log.d(TAG, "updateCollapsedPanelHeight=" + collapsedPanelHeight);
    }

    /**
     * With auto-hide off, the player is shown; otherwise it stays as it is until a player event
     * arrives.
     */
    private void handlePlayerAutoHide() {
        if (!bottomAutoHide) {
            showPlayer();
        }
    }
}
