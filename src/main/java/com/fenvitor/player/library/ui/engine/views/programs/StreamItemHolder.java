/*
 * Binds one stream row in the program lists: its name, image, play button and tap handling. bind
 * fills the views and widens the image for video streams unless images sit on top. It also sets
 * the click listener and subscribes to player entry events, so the play button follows the
 * player's reported state. A tap starts playback and posts "scroll_up", or posts "show_player" if
 * the stream is already playing; CTL streams first request a call through CTLManager. clean
 * releases the player subscription and should run before the holder is rebound or dropped, since
 * bind replaces the field.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

class StreamItemHolder extends ItemHolder {
    private static final String TAG = StreamItemHolder.class.getSimpleName();

    private TextView itemName;
    private PlayButton playBtn;

    /**
     * Assigned on each bind and released in clean.
     */
    private Subscription playerSubscription;

    private ProgramChannelViewParams programChannelViewParams;

    /**
     * Image container whose width expandImageIfVideoStream may widen.
     */
    protected View imgLayout;

    StreamItemHolder(ProgramChannelViewParams viewParams, View view) {
        super(viewParams, view);

        programChannelViewParams = viewParams;
        imgLayout = view.findViewById(R.id.image_container);
        itemName = view.findViewById(R.id.item_name);
        playBtn = view.findViewById(R.id.play_btn);
    }

    @Override
    void clean() {
        super.clean();
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }
    }

    @Override
    View getBottomLeftIcon() {
        return playBtn;
    }

    void bind(StreamItem streamItem) {
        super.bind(streamItem);
        Stream stream = streamItem.getStream();
        itemName.setText(stream.getName());
        setStreamImage(stream);
        expandImageIfVideoStream(stream);
        setupItemViewClickListener(stream);
        subscribeToPlayerEntryEvents(stream, playBtn);
    }

    /**
     * Returns a dimension resource id, not pixels; expandImageIfVideoStream resolves it, and
     * subclasses may override it to choose another width.
     */
    protected int getImageWidth() {
        return R.dimen.an_channel_image_video_width;
    }

    private void expandImageIfVideoStream(Stream stream) {
        // Only video streams in side-image layouts get the wider container; with the image on top
        // the width stays as laid out.
        if (ProgramsUtils.isVideoStream(stream) && !programChannelViewParams.isImagePositionTop()) {
            imgLayout.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(getImageWidth());
        }
    }

    private void setupItemViewClickListener(Stream stream) {
        itemView.setOnClickListener(view -> {
                    // The channel's station id matters only when the stream has no URL; that
                    // station's phone number from CTLManager then becomes the call target. The
                    // call dialog itself is given the last station from ApplicationManager.
                    if (stream.getType() == Stream.TypeEnum.CTL) {
                        String stationId = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();
                        String ctl = stream.getUrl();
                        if (ctl != null) {
                            ctl = stream.getUrl();
                        } else {
                            ctl = CTLManager.getInstance().getPhone(stationId);
                        }
                        CTLManager.getInstance().call(itemView.getContext(),
                                ((AppCompatActivity) view.getContext()).getSupportFragmentManager(),
                                StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                                ctl,
                                StringsManager.getInstance().getString(R.string.an_ctl_description) + " " + StringsManager.getInstance().getString(R.string.an_ctl_listen_warning),
                                stream,
                                false);
                    }

                    // Runs for every stream type, CTL included, right after any call request.
                    if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                        GeneralActionBus.getInstance().post("show_player");
                    } else {
                        PlayerManager.getInstance().triggerPlay(stream);
                        GeneralActionBus.getInstance().post("scroll_up");
                    }
                }
        );
    }

    private void subscribeToPlayerEntryEvents(Stream stream, PlayButton playBtn) {
        // A matching entry (ids compared ignoring case) shows PLAYING for STARTED, LOADING for
        // PREPARING, and PAUSED for any other state. An event for a different entry resets this
        // row to PAUSED, so rows fall back when another stream starts.
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            // Incomplete events are logged and skipped, leaving the button as it was.
            if (event == null || event.getEntry() == null || event.getEntry().getId() == null) {
                Log.e(TAG, "Receive incomplete entry event....");
                return;
            }
            if (event.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                if (event.getState() == EntryEvent.State.STARTED) {
                    playBtn.setState(PlayButton.State.PLAYING);
                } else if (event.getState() == EntryEvent.State.PREPARING) {
                    playBtn.setState(PlayButton.State.LOADING);
                } else {
                    playBtn.setState(PlayButton.State.PAUSED);
                }
            } else {
                playBtn.setState(PlayButton.State.PAUSED);
            }
        });
    }

    /**
     * Uses the stream's own image, falling back to its channel's image when the stream image is
     * null or empty. The placeholder comes from StreamListUtility based on the stream and shows
     * while loading.
     */
    private void setStreamImage(Stream stream) {
        String imageUrl = stream.getImage();
        if (TextUtils.isEmpty(imageUrl) && stream.getChannel() != null) {
            imageUrl = stream.getChannel().getImage();
        }
        GlideManager.getGlide(itemView.getContext(), imageUrl)
                .placeholder(StreamListUtility.resourcePlaceHolder(stream))
                .into(imgLeft);
    }
}
