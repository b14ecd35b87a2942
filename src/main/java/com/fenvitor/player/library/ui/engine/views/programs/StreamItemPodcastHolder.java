/*
 * Binds one podcast stream row in a program channel list: it colors the row from
 * ProgramChannelViewParams, builds the info line, wires the expandable description, and keeps the
 * seek bar and the more-menu in step with player and recording state. bind opens two Rx
 * subscriptions, one for playback progress and one for recording status, and clean releases them.
 * bind overwrites both subscription fields without unsubscribing the old ones, so clean has to run
 * before a holder is bound again. Progress callbacks reach the seek bar only through the injected
 * uiHandler.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * VH for stream items. Stream item is basically a holder for the audio/video stream views
 */
class StreamItemPodcastHolder extends StreamItemHolder {

    private static final String TAG = "StreamItemPodcastHolder";

    // custom params for Program layout
    private ProgramChannelViewParams programChannelViewParams;

    /**
     * Every seek bar update from the progress subscription is posted through this handler rather
     * than applied inside the callback.
     */
    private Handler uiHandler;

    private PlayButton playBtn;
    private TextView itemName;
    private DownloadIndicator downloadIndicator;
    private ImageView moreBtn;
    private TextView itemDescription;
    private LinearLayout streamInfo;
    private ImageView expandItemIcon;
    private ProgressBar seekBar;

    /**
     * Kept only so clean can unsubscribe it when the holder is recycled.
     */
    private Subscription progressSubscription;
    private Subscription recordingSubscription;

    /**
     * Looks up each child view once per holder; the fragment manager is handed only to the
     * download indicator.
     */
    StreamItemPodcastHolder(ProgramChannelViewParams programChannelViewParams, View itemView, Handler uiHandler, FragmentManager fragmentManager) {
        super(programChannelViewParams, itemView);
        this.programChannelViewParams = programChannelViewParams;
        this.uiHandler = uiHandler;

        playBtn = itemView.findViewById(R.id.play_btn);
        itemName = itemView.findViewById(R.id.item_name);
        downloadIndicator = itemView.findViewById(R.id.download_indicator);
        moreBtn = itemView.findViewById(R.id.more_btn);
        itemDescription = itemView.findViewById(R.id.item_description);
        streamInfo = itemView.findViewById(R.id.stream_info);
        expandItemIcon = itemView.findViewById(R.id.an_expand_item_icon);
        seekBar = itemView.findViewById(R.id.progress_bar);

        downloadIndicator.setFragmentManager(fragmentManager);

    }

