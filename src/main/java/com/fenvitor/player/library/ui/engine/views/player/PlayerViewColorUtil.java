/*
 * Colors the player screen from its current artwork. The constructor finds the widgets, reads UI
 * attributes, applies a first color, and subscribes to the live schedule and the general action
 * bus. showStream and the schedule callback each pick an image URL and hand it to loadLogo.
 * loadLogo blurs the image into the background and samples a palette from its lower half, then
 * setUiColor tints every control and setupStatusBarColor stores a status bar color that
 * onPanelOpened reapplies. clean nulls the player view and ends both subscriptions; the image
 * callbacks check for that null view before touching anything.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideCropRatioTransformation;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.blurry.Blurry;
import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handle color related setters & modifiers
 */

public class PlayerViewColorUtil {
    /**
     * Tag for every log line written by this class.
     */
    private static final String TAG = PlayerViewColorUtil.class.getSimpleName();
    /**
     * White fallback used by the constructor's first tint and as the innermost default of the
     * smart palette chains.
     */
    private static final int DEFAULT_UI_COLOR = Color.WHITE;

    /**
     * Owning player view; set to null by clean, and the asynchronous image and palette callbacks
     * return early when they see that.
     */
    private PlayerView playerView;
    /**
     * Subscription to the general action bus that drives the swipe icon; released in clean.
     */
    private Subscription actionSubscription;

    /**
     * Status bar color taken from the artwork palette, reapplied when the panel opens
     */
    private Integer statusBarColor = null;

    /**
     * Launcher icon blurred at logoSize, built lazily on the first loadLogo call and kept for
     * later calls.
     */
    private Drawable iconBlur = null;

    private ImageView blurringView;
    private View blurringOverlay;

    private ImageView shareButton;
    private ImageView miniButtonExpand;

    private ImageView swipeUpIcon;
    private TextView homeLabel;
    private ImageView prevBtn;
    private ImageView playBtn;
    private ImageView stopBtn;
    private ImageView nextBtn;
    private ImageView nextBtnContent;
    private ImageView prevBtnContent;

    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;

    private TextView elapsedTime;
    private TextView remainingTime;

    private SeekBarCompat videoProgress;
    private ImageView miniPlayBtn;

    private RecordingButton recordingButton;

    /**
     * Read with a default of 0, so 0 means not configured; any nonzero value overrides palette
     * choices in getDefaultUiColor and getUiColorForBitmap, and a configured value of 0 cannot be
     * told apart from unset.
     */
    private Integer playerTextColor;
    private Integer stationPosterMiniOverlayColor;

    /**
     * When true, palette swatch colors are chosen for the controls instead of plain black or
     * white.
     */
    private boolean smartColors;
    private View stationPosterMiniOverlay;
    /**
     * Pixel size from a dimension resource; it sizes the blurred icon, and the mini poster is
     * loaded at a quarter of it.
     */
    private int logoSize;
    private ImageView stationPosterMini;
    /**
     * Fallback image passed to loadLogo when neither program, stream nor channel supplies one.
     */
    private String defaultLogo;
    private int backgroundColor;
    private boolean hideBackgroundImage;
    /**
     * Subscription to live schedule events; released in clean.
     */
    private Subscription liveScheduleSubscription;

    // Sleep timer
    private ImageView alarmIcon;
    private ImageView sleepTimerInactive;
    private TextView sleepTimerActiveMin;
    private TextView sleepTimerLabel;

    private MediaRouteButton mediaRouteButton;

