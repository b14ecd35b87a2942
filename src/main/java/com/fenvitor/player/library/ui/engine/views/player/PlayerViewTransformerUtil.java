/*
 * Drives the player panel's collapse and expand transition. A slide offset from 0 to 1 fades,
 * rotates, shows and hides individual views, and 1 minus that offset is fed to transformers that
 * resize and move the video frame, the mini background and the stream info block. The constructor
 * looks up the views and gives each transformer its collapsed targets. hideVideoPlayer and
 * showVideoPlayer then retarget the background and stream info for audio or video layouts, and
 * updateVideoSize retargets the video frame. The last offset is kept so that updateVideoSize and
 * showVideoPlayer can re-apply new targets at the current position instead of waiting for the next
 * slide event.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.Transformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.TransformerFactory;
import com.fenvitor.playerlibrary.model.Stream;

public class PlayerViewTransformerUtil {
    private static final String TAG = PlayerViewTransformerUtil.class.getSimpleName();

    private PlayerView playerView;
    /**
     * Width the video frame shrinks to when collapsed. It stays 0 until updateVideoSize supplies
     * one, and onShowVideoPlayer uses it to place the stream info to the right of the mini video.
     */
    private int videoMiniWidth = 0;
    private View miniPlayerBg,
            miniButton,
            miniStreamInfoView,
            stationPosterLayout,
            socialContainer,
            ctlHeader;
    private TextView homeLabel;
    private ImageView miniButtonPlay,
            miniButtonExpand;
    private ResizeAndMoveTransformer videoTransformer,
            miniNamesTransformer;
    /**
     * Created through the factory and typed as the general Transformer, since only its scale
     * factors and updateScale are used.
     */
    private Transformer miniPlayerTransformer;
    private boolean showHomeLabel,
            miniPlayerHideIcon;
    /**
     * Offset from the most recent onSlide call, starting at 0. It is replayed when targets change
     * so views move to the new targets without a new slide event.
     */
    private float lastSlideOffset = 0;



    PlayerViewTransformerUtil(PlayerView playerView) {
        this.playerView = playerView;
        RelativeLayout videoLayout = (RelativeLayout) playerView.getView().findViewById(R.id.video_frame);
        miniPlayerBg = playerView.getView().findViewById(R.id.mini_player_bg);
        miniButton = playerView.getView().findViewById(R.id.mini_button);
        miniStreamInfoView = playerView.getView().findViewById(R.id.stream_info_view);
        miniButtonPlay = (ImageView) playerView.getView().findViewById(R.id.mini_button_play);
        miniButtonExpand = (ImageView) playerView.getView().findViewById(R.id.mini_button_expand);
        homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);
        stationPosterLayout = playerView.getView().findViewById(R.id.station_poster_layout);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);

        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);
        // The video frame's collapsed target starts at 0 by 0 with half-padding top and left
        // margins. Applying scale and position at 1 puts it there at once, matching the initial
        // offset of 0 because onSlide passes 1 minus the offset.
        videoTransformer = new ResizeAndMoveTransformer(videoLayout);
        videoTransformer.setTargetWidth(videoMiniWidth);
        videoTransformer.setTargetHeight(0);
        videoTransformer.setTargetMarginTop(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
        videoTransformer.setTargetMarginLeft(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

        videoTransformer.updateScale(1);
        videoTransformer.updatePosition(1);

        // X factor 0 and Y factor 1 are only starting values; hideVideoPlayer and showVideoPlayer
        // replace the Y factor with a ratio that depends on the panel layout.
        miniPlayerTransformer = new TransformerFactory().getTransformer(true, miniPlayerBg, null);
        miniPlayerTransformer.setXScaleFactor(0f);
        miniPlayerTransformer.setYScaleFactor(1f);
        // The stream info transformer is created already targeted at, and applied to, the audio
        // layout.
        miniNamesTransformer = createResizeTransformerForView(miniStreamInfoView);

        // Read once with a default of false; hideVideoPlayer reuses it to restore the poster after
        // showVideoPlayer hid it.
        miniPlayerHideIcon = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false);
        if (miniPlayerHideIcon)
            stationPosterLayout.setVisibility(View.INVISIBLE);
        else
            stationPosterLayout.setVisibility(View.VISIBLE);

    }



    /**
     * Offset 0 gives the collapsed look and 1 the expanded one. At 0.25 the background alpha is
     * (int)(255 * 0.75) = 191 and the mini button turns 67.5 degrees. The expand button, home
     * label and header are at 25% opacity, while the stream info, poster and play button are at
     * 75%.
     */
    void onSlide(float slideOffset) {
        this.lastSlideOffset = slideOffset;

        Drawable playerBg = miniPlayerBg.getBackground();
        playerBg.setAlpha((int) (255 * (1 - slideOffset)));

        miniStreamInfoView.setAlpha(1 - slideOffset);
        miniButton.setRotation(270 * slideOffset);
        miniButtonExpand.setAlpha(slideOffset);
        homeLabel.setAlpha(slideOffset);
        ctlHeader.setAlpha(slideOffset);
        stationPosterLayout.setAlpha(1 - slideOffset);
        miniButtonPlay.setAlpha(1 - slideOffset);
        // At exactly 0 the social container and label leave the layout. Play, expand and the
        // configured home label are made visible only strictly between 0 and 1, so the end states
        // keep what onPanelClosed or onPanelOpened set.
        if (slideOffset == 0) {
            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        } else {
            socialContainer.setVisibility(View.VISIBLE);
        }
        socialContainer.setAlpha(slideOffset);

        if (slideOffset > 0 && slideOffset < 1) {
            miniButtonPlay.setVisibility(View.VISIBLE);
            miniButtonExpand.setVisibility(View.VISIBLE);
            if (showHomeLabel)
                homeLabel.setVisibility(View.VISIBLE);
        }


        // Transformers get the inverse offset, so they sit fully on their collapsed targets at
        // offset 0 and at their starting size at 1.
        if (videoTransformer != null) {
            videoTransformer.updateScale(1 - slideOffset);
            videoTransformer.updatePosition(1 - slideOffset);
        }
        if (miniPlayerTransformer != null)
            miniPlayerTransformer.updateScale(1 - slideOffset);

        // Runs after the visibility changes above so that, for a CTL entry, the social container
        // and home label stay gone at every offset. Each link of the chain is null-checked first.
        if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry()!=null && PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.CTL) {
            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        }

        onSlideTransformer(miniNamesTransformer, slideOffset);

    }

    /**
     * The mini play button is shown unless the last entry is a video; with no last event or entry
     * it is shown.
     */
    void onPanelClosed() {
        Log.d(TAG, "onPanelClosed");
        socialContainer.setVisibility(View.GONE);
        miniButtonExpand.setVisibility(View.GONE);
        homeLabel.setVisibility(View.GONE);

        if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry()))
            miniButtonPlay.setVisibility(View.GONE);
        else
            miniButtonPlay.setVisibility(View.VISIBLE);
    }

    void onPanelOpened() {
        Log.d(TAG, "onPanelOpened");
        miniButtonPlay.setVisibility(View.GONE);
    }

    void hideVideoPlayer() {
        // Y factor is the top bar height over the top bar height minus the banner ad height. For
        // example, a 60 px bar and a 50 px banner give 60 / 10 = 6.
        if (miniPlayerTransformer != null)
            miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) / (playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height)));

        // Undoes the INVISIBLE that showVideoPlayer always sets on the poster.
        if (miniPlayerHideIcon)
            stationPosterLayout.setVisibility(View.INVISIBLE);
        else
            stationPosterLayout.setVisibility(View.VISIBLE);

        // Only retargets the stream info; the new targets take effect at the next onSlide.
        onHideVideoPlayer(miniNamesTransformer);
    }

    void showVideoPlayer(boolean isYoutube) {
        if (miniPlayerTransformer != null) {
            // Same ratio as in hideVideoPlayer, with the YouTube or generic video panel height in
            // place of the banner height.
            if (isYoutube)
                miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) / (playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_youtube)));
            else
                miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) / (playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height) - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_video)));
        }

        // The poster is hidden for any video. The stream info is moved right of the mini video and
        // applied at once at the stored offset.
        stationPosterLayout.setVisibility(View.INVISIBLE);
        onShowVideoPlayer(miniNamesTransformer, isYoutube);
    }

    /**
     * Replays onSlide at the stored offset so the frame jumps to the new size immediately. The
     * stream info margin is not changed here; it picks up the new width the next time
     * showVideoPlayer runs.
     */
    void updateVideoSize(int width, int height) {
        this.videoMiniWidth = width;
        if (videoTransformer != null) {
            videoTransformer.setTargetWidth(videoMiniWidth);
            videoTransformer.setTargetHeight(height);
            onSlide(lastSlideOffset);
        }
    }

    public void clean() {
    }

    /**
     * Targets come from onHideVideoPlayer and are applied fully at 1, so the view starts in the
     * audio layout.
     */
    private ResizeAndMoveTransformer createResizeTransformerForView(View nameView) {
        ResizeAndMoveTransformer nameTransformer = new ResizeAndMoveTransformer(nameView);
        onHideVideoPlayer(nameTransformer);

        nameTransformer.updateScale(1);
        nameTransformer.updatePosition(1);

        return nameTransformer;
    }

    /**
     * Shared inverse-offset step; a null transformer is ignored.
     */
    private void onSlideTransformer(ResizeAndMoveTransformer transformer, float slideOffset) {
        if (transformer != null) {
            transformer.updateScale(1 - slideOffset);
            transformer.updatePosition(1 - slideOffset);
        }
    }

    /**
     * Reserves a top-bar-height square on the left. With a 60 px bar and a 1080 px wide view, this
     * gives margin 60, height 60 and width 1020. The width is read from the view at call time.
     */
    private void onHideVideoPlayer(ResizeAndMoveTransformer transformer) {
        if (transformer != null) {
            Log.d(TAG, "onHideVideoPlayer");
            int size = (int) playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
            Log.d(TAG, "size=" + size);
            transformer.setTargetMarginLeft(size);
            transformer.setTargetHeight(size);
            transformer.setTargetWidth(playerView.getView().getWidth() - size);
        }
    }

    /**
     * Starts after the mini video plus half padding. With a 240 px mini width, 8 px padding and a
     * 1080 px view, the margin is 248 and the width is 840. Unlike the hide path, it re-applies at
     * lastSlideOffset right away.
     */
    private void onShowVideoPlayer(ResizeAndMoveTransformer transformer, boolean isYoutube) {
        if (transformer != null) {
            Log.d(TAG, "onShowVideoPlayer " + isYoutube);
            transformer.setTargetMarginLeft(videoMiniWidth + playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
            if (isYoutube)
                transformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube));
            else
                transformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video));
            transformer.setTargetWidth(playerView.getView().getWidth() - videoMiniWidth);
            onSlideTransformer(transformer, lastSlideOffset);
        }
    }

}