    /**
     * Unsubscribes and nulls both subscriptions, so calling it a second time does nothing.
     */
    @Override
    void clean() {
        super.clean();
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
            recordingSubscription = null;
        }
    }

    @Override
    void bind(StreamItem streamItem) {
        super.bind(streamItem);

        final Stream stream = streamItem.getStream();

        // Colors are set again on every bind, because a reused holder may have shown another item.
        itemView.setBackgroundColor(programChannelViewParams.getChannelCardBackground());
        itemName.setTextColor(programChannelViewParams.getChannelCardTextColor());
        itemDescription.setTextColor(programChannelViewParams.getChannelCardTextColor());
        playBtn.setColor(programChannelViewParams.getCtaBackgroundColor());

        // SRC_ATOP tints only the drawn pixels of the icon, leaving its transparent area
        // untouched.
        moreBtn.setColorFilter(programChannelViewParams.getChannelCardTextColor(), PorterDuff.Mode.SRC_ATOP);

        seekBar.getProgressDrawable().setColorFilter(programChannelViewParams.getProgressColor(), PorterDuff.Mode.SRC_ATOP);
        ImageViewCompat.setImageTintList(expandItemIcon, ColorStateList.valueOf(programChannelViewParams.getChannelCardTextColor()));

        downloadIndicator.setColor(programChannelViewParams.getChannelCardTextColor());

        downloadIndicator.setStream(stream);

        setupStreamInfo(stream);

        // setup expand/collapse feature for item description
        ExpandableItemUtil.getInstance().loadExpandLogic(streamItem, itemDescription, expandItemIcon, null, null);

        // Sets the bar's range and last known progress before subscribing, so the row is correct
        // before the first progress event arrives.
        setupSeekBar(stream);

        // The listener receives events for all playing entries; it updates this row only when the
        // entry id matches this stream's id, compared case-insensitively. An event with no entry
        // is logged and dropped.
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(progressEvent -> {
            if (progressEvent != null && progressEvent.getEntry() != null) {
                if (stream.getId().equalsIgnoreCase(progressEvent.getEntry().getId())) {
                    uiHandler.post(() -> seekBar.setProgress(progressEvent.getProgress()));
                }
            } else {
                Log.e(TAG, "Progress event received incomplete....");
            }
        });

        setupMenu(stream);

    }

    /**
     * Returns a dimension resource id, not a pixel width.
     */
    @Override
    protected int getImageWidth() {
        return R.dimen.an_stream_image_video_width;
    }

    /**
     * Manages <code>seekBar</code> enablement/progress, according to player status.
     *
     */
    private void setupSeekBar(Stream stream) {

        // Progress is measured against the stream duration truncated to int, so progress values
        // must use the same unit as getDuration.
        seekBar.setVisibility(View.VISIBLE);

        //Show current seek for the newly started stream and update it
        seekBar.setMax(stream.getDuration().intValue());

        // A playing or paused stream is the player's current one, so it shows the player's latest
        // progress; any other stream shows the progress stored for it, and its button shows
        // PAUSED.
        if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
            playBtn.setState(PlayButton.State.PLAYING);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
        } else if (PlayerManager.getInstance().isStreamPaused(stream.getId())) {
            playBtn.setState(PlayButton.State.PAUSED);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
        } else {
            playBtn.setState(PlayButton.State.PAUSED);
            seekBar.setProgress(PlayerManager.getInstance().getLastProgress(stream));
        }
    }

    /**
     * Creates the information view for a Stream: duration, time ago and
     * status label if the case as new or live.
     *
     * @param stream stream
     */
    private void setupStreamInfo(Stream stream) {
        // Cleared first because a recycled holder still holds the previous item's labels.
        streamInfo.removeAllViews();

        // A live stream shows only the LIVE label; a non-live stream gets NEW when
        // RecordingsManager reports it as new, then time-ago and duration.
        if (stream.getLive()) {
            TextView liveTv = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            streamInfo.addView(liveTv);
        } else if (RecordingsManager.getInstance().isNew(stream)) {
            TextView newTv = createStreamInfoView(true, StringsManager.getInstance().getString(R.string.an_new).toUpperCase());
            streamInfo.addView(newTv);
        }

        if (!stream.getLive()) {
            TextView timeAgoTv = createStreamInfoView(false, DateUtil.getTimeAgo(stream.getCreationTime()));
            streamInfo.addView(timeAgoTv);

            TextView streamDurationTv = createStreamInfoView(false, TimeUtil.formatTime(stream.getDuration()));
            streamInfo.addView(streamDurationTv);
        }

        // Inserts a bullet between neighbouring labels. For [NEW, ago, dur]: i=0 inserts at 1,
        // giving [NEW, •, ago, dur]; i=2 inserts at 3, giving [NEW, •, ago, •, dur]; i=4 is not
        // below 4, so the loop stops. Bullets are TextViews too, so the extra i++ is what stops a
        // bullet from being added after a bullet.
        if (streamInfo.getChildCount() > 1) {
            for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                if (streamInfo.getChildAt(i) instanceof TextView) {
                    // skip past the separator inserted after this view
                    i++;
                    TextView tv = createStreamInfoView(false, "•");
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The width of 36 is in raw pixels, since LinearLayout.LayoutParams takes
                    // pixels.
                    streamInfo.addView(tv, i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * The row starts with the more button showing. Each recording status is passed to the
     * indicator, and the more button comes back only for DOWNLOADED or NOT_DOWNLOADED, so other
     * states keep whatever visibility the download action set.
     */
    private void setupMenu(final Stream stream) {

        downloadIndicator.setVisibility(View.GONE);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setClickable(true);
        recordingSubscription = RecordingsManager.getInstance().subscribe(stream, recordingStatus -> {
            downloadIndicator.setDownloadIndicatorState(recordingStatus);
            if (recordingStatus.status == RecordingStatus.Status.DOWNLOADED || recordingStatus.status == RecordingStatus.Status.NOT_DOWNLOADED) {
                downloadIndicator.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                moreBtn.setClickable(true);
            }
        });

        // The popup is rebuilt on each tap, so the menu items match the recording state at that
        // moment.
        moreBtn.setOnClickListener(v -> {

            try {

                PopupMenu popup = new PopupMenu(itemView.getContext(), v, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);

                // Only share and download report the click as handled; delete and stop download
                // fall through to return false.
                popup.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.share_item) {
                        Log.d(TAG, "share stream");
                        ShareManager.getInstance().shareStream(stream);
                        return true;
                    } else if (item.getItemId() == R.id.download_item) {
                        Log.d(TAG, "start download");
                        // Swaps the more button for the progress indicator until the recording
                        // subscription reports a final status.
                        downloadIndicator.setVisibility(View.VISIBLE);
                        moreBtn.setVisibility(View.INVISIBLE);
                        moreBtn.setClickable(false);

                        AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.preview);

                        RecordingsManager.getInstance().startDownload(stream);

                        return true;
                    } else if (item.getItemId() == R.id.delete_item) {
                        // A personal recording is deleted through its own path; otherwise a file
                        // is deleted only if the stream is downloaded, and in any other case
                        // nothing happens.
                        if (Util.isPersonalRecording(stream)) {
                            Log.d(TAG, "delete personal download");
                            RecordingsManager.getInstance().deletePersonalRecording(stream);
                        } else if (RecordingsManager.getInstance().isDownloaded(stream)) {
                            Log.d(TAG, "deleteDownloadedFile");
                            RecordingsManager.getInstance().deleteDownloadedFile(stream);
                        }
                    } else if (item.getItemId() == R.id.stop_download) {
                        Log.d(TAG, "stop download");
                        RecordingsManager.getInstance().stopDownload(stream);
                    }
                    return false;
                });
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.share_actions, popup.getMenu());
                // Only the first matching branch applies. A personal recording shows only delete.
                // Downloaded shows delete, downloading shows stop, and a downloadable stream on a
                // channel the user may use shows download. Items not set here keep the visibility
                // from the inflated menu.
                if (Util.isPersonalRecording(stream)) {
                    popup.getMenu().findItem(R.id.delete_item).setVisible(true);
                    popup.getMenu().findItem(R.id.stop_download).setVisible(false);
                    popup.getMenu().findItem(R.id.download_item).setVisible(false);
                    popup.getMenu().findItem(R.id.share_item).setVisible(false);
                } else if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    popup.getMenu().findItem(R.id.delete_item).setVisible(true);
                } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                    popup.getMenu().findItem(R.id.stop_download).setVisible(true);
                } else if (StreamListUtility.streamCanBeDownloaded(stream) && !channelIsPremiumAndUserNotSubscribed(stream.getChannel())) {
                    popup.getMenu().findItem(R.id.download_item).setVisible(true);
                } else {
                    popup.getMenu().findItem(R.id.download_item).setVisible(false);
                }
                // Any Throwable while building or showing the popup is swallowed, so the tap then
                // has no effect.
                popup.show();
            } catch (Throwable ex) {
                // ignored
            }
        });
    }

    @Override
    void onPremiumPurchase() {
        super.onPremiumPurchase();

        // With premium purchased, both the indicator and the more button lose their end margin.
        ConstraintLayout.LayoutParams downloadIndicatorLParams = ((ConstraintLayout.LayoutParams) downloadIndicator.getLayoutParams());
        downloadIndicatorLParams.setMargins(0, 0, 0, 0);

        ConstraintLayout.LayoutParams moreBtnLParams = ((ConstraintLayout.LayoutParams) moreBtn.getLayoutParams());
        moreBtnLParams.setMargins(0, 0, 0, 0);
    }

    @Override
    void onPremiumNotPurchased() {
        super.onPremiumNotPurchased();
        ConstraintLayout.LayoutParams downloadIndicatorLParams = ((ConstraintLayout.LayoutParams) downloadIndicator.getLayoutParams());
        // Without premium, both get an end margin of an_padding_double; getDimension returns float
        // pixels, which the cast truncates.
        downloadIndicatorLParams.setMargins(0, 0, ((int) itemView.getResources().getDimension(R.dimen.an_padding_double)), 0);

        ConstraintLayout.LayoutParams moreBtnLParams = ((ConstraintLayout.LayoutParams) moreBtn.getLayoutParams());
        moreBtnLParams.setMargins(0, 0, ((int) itemView.getResources().getDimension(R.dimen.an_padding_double)), 0);
    }
}
