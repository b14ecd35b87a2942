/*
 * Manages the video area of the player panel. It sizes the video frame for inline or full-screen
 * display, shows the player surface that matches the stream type (YouTube, Dailymotion or the
 * ExoPlayer view), and hides the frame for non-video streams. showStream stores the current entry,
 * which adjustVideoUI, showVideoPlayer and the orientation listener all read, so it must run
 * before those paths need the entry. Full-screen state arrives from FullScreenStatusBus, and
 * device tilt only posts requests to FullScreenRequestBus. Inline sizes are pushed to the player
 * view's transformer helper. clean disables the listener, releases the YouTube view and
 * subscriptions, and drops the player view reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.LeanBackStatusBus;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Stream;
import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerViewVideoUtil {
    private static final String TAG = PlayerViewVideoUtil.class.getSimpleName();
    /**
     * Milliseconds that must pass between two orientation-driven full-screen requests.
     */
    private static final long MIN_ORIENTATION_CHANGE_DELAY = 2000l;
    private PlayerView playerView;
    private ViewGroup mainView;
    private RelativeLayout videoFrame;
    private View miniButton;
    private SimpleExoPlayerView exoView;
    private View videoOverlay;
    private ImageView miniButtonPlay;
    private YouTubePlayerView youtubeFragment;
    private TextView bottomStreamName,
            bottomChannelName;
    private PlayerWebView dmPlayer;
    private Stream entry;
    private Subscription leanbackStatusSubscription,
            fullScreenStatusSubscription;
    private OrientationEventListener orientationEventListener;
    private boolean fullScreen = false;
    private int orientationAngle = 1000, // A big number to ensure that we trigger the orientation change for the first time
            currentOrientation;
    private long lastOrientationChange = 0; // Time of the last orientation change, used to prevent too fast updates
    /**
     * Captured once in the constructor; inline sizing keeps using these values.
     */
    private int displayWidth,
            displayHeight;

    PlayerViewVideoUtil(PlayerView playerView) {
        this.playerView = playerView;
        mainView = (ViewGroup) playerView.getContentView();
        videoFrame = (RelativeLayout) mainView.findViewById(R.id.video_frame);
        miniButton = mainView.findViewById(R.id.mini_button);
        exoView = (SimpleExoPlayerView) mainView.findViewById(R.id.exo_view);
        videoOverlay = mainView.findViewById(R.id.overlay);
        miniButtonPlay = (ImageView) mainView.findViewById(R.id.mini_button_play);
        youtubeFragment = (YouTubePlayerView) mainView.findViewById(R.id.youtube_fragment);
        bottomStreamName = (TextView) mainView.findViewById(R.id.stream_name);
        bottomChannelName = (TextView) mainView.findViewById(R.id.channel_name);
        dmPlayer = (PlayerWebView) mainView.findViewById(R.id.dm_player_view);

        DisplayMetrics displayMetrics = this.playerView.getContext().getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;

        prepareVideoPlayer();
    }

    /**
     * Inline frame height is half the display, using integer division, minus 1.5 banner heights. A
     * 1920 px display and a 50 px banner give 960 - 75 = 885 px.
     */
    private void prepareVideoPlayer() {
        // initial adaptation for video UI
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        videoFrame.setBackground(null);
        videoParams.height = (int) (displayHeight / 2 - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
        videoParams.width = displayWidth;
        videoParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

        // The ExoPlayer view is detached and handed to VideoUtils; showVideoPlayer re-attaches it
        // only for streams that are neither YouTube nor Dailymotion.
        videoFrame.removeView(exoView);
        VideoUtils.getInstance().setExoPlayerView(exoView);
        // Returns false so the touch still reaches other handlers. In full screen it also restarts
        // the activity's hide timer, which casts the context to BaseActivity.
        videoOverlay.setOnTouchListener((v, e) -> {
            if (fullScreen) {
                ((BaseActivity) playerView.getContext()).resetHideTimer();
            }
            return false;
        });

        VideoUtils.getInstance().setYoutubeFragment(youtubeFragment);
        VideoUtils.getInstance().setDMPlayer(dmPlayer);
        // Turns device tilt into full-screen requests. It acts only when system auto-rotate is on,
        // the angle is known (not negative), the panel is open and the entry is a video stream. It
        // is enabled only while the video player is shown.
        orientationEventListener = new OrientationEventListener(playerView.getContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                if (PlayerViewVideoUtil.this.playerView == null)
                    return;
                int systemRotationEnabled = Settings.System.getInt(PlayerViewVideoUtil.this.playerView.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                if (systemRotationEnabled == 0)
                    return;

                if (angle < 0)
                    return;

                if (!PlayerViewVideoUtil.this.playerView.isOpened())
                    return;

                if (!ProgramsUtils.isVideoStream(PlayerViewVideoUtil.this.entry))
                    return;

                int currentOrientation;
                // Buckets are: above 315 or below 60 is 1, 60 to 135 is 2, 135 to 225 is 3, and
                // 225 to 315 is 4. The exact edges 60, 135, 225 and 315 fall to 0.
                if (angle > 315 || angle < 60)
                    currentOrientation = 1;
                else if (angle > 60 && angle < 135)
                    currentOrientation = 2;
                else if (angle > 135 && angle < 225)
                    currentOrientation = 3;
                else if (angle > 225 && angle < 315)
                    currentOrientation = 4;
                else
                    currentOrientation = 0;

                // Three checks must all pass: the bucket must change, the angle must move more
                // than 20 degrees from the last acted angle, and 2000 ms must have passed. If the
                // last acted angle was 50, tilting to 70 changes bucket but is only 20 apart, so
                // nothing happens.
                if (PlayerViewVideoUtil.this.currentOrientation != currentOrientation && Math.abs(angle - orientationAngle) > 20) {
                    long time = System.currentTimeMillis();
                    if ((time - lastOrientationChange) > MIN_ORIENTATION_CHANGE_DELAY) {
                        orientationAngle = angle;
                        PlayerViewVideoUtil.this.currentOrientation = currentOrientation;
                        lastOrientationChange = time;
                        // Case 2 falls through to case 4, so both request full screen, while 1
                        // requests leaving it. Buckets 3 and 0 are still recorded as current but
                        // post nothing.
                        switch (PlayerViewVideoUtil.this.currentOrientation) {
                            case 2:

                            case 4:
                                FullScreenRequestBus.getInstance().post(true);

                                break;


                            case 1:
                                FullScreenRequestBus.getInstance().post(false);
                                break;
                        }
                    }
                }
            }
        };

        // Delivered on the main thread; lean-back mode turns the ExoPlayer controller off, and any
        // other status turns it back on.
        leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe((Boolean isLeanBack) -> {
            if (isLeanBack) {
                exoView.setUseController(false);
            } else {
                exoView.setUseController(true);
            }
        }, (Throwable e) -> {
            e.printStackTrace();
        });

        // Stores the flag read by the overlay touch listener and re-lays out the frame. No
        // scheduler is set here, so this runs on the thread the bus emits on.
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe((Boolean fullScreen) -> {
            Log.d(TAG, "setFullScreen=" + fullScreen);
            this.fullScreen = fullScreen;
            adjustVideoUI();

        }, (Throwable e) -> {
            e.printStackTrace();
        });
        // default to disabled player views
        hideVideoPlayer();
    }

    /**
     * Mutates the frame's existing layout params in place. Both branches read the entry's type, so
     * entry must already be set.
     */
    private void adjustVideoUI() {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        int height = 0,
                width = 0;
        if (!fullScreen) {
            videoFrame.setBackground(null);
            videoParams.height = (int) (displayHeight / 2 - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
            videoParams.width = displayWidth;
            videoParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
            Log.d(TAG, "setTopMargin " + videoParams.topMargin);
            // youtube has it's own implementation
            if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                // TODO - not the best way to get the height for youtube
                height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height);
                width = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
            } else {
                // For non-YouTube streams, the mini height is the panel height minus two half
                // paddings, and the width keeps the inline frame's aspect. For example, 216 - 16 =
                // 200 high with a 1080 by 885 frame gives 200 * 1080 / 885 = 244 in integer math.
                height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video) - 2 * playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half);
                width = height * displayWidth / videoParams.height;
            }
            miniButton.setVisibility(View.VISIBLE);
            // Gives the transformer helper its videoMiniWidth before its showVideoPlayer places
            // the stream info.
            if (playerView.getTransformerUtil() != null)
                playerView.getTransformerUtil().updateVideoSize(width, height);

            exoView.setUseController(false);
            videoParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            videoFrame.setBackgroundColor(Color.BLACK);
            videoParams.topMargin = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            playerView.getContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int statusBarHeight = getStatusBarHeight(videoFrame.getContext());
            int navBarHeight = getNavigationBarHeight(videoFrame.getContext());

            // The longer side becomes the width whatever the current rotation, so a 1080 by 1920
            // reading yields 1920 wide and 1080 high. YouTube loses the status bar height from the
            // height; other players gain the navigation bar height in width.
            width = Math.max(metrics.heightPixels, metrics.widthPixels);
            height = Math.min(metrics.heightPixels, metrics.widthPixels);

            if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                height -= statusBarHeight;
            } else {
                width += navBarHeight;
            }

            videoParams.height = height;
            videoParams.width = width;
            videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            miniButton.setVisibility(View.GONE);
            exoView.setUseController(true);
        }
    }


    /**
     * Looks up the platform status bar dimension by name; getIdentifier returns 0 when it is
     * absent, which leaves the result at 0.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight, for the navigation bar dimension.
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context
                .getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Makes the video frame invisible and restores the compact stream info layout.
     */
    void hideVideoPlayer() {
        // The play button becomes clickable again and is hidden only when the panel is open.
        miniButtonPlay.setClickable(true);
        if (playerView.isOpened())
            miniButtonPlay.setVisibility(View.GONE);
        miniButton.bringToFront();

        // hides the view and moves it to first layout position, so when transformer kicks in, it would not display anything
        mainView.removeView(videoFrame);
        mainView.addView(videoFrame, 0);

        videoFrame.setVisibility(View.INVISIBLE);
        // Tilt no longer drives full screen while no video is shown.
        orientationEventListener.disable();

        // Compact names for the audio layout; showVideoPlayer allows three and two lines.
        bottomStreamName.setMaxLines(1);
        bottomChannelName.setMaxLines(1);

        // Skipped when the player view returns no transformer helper.
        if (playerView.getTransformerUtil() != null)
            playerView.getTransformerUtil().hideVideoPlayer();
    }

    /**
     * Needs entry set. adjustVideoUI runs first so the transformer helper has the new mini width
     * before it places the stream info.
     */
    void showVideoPlayer() {

        Log.d(TAG, "showVideoPlayer " + entry.getType());
        // adjust the size of exoplayer
        adjustVideoUI();

        miniButtonPlay.setClickable(false);
        // Each call raises its view within its own parent; where both share a parent, the frame
        // ends up above the mini button.
        miniButton.bringToFront();
        videoFrame.bringToFront();

        videoFrame.setVisibility(View.VISIBLE);
        // Only one player surface is left visible. YouTube and Dailymotion detach the ExoPlayer
        // view and hide the overlay.
        if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
            videoFrame.removeView(exoView);
            videoOverlay.setVisibility(View.INVISIBLE);
            dmPlayer.setVisibility(View.GONE);
            if (youtubeFragment != null)
                youtubeFragment.setVisibility(View.VISIBLE);
        } else if (entry.getType() == Stream.TypeEnum.DAILYMOTION) {
            if (youtubeFragment != null)
                youtubeFragment.setVisibility(View.GONE);
            videoFrame.removeView(exoView);
            dmPlayer.setVisibility(View.VISIBLE);
            videoOverlay.setVisibility(View.INVISIBLE);

        } else {
            // Re-attached at index 0 only when detached, placing it beneath the frame's other
            // children.
            if (exoView.getParent() == null)
                videoFrame.addView(exoView, 0);
            videoOverlay.setVisibility(View.VISIBLE);
            dmPlayer.setVisibility(View.GONE);
            if (youtubeFragment != null)
                youtubeFragment.setVisibility(View.GONE);

        }

        // Tilt may request full screen only from here until the next hideVideoPlayer or clean.
        orientationEventListener.enable();

        if (playerView.getTransformerUtil() != null)
            playerView.getTransformerUtil().showVideoPlayer(entry.getType() == Stream.TypeEnum.YOUTUBE);

        bottomStreamName.setMaxLines(3);
        bottomChannelName.setMaxLines(2);

    }

    /**
     * The entry is stored before branching because showVideoPlayer, adjustVideoUI and the
     * orientation listener read it.
     */
    void showStream(Stream entry) {
        this.entry = entry;
        if (Util.isVideo(entry))
            showVideoPlayer();
        else
            hideVideoPlayer();
    }

    /**
     * The frame takes clicks only while the panel is open; onPanelOpened turns them back on.
     */
    void onPanelClosed() {
        videoFrame.setClickable(false);
    }

    /**
     * After this the orientation callback returns at once because playerView is null, and
     * VideoUtils no longer holds the ExoPlayer view. An exception from releasing the YouTube view
     * is printed and the remaining steps still run.
     */
    public void clean() {
        Log.d(TAG, "clean");
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
        if (youtubeFragment != null) {
            try {
                youtubeFragment.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            youtubeFragment = null;
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        if (exoView != null) {
            exoView.setControllerVisibilityListener(null);
        }

        if (leanbackStatusSubscription != null) {
            leanbackStatusSubscription.unsubscribe();
            leanbackStatusSubscription = null;
        }

        VideoUtils.getInstance().setExoPlayerView(null);

        playerView = null;
    }

    void onPanelOpened() {
        videoFrame.setClickable(true);
    }
}
