/*
 * Runs the ad areas of the player screen: a player ad container that can replace the main content,
 * and a bottom banner strip below it. The constructor finds the views, gives the video frame to
 * AdsManager, sizes the bottom strip and subscribes to two streams. AdsManager entry events switch
 * video-ad mode, lock or unlock the playback controls and show or hide ads. UpdateAdStateBus
 * events pause or resume the banners in both containers. The flags isAdVisible,
 * isPlayerBannerLoaded and isVideoAdVisible are shared by these handlers, and
 * setMainContentHolderVisibility reads them to choose between main content and ad container.
 * clean() drops both subscriptions, nulls playerView and empties both containers.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

public class PlayerViewAdUtils {
    private final static String TAG = PlayerViewAdUtils.class.getSimpleName();
    private PlayerView playerView;
    private Subscription subscription, updateAdsStateSubscription;
    private View mainContentHolder;
    /**
     * Set when a companion ad is shown or a player banner loads; while true, showPlayerAds skips a
     * new render and CHANGE_STREAM skips showPlayerAds.
     */
    private boolean isAdVisible = false;
    /**
     * When true and no video is involved, setMainContentHolderVisibility hides the main content
     * and shows the ad container in its place.
     */
    private boolean isPlayerBannerLoaded = false;
    /**
     * Updated only when show_advertisement_bottom_banner is true; resumeBottomBanner uses it to
     * decide whether the banner label shows.
     */
    private boolean isPlayerBottomBannerLoaded = false;
    /**
     * True between SHOW_INLINE_VIDEO and HIDE_INLINE_VIDEO; while set, player ads and main content
     * are kept hidden.
     */
    private boolean isVideoAdVisible = false;
    private String playerAdViewId;
    private SeekBarCompat seekBar;

    private View backwardBtn;
    private ImageView playBtn;
    private View forwardBtn;
    private ImageView shareBtn;

    private RelativeLayout adsContainer, playerBottomBanner;
    private View playerBottomBannerView;
    private ImageView adsClose;
    private TextView adsLabel, playerBottomBannerLabel;

    PlayerViewAdUtils(PlayerView playerView) {
        this.playerView = playerView;

        seekBar = this.playerView.getView().findViewById(R.id.video_progress);

        mainContentHolder = this.playerView.getView().findViewById(R.id.main_content);

        RelativeLayout videoFrame = this.playerView.getView().findViewById(R.id.video_frame);
        adsContainer = this.playerView.getView().findViewById(R.id.ads_container);
        adsLabel = this.playerView.getView().findViewById(R.id.ads_label);
        adsClose = this.playerView.getView().findViewById(R.id.ads_close);

        playerBottomBanner = this.playerView.getView().findViewById(R.id.player_banner);
        playerBottomBannerLabel = this.playerView.getView().findViewById(R.id.player_banner_label);
        playerBottomBannerView = this.playerView.getView().findViewById(R.id.player_banner_view);

        AdsManager.getInstance().setAdsContainer(videoFrame);

        View view = playerView.getView();
        backwardBtn = view.findViewById(R.id.backward_button);
        playBtn = view.findViewById(R.id.play_button);
        forwardBtn = view.findViewById(R.id.forward_button);
        shareBtn = view.findViewById(R.id.share_button);

        // Built from the station id, so station 42 gives "player_ad_42"; the resulting id is the
        // key used for rendering, checking and reporting player ads.
        String widgetUsage = "player_ad_" + playerView.getStationId();
        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view", widgetUsage);

        adsClose.setOnClickListener(v -> AdsManager.getInstance().triggerAdReport(playerAdViewId, Event.ScreenEnum.PLAYER));

        //set up the bottom player banner
        handleFloatingPlayerBottomBanner(playerView);

        // Cases that return leave the controls as they are, so after SHOW_INLINE_VIDEO the lock
        // stays until an event that breaks out of the switch and reaches unlockUi.
        subscription = AdsManager.getInstance().subscribeToEntryEvents(opensAdsEvent -> {
            Log.d(TAG, "AdsEvent:" + opensAdsEvent.getType().name());
            switch (opensAdsEvent.getType()) {
                case SHOW_INLINE_VIDEO:
                    lockUi();
                    setAdsContainerAndLabelVisibility(false);
                    isVideoAdVisible = true;
                    playerView.getVideoUtil().showVideoPlayer();
                    return;
                case SHOW_INLINE_AUDIO:
                    hidePlayerAds();
                    return;
                case SHOW_COMPANION_AD:
                    showCompanionAd();
                    return;
                case HIDE_INLINE_VIDEO:
                    isVideoAdVisible = false;
                    if (adsContainer.getVisibility() == View.VISIBLE) {
                        hideCompanionAd();
                    }
                    // When a video ad ends, the video surface is hidden only if the current entry
                    // is not itself a video.
                    if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                        playerView.getVideoUtil().hideVideoPlayer();
                    }
                    break;
                case HIDE_PLAYER_ADS:
                    hidePlayerAds();
                    return;
                case CHANGE_STREAM:
                    // Video and CTL streams never show player ads; other streams request them only
                    // while the player is open and no ad is already visible.
                    if (Util.isVideo(playerView.getCurrentStream())
                            || Util.isCTLStream(playerView.getCurrentStream())) {
                        hidePlayerAds();
                    } else if(playerView.isOpened() && !isAdVisible) {
                        showPlayerAds();
                    }
                    break;
                default:
                    break;
            }
            unlockUi();
        });

        updateAdsStateSubscription = UpdateAdStateBus.getInstance().observe().subscribe(
                updateAdStateEvent -> {
                    Log.d(TAG, "update ads state: " + updateAdStateEvent.getAction());
                    // Pause and resume requests arriving while the player is closed are ignored.
                    if (playerView.isOpened()) {
                        if (updateAdStateEvent.isActionPause()) {
                            AdsManager.getInstance().pauseBannersForParent(adsContainer);
                            AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
                        } else if (updateAdStateEvent.isActionPlay()) {
                            AdsManager.getInstance().resumeBannersForParent(adsContainer);
                            AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
                        }
                    }
                },
                throwable -> Log.e(TAG, "Could not handle upated ad state bus", throwable));
    }

    /**
     * Starts by collapsing both views to zero height and hiding the label, so ad-free users and
     * views with the banner hidden keep no space for it. Otherwise the outer view takes the
     * container height when advertisement text is enabled, and the banner itself always takes the
     * plain banner height.
     */
    private void handleFloatingPlayerBottomBanner(PlayerView playerView) {
        playerBottomBanner.removeAllViews();
        playerBottomBannerView.getLayoutParams().height = 0;
        playerBottomBanner.getLayoutParams().height = 0;
        playerBottomBannerLabel.setVisibility(View.GONE);

        if (!PlayBillingManager.getInstance().isAdsFree() && !playerView.getHideBanner()) {
            int showAdTextHeight = playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner) ?
                R.dimen.an_container_banner_ad_height : R.dimen.an_banner_ad_height;
            playerBottomBannerView.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(showAdTextHeight);
            playerBottomBanner.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
        }
    }

    /**
     * Disables seeking and dims the transport and share buttons to half alpha while an inline
     * video ad plays; unlockUi restores the same set of views.
     */
    private void lockUi() {
        seekBar.setEnabled(false);
        backwardBtn.setClickable(false);
        backwardBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
        playBtn.setClickable(false);
        forwardBtn.setClickable(false);
        forwardBtn.setAlpha(0.5f);
        shareBtn.setClickable(false);
        shareBtn.setAlpha(0.5f);
    }

    private void unlockUi() {
        seekBar.setEnabled(true);
        backwardBtn.setClickable(true);
        backwardBtn.setAlpha(1.0f);
        playBtn.setClickable(true);
        playBtn.setAlpha(1.0f);
        forwardBtn.setClickable(true);
        forwardBtn.setAlpha(1.0f);
        shareBtn.setClickable(true);
        shareBtn.setAlpha(1.0f);
    }

    /**
     * The null checks let a second call skip unsubscribing, but the containers are emptied on
     * every call.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (updateAdsStateSubscription != null) {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }

        playerView = null;
        adsContainer.removeAllViews();
        playerBottomBanner.removeAllViews();
    }

    /**
     * Ad-free users get the container hidden and the loaded flag cleared; everyone else gets the
     * companion ad container shown and marked visible.
     */
    private void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");
        if (PlayBillingManager.getInstance().isAdsFree()) {
            isPlayerBannerLoaded = false;
            removePlayerAds();
            setMainContentHolderVisibility();
        } else {
            isAdVisible = true;
            setAdsContainerAndLabelVisibility(true);
        }
    }

    /**
     * Clears the flag before showPlayerAds so that method is allowed to render a banner in place
     * of the companion ad.
     */
    private void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");
        isAdVisible = false;
        removePlayerAds();
        showPlayerAds();
    }

    /**
     * Does nothing while the app is not visible. The bottom banner is shown except for YouTube
     * streams. Player ads then need an ads-paid user and AdsManager ads for playerAdViewId; a
     * video ad or a video or CTL stream hides them. Otherwise existing banners resume, and a new
     * render is requested only when no ad is visible, with the listener updating the flags and
     * layout once the load finishes.
     */
    void showPlayerAds() {
        Log.d(TAG, "showPlayerAds");
        if (!AppStateManager.getInstance().isAppVisibile()) {
            Log.d(TAG, "App is not visibile.... no ad to be shown...");
            return;
        }

        if (!Util.isYouTube(playerView.getCurrentStream())) {
            resumeBottomBanner();
        } else {
            hideBottomBanner();
        }
        // Applies the layout from the current flags right away; the load listener recomputes it
        // later.
        setMainContentHolderVisibility();

        if (!PlayBillingManager.getInstance().isAdsFree() && AdsManager.getInstance().hasPlayerAds(playerAdViewId)) {
            if (isVideoAdVisible) {
                hidePlayerAds();
                return;
            }
            if (Util.isVideo(playerView.getCurrentStream()) ||
                    Util.isCTLStream(playerView.getCurrentStream())) {
                hidePlayerAds();
                return;
            } else {
                resumePlayerAds();
                if (!isAdVisible) {
                    Log.d(TAG, "renderAdsInPlayer");
                    AdsManager.getInstance().renderAdsInPlayer(adsContainer, adsLabel, adsClose, playerAdViewId, new AdsManager.AdsListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG, "playerads onAdLoaded");
                            isAdVisible = true;
                            isPlayerBannerLoaded = true;
                            setMainContentHolderVisibility();
                        }

                        @Override
                        public void onAdFailedToLoad(String s) {
                            Log.d(TAG, "playerads onAdFailedToLoad");
                            isAdVisible = false;
                            isPlayerBannerLoaded = false;
                            setMainContentHolderVisibility();
                        }
                    });
                }
            }
        } else {
            isPlayerBannerLoaded = false;
            removePlayerAds();
            setMainContentHolderVisibility();
        }
    }

    /**
     * Priority order: a video stream or video ad hides both main content and ad container, a
     * loaded banner replaces main content, and otherwise main content shows. INVISIBLE keeps the
     * content's layout space.
     */
    private void setMainContentHolderVisibility() {
        Log.d(TAG, "setMainContentHolderVisibility: " + isPlayerBannerLoaded + ", " + isVideoAdVisible);
        if (playerView != null && (Util.isVideo(playerView.getCurrentStream()) || isVideoAdVisible)) {
            // hidePlayerAds can set the content VISIBLE when only a video ad plays, so the
            // INVISIBLE call must come after it.
            hidePlayerAds();
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(false);
        } else if (isPlayerBannerLoaded) {
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(true);
        } else {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses rather than removes the container's banners, so resumePlayerAds can bring the same
     * ones back.
     */
    private void removePlayerAds() {
        AdsManager.getInstance().pauseBannersForParent(adsContainer);
        setAdsContainerAndLabelVisibility(false);
    }

    void hidePlayerAds() {
        Log.d(TAG, "hidePlayerAds");
        isAdVisible = false;
        // For video streams the main content is left as it is, since
        // setMainContentHolderVisibility keeps it invisible there.
        if (!Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
        removePlayerAds();
    }

    void hideBottomBanner() {
        // Acts only when the banner was given space in handleFloatingPlayerBottomBanner.
        if (!PlayBillingManager.getInstance().isAdsFree() && !playerView.getHideBanner()) {
            AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
            playerBottomBanner.setVisibility(View.GONE);
            playerBottomBannerLabel.setVisibility(View.GONE);
        }
    }

    private void resumePlayerAds() {
        AdsManager.getInstance().resumeBannersForParent(adsContainer);
    }

    private void setAdsContainerAndLabelVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        adsContainer.setVisibility(visibility);
        Log.d(TAG, "Aerserv setAdsContainerVisiblity:" + isVisible);
        adsLabel.setVisibility(visibility);
        adsClose.setVisibility(visibility);
    }

    private void resumeBottomBanner() {
        if (!PlayBillingManager.getInstance().isAdsFree() && !playerView.getHideBanner()) {
            playerBottomBanner.setVisibility(View.VISIBLE);
            if (isPlayerBottomBannerLoaded)
                playerBottomBannerLabel.setVisibility(View.VISIBLE);
            else
                playerBottomBannerLabel.setVisibility(View.GONE);
            // An empty container means no banner has been added yet, so one is loaded; otherwise
            // the existing banners are resumed.
            if (playerBottomBanner.getChildCount() == 0) {
                //add banner if does not exists the first time we open the player
                if (AdsManager.getInstance().getBannerAdConfig() != null && AdsManager.getInstance().getBannerAdConfig() instanceof AerServBannerConfig) {
                    // For AerServ configs the first load waits 20000 ms, then rechecks app
                    // visibility, playerView and the open state, because clean() may have nulled
                    // playerView or the player may have closed in the meantime.
                    new Handler().postDelayed(() -> {
                        if (AppStateManager.getInstance().isAppVisibile() && playerView != null && playerView.isOpened()) {
                            loadBottomBanner();
                        }
                    }, 20000);
                } else {
                    loadBottomBanner();
                }
            } else {
                AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
            }
        }
    }

    private void loadBottomBanner() {
        // The label is passed to AdsManager, and changed in the listener, only when the
        // advertisement text resource flag is true; otherwise it stays hidden.
        boolean showAdText = playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner);
        AdsManager.getInstance().loadBottomBanner(playerBottomBanner, showAdText ? playerBottomBannerLabel : null, new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (showAdText) {
                    isPlayerBottomBannerLoaded = true;
                    playerBottomBannerLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(String errorCode) {
                if (showAdText) {
                    isPlayerBottomBannerLoaded = false;
                    playerBottomBannerLabel.setVisibility(View.GONE);
                }
            }
        });
    }
}
