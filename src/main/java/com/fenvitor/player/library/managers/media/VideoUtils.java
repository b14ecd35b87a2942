/*
 * Single eager instance through which UI code hands player views and player objects to playback
 * classes. VideoPlayer, for example, attaches its player to the exo view held here and detaches it
 * on stop. Fields are plain references without synchronization; each stays null until set and is
 * never cleared automatically.
 */
package com.fenvitor.player.library.managers.media;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class VideoUtils {
    /**
     * Created when the class loads; the private constructor below leaves this as the only
     * instance.
     */
    private static final VideoUtils instance = new VideoUtils();

    public static VideoUtils getInstance() {
        return instance;
    }

    private YouTubePlayerView youtubeFragment;
    private YouTubePlayer youTubePlayer;
    /**
     * VideoPlayer's constructor uses this view without a null check, so it must be set before a
     * VideoPlayer is created.
     */
    private SimpleExoPlayerView exoPlayerView;
    private PlayerWebView dmPlayer;

    private VideoUtils() {
    }

    public YouTubePlayerView getYoutubeFragment() {
        return youtubeFragment;
    }

    public void setYoutubeFragment(YouTubePlayerView youtubeFragment) {
        this.youtubeFragment = youtubeFragment;
    }

    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    public void setExoPlayerView(SimpleExoPlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    public SimpleExoPlayerView getExoPlayerView() {
        return exoPlayerView;
    }

    public void setDMPlayer(PlayerWebView player) {
        this.dmPlayer = player;
    }

    public PlayerWebView getDMPlayer() {
        return this.dmPlayer;
    }
}