    /**
     * Views must be looked up before setUiColor runs, since it tints every one of them.
     */
    PlayerViewColorUtil(final PlayerView playerView) {
        this.playerView = playerView;
        View viewHolder = playerView.getView();
        final Context context = playerView.getContext();
        logoSize = context.getResources().getDimensionPixelSize(R.dimen.an_station_poster_size);

        playerTextColor = playerView.getColorUIAttribute("player_text_color", 0);

        stationPosterMiniOverlayColor = playerView.getColorUIAttribute("miniplayer_cta_overlay", 0);
        smartColors = playerView.getUIAttributeBooleanValue("smart_colors", false);

        blurringView = viewHolder.findViewById(R.id.blurring_view);
        blurringOverlay = viewHolder.findViewById(R.id.blurring_overlay);

        shareButton = viewHolder.findViewById(R.id.share_button);
        miniButtonExpand = viewHolder.findViewById(R.id.mini_button_expand);
        swipeUpIcon = viewHolder.findViewById(R.id.swipe_up_icon);
        homeLabel = playerView.getView().findViewById(R.id.home_label);
        TextView adsLabel = playerView.getView().findViewById(R.id.ads_label);
        prevBtn = viewHolder.findViewById(R.id.backward_button);
        playBtn = viewHolder.findViewById(R.id.play_button);
        stopBtn = viewHolder.findViewById(R.id.stop_button);
        nextBtn = viewHolder.findViewById(R.id.forward_button);
        nextBtnContent = viewHolder.findViewById(R.id.forward_button_content);
        prevBtnContent = viewHolder.findViewById(R.id.backward_button_content);

        streamName = viewHolder.findViewById(R.id.player_stream_name);
        channelName = viewHolder.findViewById(R.id.player_station_name);

        bottomStreamName = viewHolder.findViewById(R.id.stream_name);
        bottomChannelName = viewHolder.findViewById(R.id.channel_name);

        elapsedTime = viewHolder.findViewById(R.id.elapsed_time);
        remainingTime = viewHolder.findViewById(R.id.remaining_time);

        videoProgress = viewHolder.findViewById(R.id.video_progress);
        miniPlayBtn = viewHolder.findViewById(R.id.mini_button_play);

        recordingButton = viewHolder.findViewById(R.id.recording_button);

        stationPosterMiniOverlay = viewHolder.findViewById(R.id.station_poster_mini_overlay);
        recordingButton.setFragmentManager(playerView.getFragmentManager());

        stationPosterMini = viewHolder.findViewById(R.id.station_poster_mini);

        // Sleep timer
        alarmIcon = viewHolder.findViewById(R.id.alarm_time_icon);
        sleepTimerInactive = viewHolder.findViewById(R.id.sleep_timer_inactive);
        sleepTimerActiveMin = viewHolder.findViewById(R.id.sleep_timer_active_min);
        sleepTimerLabel = viewHolder.findViewById(R.id.sleep_timer_label);

        mediaRouteButton = playerView.getView().findViewById(R.id.media_route_button);

        // First tint before any artwork is loaded; unlike the field, this read falls back to white
        // rather than 0.
        setUiColor(playerView.getColorUIAttribute("player_text_color", DEFAULT_UI_COLOR));
        homeLabel.setText(StringsManager.getInstance().getString(R.string.an_home));
        adsLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));
        adsLabel.setTextColor(playerView.getColorUIAttribute("text_color", Color.WHITE));
        adsLabel.setAlpha(0.5f);

        // Starts as the launcher mipmap id written as a decimal string, so it shares the String
        // type of the URLs handed to loadLogo.
        defaultLogo = R.mipmap.ic_launcher + "";
        // Precedence: the "logo" attribute wins over the station logo, which wins over the
        // launcher icon; an empty station logo string is skipped.
        if (playerView.getUIAttribute("logo") != null) {
            defaultLogo = playerView.getUIAttributeStringValue("logo");
        } else if (playerView.getStation().getImages() != null
                && playerView.getStation().getImages().getLogo() != null
                && !playerView.getStation().getImages().getLogo().isEmpty()) {
            defaultLogo = playerView.getStation().getImages().getLogo();
        }

        backgroundColor = playerView.getColorUIAttribute("background", Color.BLACK);
        hideBackgroundImage = playerView.getUIAttributeBooleanValue("hide_background_image", false);

        // Optional; when the attribute is absent the mini player keeps its layout background.
        Integer miniplayerColor = playerView.getUIAttributeColorValue("miniplayer_color");
        if (miniplayerColor != null) {
            playerView.getView().findViewById(R.id.mini_player_bg).setBackgroundColor(miniplayerColor);
        }

        // On each live schedule event, a program image is loaded when there is one. Otherwise the
        // stream, channel or default logo is loaded.
        liveScheduleSubscription = PlayerManager.getInstance().subscribeToLiveSchedule(new Action1<LiveScheduleEvent>() {
            // Same order as the live branch of showStream, except that the program image here is
            // used whenever it is non-null, even if empty.
            @Override
            public void call(LiveScheduleEvent schedule) {
                ProgramSchedule programSchedule = schedule.getProgramSchedule();
                if (programSchedule != null && programSchedule.getImageURL() != null) {
                    loadLogo(programSchedule.getImageURL());
                } else if (playerView.getCurrentStream() != null
                        && playerView.getCurrentStream().getImage() != null
                        && !playerView.getCurrentStream().getImage().isEmpty()) {
                    loadLogo(playerView.getCurrentStream().getImage());
                } else if (playerView.getCurrentStream() != null && playerView.getCurrentStream().getChannel().getImage() != null
                        && !playerView.getCurrentStream().getChannel().getImage().isEmpty()) {
                    loadLogo(playerView.getCurrentStream().getChannel().getImage());
                } else {
                    loadLogo(defaultLogo);
                }
            }
        });
        // setup listener
        swipeUpIcon.setOnClickListener(v -> {
            Log.d(TAG, "Swipe clicked...");
            GeneralActionBus.getInstance().post("scroll_down");
        });

        // Handles four swipe icon actions and ignores any other string; errors are only logged.
        // Rotations apply only while the icon is visible: up swaps in the minimize image at 180
        // degrees, down uses the same image at 0.
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            switch (action) {
                case "rotate_swipe_icon_up":
                    if (swipeUpIcon.getVisibility() == View.VISIBLE) {
                        swipeUpIcon.setImageResource(R.drawable.minimize);
                        swipeUpIcon.setRotation(180);
                    }
                    break;
                case "hide_swipe_icon":
                    swipeUpIcon.setVisibility(View.GONE);
                    break;
                case "show_swipe_icon":
                    swipeUpIcon.setVisibility(View.VISIBLE);
                    break;
                case "rotate_swipe_icon_down":
                    if (swipeUpIcon.getVisibility() == View.VISIBLE) {
                        swipeUpIcon.setImageResource(R.drawable.minimize);
                        swipeUpIcon.setRotation(0);
                    }
                    break;
            }
        }, throwable -> {
            Log.e(TAG, "Could not handle general action bus", throwable);
        });
    }

    /**
     * Encoded URL of the last image passed to loadLogo, compared case-insensitively so repeated
     * requests for the same artwork are skipped.
     */
    private String source = null;

    /**
     * Loads dominant colors from a bitmap logo
     *
     * @param logoURL url to load logo / stream image
     */
    void loadLogo(String logoURL) {
        // Encoding first makes the comparison use the same form that is stored in source at the
        // end; on the first call source is null, equalsIgnoreCase returns false, and loading
        // proceeds.
        final String url = Util.getEncodedUrl(logoURL);
        if (url.equalsIgnoreCase(source)) {
            return;
        }
        // The overlay color is reset for each new image before any palette result arrives.
        stationPosterMiniOverlay.setBackgroundColor(stationPosterMiniOverlayColor);
        if (iconBlur == null) {
            BlurTransformation transformation = new BlurTransformation();
            iconBlur = new BitmapDrawable(playerView.getContext().getResources(), transformation
                    .transform(playerView.getContext(), new BitmapResource(
                            ((BitmapDrawable) GlideManager.getLauncherIcon()).getBitmap(),
                            Glide.get(playerView.getContext()).getBitmapPool()), logoSize, logoSize).get());
        }
        // use standard background if hide_background_image is true
        if (hideBackgroundImage) {
            blurringView.setBackgroundColor(this.backgroundColor);
            // setup colors
            setUiColor(getDefaultUiColor());
        } else {
            // Loads the image as a bitmap with a blur and a crop transformation; results arrive
            // later in onResourceReady.
            GlideManager.getGlideAsBitmap(playerView.getContext(), url)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                    .transform(new GlideCropRatioTransformation(0.25f, 0.25f, 0.5f, 0.5f))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The request can finish after clean has cleared playerView, in which
                            // case nothing is applied.
                            if (playerView == null) {
                                return;
                            }
                            // Set blurred bitmap as background
                            Blurry.with(playerView.getContext()).radius(20).sampling(1).from(bitmap).into(blurringView);

                            // Keeps only the lower half: for a bitmap 400 pixels high the crop
                            // starts at row 200 with height 200; for 401 it also starts at 200
                            // with height 200, dropping the last row.
                            Bitmap bottomBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2);

                            try {
                                // The palette is generated asynchronously, so the listener repeats
                                // the null checks on playerView.
                                Palette.from(bottomBitmap).generate(new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {

                                        // A palette with no swatches returns early and leaves the
                                        // previous colors in place.
                                        if (palette == null || playerView == null || palette.getSwatches().size() == 0) {
                                            return;
                                        }
                                        // Overlay color is the dominant color of the lower half
                                        // with opacity 60 applied by Util; the UI color is then
                                        // chosen to contrast with this overlay.
                                        int blurOverlayColor = Util.getColorWithOpacity(ColorUtil.getDominantColor(bottomBitmap), 60);
                                        int uiColor = getUiColorForBitmap(bottomBitmap, palette, blurOverlayColor);
                                        blurringOverlay.setBackgroundColor(blurOverlayColor);
                                        setUiColor(uiColor);
                                        setupStatusBarColor(palette);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "error generating pallete the color", e);
                            }
                        }
                    });
        }
        // load the station/stream logo
        GlideRequest<Drawable> glide = GlideManager.getGlide(playerView.getContext(), url, GlideManager.getLauncherIcon());
        // The mini poster is loaded for every call, whether the background is hidden or not; with
        // logoSize 200 it is requested at 50 by 50 pixels.
        glide.override(logoSize / 4, logoSize / 4).into(stationPosterMini);
        playerView.showPoster(url);
        // source is set once the requests are issued, not when they finish, so a repeat call with
        // the same URL while a load is pending is also skipped.
        source = url;
    }

    @ColorInt
    private int getDefaultUiColor() {
        // Example: with playerTextColor 0 and a black background, the background is dark, so white
        // is returned.
        return playerTextColor != 0 ? playerTextColor : ColorUtil.isColorDark(backgroundColor) ? Color.WHITE : Color.BLACK;
    }

    @ColorInt
    private int getUiColorForBitmap(Bitmap bottomBitmap, Palette palette, @ColorInt int blurOverlayColor) {
        // Palette getters return their argument when the swatch is missing, so on a dark overlay
        // smart colors try light vibrant, then light muted, then vibrant, then white. On a light
        // overlay they try dark vibrant, then dark muted, then vibrant, then white. Without smart
        // colors the result is plain white or black.
        return playerTextColor != 0 ? playerTextColor :
                smartColors ?
                        (ColorUtil.isColorDark(blurOverlayColor) ?
                                // if color is dark, use lighter colors
                                palette.getLightVibrantColor(
                                        palette.getLightMutedColor(
                                                palette.getVibrantColor(DEFAULT_UI_COLOR)))
                                :
                                // if not dark, this is light, use darker colors
                                palette.getDarkVibrantColor(
                                        palette.getDarkMutedColor(
                                                palette.getVibrantColor(DEFAULT_UI_COLOR)))
                        ) : ColorUtil.isColorDark(blurOverlayColor) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Prefers the dark vibrant, vibrant and dark muted swatches in that order, then the darkest
     * swatch; the caller has already returned on an empty swatch list.
     */
    private void setupStatusBarColor(Palette palette) {
        Log.d(TAG, "status swatches: " + palette.getDarkVibrantSwatch() + " " + palette.getVibrantSwatch() + " " + palette.getDarkMutedSwatch());
        Swatch statusSwatch = getFirstPossibleValue(new Swatch[]{
                palette.getDarkVibrantSwatch(),
                palette.getVibrantSwatch(),
                palette.getDarkMutedSwatch()
        });
        if (statusSwatch == null) {
            statusSwatch = ColorUtil.getDarkestSwatch(palette.getSwatches());
        }
        this.statusBarColor = statusSwatch.getRgb();
        // Applied at once only when the panel is open; otherwise it waits in statusBarColor for
        // onPanelOpened.
        if (playerView.isOpened()) {
            Util.setStatusBarColor(playerView.getContext(), this.statusBarColor);
        }
        // A MasterDetailViewGroup parent that has no status bar color of its own gets this one
        // even while the panel is closed.
        if (playerView.getParent() instanceof MasterDetailViewGroup
                && ((MasterDetailViewGroup) playerView.getParent()).getStatusBarColor() == null) {
            Util.setStatusBarColor(playerView.getContext(), this.statusBarColor);
        }
    }

    /**
     * Get the first != null value from a list
     *
     * @param values colors list
     * @return first non null element from the list || null
     */
    private Swatch getFirstPossibleValue(Swatch[] values) {
        // Stops at the first non-null entry; an empty array or one holding only nulls yields null.
        int i = 0;
        Swatch result = null;
        while (result == null && i < values.length) {
            result = values[i];
            i++;
        }
        return result;
    }

    /**
     * Applies one color to every icon, label, cast indicator, seek bar and the recording button;
     * called with the default color at construction and after each palette result.
     */
    private void setUiColor(@ColorInt int uiColor) {
        shareButton.setColorFilter(uiColor);
        miniButtonExpand.setColorFilter(uiColor);
        swipeUpIcon.setColorFilter(uiColor);
        homeLabel.setTextColor(uiColor);
        playBtn.setColorFilter(uiColor);
        stopBtn.setColorFilter(uiColor);
        nextBtn.setColorFilter(uiColor);
        nextBtnContent.setColorFilter(uiColor);
        prevBtnContent.setColorFilter(uiColor);
        prevBtn.setColorFilter(uiColor);
        channelName.setTextColor(uiColor);
        streamName.setTextColor(uiColor);
        bottomChannelName.setTextColor(uiColor);
        bottomStreamName.setTextColor(uiColor);
        elapsedTime.setTextColor(uiColor);
        remainingTime.setTextColor(uiColor);
        alarmIcon.setColorFilter(uiColor);
        sleepTimerInactive.setColorFilter(uiColor);
        sleepTimerLabel.setTextColor(uiColor);
        sleepTimerActiveMin.setTextColor(uiColor);

        // A cast drawable is fetched from resources on each call, tinted, and set as the route
        // button's indicator.
        Drawable drawableForColor = playerView.getContext().getResources().getDrawable(R.drawable.ic_cast);
        drawableForColor.setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        mediaRouteButton.setRemoteIndicatorDrawable(drawableForColor);

        videoProgress.getThumb().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        videoProgress.getProgressDrawable().setColorFilter(uiColor, PorterDuff.Mode.SRC_ATOP);
        // The mini play button is tinted only when miniplayer_hide_icon is true; this attribute is
        // read again on every call.
        if (playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false)) {
            miniPlayBtn.setColorFilter(uiColor);
        }
        // Record button color
        recordingButton.setTextColor(uiColor);
    }

    /**
     * Live streams check the current program image from the schedule manager first; other streams
     * go straight to the stream image, then the channel image, then defaultLogo. Empty strings are
     * skipped for the stream and channel images.
     */
    void showStream(Stream stream) {
        if (stream.getLive()) {
            ProgramSchedule currentProgram = StationScheduleManager.getInstance().getCurrentProgramSchedule();
            if (currentProgram != null && currentProgram.getImageURL() != null) {
                loadLogo(currentProgram.getImageURL());
            } else if (stream.getImage() != null && !stream.getImage().isEmpty()) {
                loadLogo(stream.getImage());
            } else if (stream.getChannel().getImage() != null && !stream.getChannel().getImage().isEmpty()) {
                loadLogo(stream.getChannel().getImage());
            } else {
                loadLogo(defaultLogo);
            }
        } else if (stream.getImage() != null && !stream.getImage().isEmpty()) {
            loadLogo(stream.getImage());
        } else if (stream.getChannel().getImage() != null && !stream.getChannel().getImage().isEmpty()) {
            loadLogo(stream.getChannel().getImage());
        } else {
            loadLogo(defaultLogo);
        }

    }

    /**
     * loadLogo and onPanelOpened dereference playerView, so they are only usable before this runs;
     * afterwards the pending image callbacks return early.
     */
    public void clean() {
        this.playerView = null;
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
    }

    /**
     * statusBarColor stays null until a palette has produced one, so opening the panel before any
     * artwork is sampled changes nothing.
     */
    void onPanelOpened() {
        if (statusBarColor != null) {
            Util.setStatusBarColor(playerView.getContext(), statusBarColor);
        }
    }

    /**
     * Returns the fallback chosen in the constructor: the logo attribute, the station logo, or the
     * launcher id string.
     */
    String getDefaultLogo() {
        return defaultLogo;
    }
}
