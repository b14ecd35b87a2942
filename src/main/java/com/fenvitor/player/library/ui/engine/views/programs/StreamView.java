/*
 * Renders one list row for either a Stream or a Channel: title, thumbnail, an info line of short
 * texts separated by bullets, a play-state icon, download progress and an overflow menu. The outer
 * component holds the colours and flags, and the nested ViewHolder reads and writes those fields
 * directly while binding, so configuration must be applied before the view is first generated.
 * Binding subscribes to player entry events, recording download status and, for locked premium
 * content, the general action bus. clean() unsubscribes all three and resets the row for reuse.
 * The menu and its click handler pick the target stream the same way: the entry itself, or a
 * channel's first stream.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

public class StreamView extends UIComponent implements PopupMenu.OnMenuItemClickListener {

    public static final String TYPENAME = "STREAM_VIEW";
    private ViewHolder viewHolder;
    /**
     * Holds either a Stream or a Channel; bind only fills the row for those two types and leaves
     * it empty for anything else.
     */
    private Object entryElement;
    private int textColor;
    private int channelNameColor;
    private int backgroundColor;
    private boolean last = false;
    private int accentColor;
    private int infoColor;
    /**
     * The three subscriptions are created by the holder during binding and are released only by
     * the holder's clean().
     */
    private Subscription subscription;
    private int downloadProgressColor;
    private Subscription downloadSubscription;
    private Subscription actionSubscription;
    private int imageCornerRadius;
    private int separatorColor;
    /**
     * Read by bind() to choose between a visible and an invisible highlight bar; clean() resets it
     * to false.
     */
    private boolean showHighlight;
    private boolean cardLayout;

    public StreamView(AppCompatActivity context, UIComponent parentNode,
                      FragmentManager fragmentManager, UIObject params,
                      UIObject privateParams) {
        // Colours come from resources first, and some are then overridden by UI attributes. The
        // channel-name and separator colours fall back to the text colour when their attribute is
        // absent.
        super(context, parentNode, fragmentManager, params, privateParams);
        textColor = context.getResources().getColor(R.color.an_stream_name_color);
        channelNameColor = getColorUIAttribute("stream_channel_line_color", textColor);
        backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        accentColor = context.getResources().getColor(R.color.an_accent_background);
        downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", context.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        separatorColor = getColorUIAttribute("separator_color", textColor);
        try {
            // valueOf matches constant names, and each constant's string equals its name, so the
            // default "description" parses back to itself. Any other text, such as "bottom",
            // throws and is caught below.
            channelNamePosition = ChannelNamePositionType.valueOf(getUIAttributeStringValue("stream_channel_name_position", ChannelNamePositionType.description.toString()));
        } catch (Exception ex) {
            // Any failure to parse the attribute leaves the row in description mode, so the field
            // is never null after construction.
            channelNamePosition = ChannelNamePositionType.description;
        }
    }

    /**
     * Inflates the row, applies the current colour fields to every sub-view, switches to flat
     * layout when cardLayout is off, binds the entry if one is set, and wires the overflow menu.
     */
    @Override
    protected View generateView() {

        View inflatedView = getLayoutInflater()
                .inflate(R.layout.an_stream_view, null);

        viewHolder = new ViewHolder(inflatedView, this);

        viewHolder.title.setTextColor(textColor);
        viewHolder.channelName.setTextColor(channelNameColor);
        viewHolder.highlight.setBackgroundColor(accentColor);
        viewHolder.liveText.setTextColor(accentColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        // ctaBackgroundColor is only assigned by its setter. The Builder calls that setter before
        // the first getView, so it is set by the time this line runs.
        viewHolder.playIcon.setColor(ctaBackgroundColor);
        viewHolder.moreBtn.setColorFilter(Util.getColorWithOpacity(textColor, 80),
                PorterDuff.Mode.SRC_ATOP);
        viewHolder.divider.setBackgroundColor(separatorColor);

        // The progress background is the inverse of the card colour, passed through
        // Util.getColorWithOpacity with 20, so the bar contrasts with the card whatever colour the
        // card has.
        viewHolder.downloadProgress.setBackgroundColor(
                Util.getColorWithOpacity(Util.getNegativeColor(backgroundColor), 20));
        viewHolder.downloadProgress.setDownloadProgressColor(downloadProgressColor);

        // Flat rows drop card elevation, corner radius and margins, and show the divider instead
        // to separate rows.
        if(!cardLayout) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0f);
            viewHolder.cardView.setRadius(0f);
            ((RelativeLayout.LayoutParams)viewHolder.cardView.getLayoutParams()).setMargins(0,0,0,0);

        }

        // Must run after the block above, which has just made the divider visible. The last flat
        // row hides it again so that no line trails the list.
        if(!cardLayout && last) {
            viewHolder.divider.setVisibility(View.GONE);
        }

        // Without an entry the row is left unbound, and a later bind() through the holder fills it
        // in.
        if (entryElement != null) {
            viewHolder.bind(entryElement);
        }

        viewHolder.moreBtn.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this.getContext(), v, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.share_actions, popup.getMenu());
            // A channel is acted on through its first stream, so this relies on the channel
            // holding at least one stream.
            Stream stream = entryElement instanceof Stream ? (Stream) entryElement : ((Channel) entryElement).getStreams().get(0);
            // Live streams skip the download items entirely, so those items keep whatever
            // visibility the menu resource gives them.
            if (!stream.getLive()) {
                // The checks run in order: a finished download offers delete, a running one offers
                // stop, and otherwise download is shown unless StreamListUtility restricts it for
                // this stream.
                if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    popup.getMenu().findItem(R.id.delete_item).setVisible(true);
                } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                    popup.getMenu().findItem(R.id.stop_download).setVisible(true);
                } else {
                    if (StreamListUtility.isDownloadRestrictedForStream(stream)) {
                        popup.getMenu().findItem(R.id.download_item).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.download_item).setVisible(true);
                    }
                }
            }
            popup.show();
        });

        return inflatedView;
    }

    @Override
    public View getView() {
        // The view is generated lazily on the first call and reused afterwards. Later colour
        // changes reach it only through setters that check viewHolder.
        if (viewHolder == null) return generateView();
        return viewHolder.itemView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Resolves the stream exactly as the menu builder does, so each action targets the same
        // stream the menu was built for.
        Stream stream = entryElement instanceof Stream ? (Stream) entryElement : ((Channel) entryElement).getStreams().get(0);
        // Share and download return true to report the click as handled. Delete and stop fall
        // through to the final false.
        if (item.getItemId() == R.id.share_item) {
            Log.d(this.TAG, "share stream");
            ShareManager.getInstance().shareStream(stream);
            return true;
        } else if (item.getItemId() == R.id.download_item) {
            Log.d(this.TAG, "start download");
            // The download is tracked before it starts, under the station found by the stream's
            // channel id, and attributed to the preview screen.
            AnalyticsManager.getInstance().trackStreamAction(
                    StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                    stream,
                    AnalyticsManager.StreamAction.download,
                    AnalyticsManager.StreamActionScreen.preview);
            RecordingsManager.getInstance().startDownload(stream);
            return true;
        } else if (item.getItemId() == R.id.delete_item) {
            // Personal recordings are checked first and go through their own delete path. A stream
            // that is neither personal nor downloaded is left untouched.
            if (Util.isPersonalRecording(stream)) {
                Log.d(this.TAG, "delete personal download");
                RecordingsManager.getInstance().deletePersonalRecording(stream);
            } else if (RecordingsManager.getInstance().isDownloaded(stream)) {
                Log.d(this.TAG, "deleteDownloadedFile");
                RecordingsManager.getInstance().deleteDownloadedFile(stream);
            }
        } else if (item.getItemId() == R.id.stop_download) {
            Log.d(this.TAG, "stop download");
            RecordingsManager.getInstance().stopDownload(stream);
        }
        return false;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Controls where the channel name appears. line uses the dedicated TextView under the title
     * and a large square icon, description appends the name to the info line, and none hides it.
     */
    public enum ChannelNamePositionType {
        line("line"),
        description("description"),
        none("none");

        ChannelNamePositionType(String name) {
            this.name = name;
        }

        private final String name;

        @Override
        public String toString() {
            return this.name;
        }
    }

    private ChannelNamePositionType channelNamePosition;

    /**
     * Requires both entries and the event's entry to be present, then compares ids with equals.
     * setStream's listener checks the event entry's id for null first, because the equals call
     * would otherwise throw on it.
     */
    private boolean matchingEventForEntry(EntryEvent currentlyPlayingEvent, Stream entry) {
        return currentlyPlayingEvent != null &&
                currentlyPlayingEvent.getEntry() != null &&
                entry != null &&
                currentlyPlayingEvent.getEntry().getId().equals(entry.getId());
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // post queues the change on the view's message queue, so it runs on the UI thread
        // whichever thread delivered the event.
        viewHolder.playIcon.post(() -> {
            switch (state) {
                case PREPARING:
                    viewHolder.playIcon.setState(PlayButton.State.LOADING);
                    break;
                case STARTED:
                    viewHolder.playIcon.setState(PlayButton.State.PLAYING);
                    break;
                // Every state other than PREPARING and STARTED shows the paused icon.
                default:
                    viewHolder.playIcon.setState(PlayButton.State.PAUSED);
                    break;
            }
        });
    }

    /**
     * Caches the row's sub-views and binds data into them. It reaches back into its StreamView for
     * colours, flags and subscriptions, so each holder belongs to exactly one StreamView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        private ImageView icon;
        private TextView title;
        private PlayButton playIcon;
        private ImageView moreBtn;
        private View highlight;
        private LinearLayout streamInfo;
        private TextView liveText;
        private View divider;
        private ProgressView downloadProgress;
        private View premiumView;
        private TextView channelName;
        private StreamView streamView;

        /**
         * Looks up every child by its id in the inflated layout; play_icon and download_progress
         * are cast to the custom PlayButton and ProgressView types.
         */
        public ViewHolder(View itemView, StreamView streamView) {
            super(itemView);
            this.streamView = streamView;
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            icon = (ImageView)itemView.findViewById(R.id.stream_icon);
            title = (TextView)itemView.findViewById(R.id.stream_title);
            playIcon = (PlayButton)itemView.findViewById(R.id.play_icon);
            moreBtn = (ImageView)itemView.findViewById(R.id.more_btn);
            highlight = itemView.findViewById(R.id.highlight);
            streamInfo = itemView.findViewById(R.id.stream_info);
            liveText = itemView.findViewById(R.id.live_text);
            divider = itemView.findViewById(R.id.divider);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            premiumView = itemView.findViewById(R.id.premium_view);
            channelName = itemView.findViewById(R.id.channel_name);
        }

        StreamView getStreamView() {
            return streamView;
        }

        /**
         * Records the entry on the component, clears the info line, applies the highlight flag,
         * fills the row according to the entry type, and finally lays out the info line.
         */
        public void bind(Object entryElement) {
            streamView.entryElement = entryElement;
            streamInfo.removeAllViews();
            if (streamView.showHighlight) {
                highlight.setVisibility(View.VISIBLE);
            } else {
                highlight.setVisibility(View.INVISIBLE);
            }
            boolean isChannel = entryElement instanceof Channel;
            if (isChannel) {
                setChannel((Channel) entryElement);
            } else if (entryElement instanceof Stream){
                setStream((Stream) entryElement);
            }
            // When nothing was added, the info line collapses and the title grows to 18dip to fill
            // the space. clean() restores 15dip and makes the line visible again.
            if (streamInfo.getChildCount() == 0) {
                streamInfo.setVisibility(View.GONE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else if (streamInfo.getChildCount() > 1) {
                // put a bullet separator between consecutive info texts
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    if (streamInfo.getChildAt(i) instanceof TextView) {
                        // Channel rows colour their bullets with the text colour, and stream rows
                        // use the dimmer info colour.
                        TextView bullet = createInfoTextView(R.style.an_stream_info, "\u2022", isChannel ? streamView.textColor : streamView.infoColor);
                        bullet.setGravity(Gravity.CENTER_HORIZONTAL);
                        // The 36 here is a raw pixel width, not dp.
                        LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(36, LinearLayout.LayoutParams.WRAP_CONTENT);
                        streamInfo.addView(bullet, i + 1, bulletParams);
                        i++;
                    }
                }
            }
        }

        /**
         * Fills the row from one stream and attaches the live listeners. A name of "live", trimmed
         * and in any case, is replaced by the name of the last used station.
         */
        public void setStream(Stream stream) {
            if (stream.getName().trim().equalsIgnoreCase("live")) {
                title.setText(StationManager.getInstance().getStation(
                        ApplicationManager.getLastStationId()).getName());
            } else {
                title.setText(stream.getName());
            }

            // Video streams get a wider icon, changing width only. Non-video rows in line mode get
            // a large square icon. clean() restores the default size before the next bind.
            if (streamView.isVideoType(stream)) {
                icon.getLayoutParams().width = streamView.getContext().getResources().
                        getDimensionPixelSize(R.dimen.an_stream_icon_size_video);
            } else if (streamView.channelNamePosition == ChannelNamePositionType.line) {
                icon.getLayoutParams().width = streamView.getContext().getResources().
                        getDimensionPixelSize(R.dimen.an_stream_icon_size_large);
                icon.getLayoutParams().height = streamView.getContext().getResources().
                        getDimensionPixelSize(R.dimen.an_stream_icon_size_large);
            }

            if (!streamView.isVideoType(stream)) {
                Log.d(TYPENAME, "non video entry image sizeic:" + icon.getWidth() + " x " + icon.getHeight());
            }

            ((carbon.widget.ImageView)icon).setCornerRadius(streamView.imageCornerRadius);
            // The icon must be a carbon ImageView in the layout for the cast above to succeed. The
            // image loader receives the same corner radius.
            StreamListUtility.setImageLogicWithDefaults(icon, stream, streamView.imageCornerRadius);

            // Children are added in a fixed order: the new label, then duration and age for
            // non-live streams, then the channel name in description mode. That order is what the
            // bullet loop separates.
            if (RecordingsManager.getInstance().isNew(stream)) {
                final TextView newLabel = createInfoTextView(R.style.an_stream_info_highlight,
                        StringsManager.getInstance().getString(R.string.an_new), streamView.accentColor);
                streamInfo.addView(newLabel);
            }

            // Live streams show the live marker instead of a duration.
            if (stream.getLive()) {
                liveText.setVisibility(View.VISIBLE);
            } else {
                liveText.setVisibility(View.GONE);
                final TextView duration = createInfoTextView(R.style.an_stream_info,
                        TimeUtil.formatTimeInMinutes(stream.getDuration()), streamView.infoColor);
                streamInfo.addView(duration);
            }

            if (!stream.getLive()) {
                final TextView date = createInfoTextView(R.style.an_stream_info_highlight,
                        DateUtil.getTimeAgo(stream.getCreationTime()), streamView.infoColor);
                final TextView bullet = new TextView(streamView.getContext());
                streamInfo.addView(date);
            }

            switch (streamView.channelNamePosition) {
                case description:
                    channelName.setVisibility(View.GONE);
                    // In description mode the channel name is added only when the channel has more
                    // than one stream.
                    if (stream.getChannel().getStreams().size() > 1) {
                        TextView textView = createInfoTextView(R.style.an_stream_info, stream.getChannel().getName(), streamView.infoColor);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        streamInfo.addView(textView);
                    }
                    break;
                case line:
                    channelName.setVisibility(View.VISIBLE);
                    channelName.setText(stream.getChannel().getName());
                    break;
                case none:
                    channelName.setVisibility(View.GONE);
                    break;
            }

            if (streamView.subscription != null) streamView.log("subscription not null");
            // Any earlier subscription is overwritten here, and only a log line notes that it
            // existed. clean() is what unsubscribes it.
            streamView.subscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
                // Events for other entries are ignored, so only this stream's playback changes the
                // icon.
                if (event.getEntry() != null && event.getEntry().getId() != null) {
                    if (streamView.matchingEventForEntry(event, stream)) {
                        streamView.setPlayStateForEntry(event.getState());
                    }
                }
            });

            if (streamView.downloadSubscription != null) streamView.log("downloadSubscription not null");
            // Downloading shows the bar with the reported progress. Downloaded and not downloaded
            // both hide it, and any other status leaves it as it is.
            streamView.downloadSubscription = RecordingsManager.getInstance().subscribe(stream, status -> {
                switch (status.status) {
                    case DOWNLOADED:
                        downloadProgress.setVisibility(View.GONE);
                        break;
                    case NOT_DOWNLOADED:
                        downloadProgress.setVisibility(View.GONE);
                        break;
                    case DOWNLOADING:
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setProgress(status.progress);
                        break;
                }
            });

            // Live rows remove the menu button and its space. The premium lock below uses
            // INVISIBLE instead, which keeps the space.
            if (stream.getLive()) {
                moreBtn.setVisibility(View.GONE);
            }

            // Locked premium content shows the premium overlay and hides the highlight and menu. A
            // "purchase_premium" action on the bus removes the overlay, and bus errors are only
            // printed.
            if (stream.getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                highlight.setVisibility(View.GONE);
                moreBtn.setVisibility(View.INVISIBLE);
                streamView.actionSubscription = GeneralActionBus.getInstance().observe()
                        .subscribe(s -> {
                            if ("purchase_premium".equals(s)) {
                                premiumView.setVisibility(View.GONE);
                            }
                        }, Throwable::printStackTrace);
            }
        }

        /**
         * Changes clickability along with visibility, so a hidden button cannot receive clicks.
         */
        private void toggleMenuButton(boolean show) {
            moreBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            moreBtn.setClickable(show);
        }

        /**
         * The colour is applied after the text appearance so that it overrides any colour the
         * style sets.
         */
        private TextView createInfoTextView(int textAppearance, String title, int color) {
            TextView infoText = new TextView(streamView.getContext());
            infoText.setTextAppearance(streamView.getContext(), textAppearance);
            infoText.setText(title);
            infoText.setTextColor(color);
            return infoText;
        }

        /**
         * A channel with exactly one stream is shown as that stream, listeners included. Otherwise
         * the row shows the channel name with no play icon or menu, and the info line holds the
         * stream count and the first stream's age.
         */
        public void setChannel(Channel channel) {
            if (channel.getStreams().size() == 1) {
                setStream(channel.getStreams().get(0));
            } else {
                title.setText(channel.getName());
                channelName.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);

                ((carbon.widget.ImageView)icon).setCornerRadius(streamView.imageCornerRadius);
                StreamListUtility.setImageLogicWithDefaults(icon, channel, streamView.imageCornerRadius);

                icon.setVisibility(View.VISIBLE);
                liveText.setVisibility(View.GONE);
                toggleMenuButton(false);

                // Util.getStreamsCountText receives the live flag, and the same flag decides below
                // whether the age text is added.
                boolean live = Util.channelHasLiveStream(channel);
                TextView content = createInfoTextView(R.style.an_stream_info, Util.getStreamsCountText(channel, live), streamView.textColor);
                content.setCompoundDrawablePadding(10);
                // Whether the first stream is audio picks the headphones drawable or the video
                // drawable.
                content.setCompoundDrawablesWithIntrinsicBounds(streamView.getContext().getResources().getDrawable(Util.isAudio(channel.getStreams().get(0)) ? R.drawable.an_ic_stream_headphones : R.drawable.an_ic_stream_video), null, null, null);
                // Each drawable gets the text colour passed through Util.getColorWithOpacity with
                // 80, the same tint used for the menu button.
                Drawable drawables[] = (Drawable[]) content.getCompoundDrawables();
                int color = Util.getColorWithOpacity(streamView.textColor, 80);
                for (Drawable item : drawables) {
                    if (item != null) {
                        item.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Passes the tinted drawables back so the TextView displays them with that tint.
                content.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                streamInfo.addView(content);

                if (!live) {
                    // Channel rows colour the age with the accent colour, while stream rows use
                    // the info colour.
                    TextView date = createInfoTextView(R.style.an_stream_info_highlight, DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()), streamView.accentColor);
                    streamInfo.addView(date);
                }

                // Uses the same premium lock as stream rows, except that the menu is both hidden
                // and made unclickable.
                if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                    premiumView.setVisibility(View.VISIBLE);
                    highlight.setVisibility(View.GONE);
                    toggleMenuButton(false);
                    streamView.actionSubscription = GeneralActionBus.getInstance().observe()
                            .subscribe(s -> {
                                if ("purchase_premium".equals(s)) {
                                    premiumView.setVisibility(View.GONE);
                                }
                            }, Throwable::printStackTrace);
                }
            }
        }

        /**
         * Returns the row to its unbound state for reuse: all three subscriptions are released,
         * sizes and text are reset, and the click listener set by the Builder is removed, so a
         * reused row needs its listener set again.
         */
        public void clean() {
            if (streamView.subscription != null) {
                streamView.subscription.unsubscribe();
                streamView.subscription = null;
            }
            if (streamView.downloadSubscription != null) {
                streamView.downloadSubscription.unsubscribe();
                streamView.downloadSubscription = null;
            }
            if (streamView.actionSubscription != null) {
                streamView.actionSubscription.unsubscribe();
                streamView.actionSubscription = null;
            }
            title.setText(null);
            // Undoes the icon enlargements that setStream applies for video and line mode.
            icon.getLayoutParams().width = streamView.getContext().getResources().
                    getDimensionPixelSize(R.dimen.an_stream_icon_size);
            icon.getLayoutParams().height = streamView.getContext().getResources().
                    getDimensionPixelSize(R.dimen.an_stream_icon_size);
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            highlight.setVisibility(View.GONE);
            liveText.setVisibility(View.GONE);
            streamView.showHighlight = false;
            toggleMenuButton(true);
            premiumView.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            playIcon.setState(PlayButton.State.PAUSED);
        }
    }

    private boolean isVideoType(Stream stream) {
        // Delegates to Util.isVideo. setStream uses it both for icon sizing and for the image-size
        // log.
        return Util.isVideo(stream);
    }

    /**
     * Requires the view to have been generated, since it calls the holder directly.
     */
    @Override
    public void clean() {
        super.clean();
        viewHolder.clean();
    }

    /**
     * Like the other colour setters below, it stores the value and, if the view already exists,
     * applies it at once. The setters that only store a value take effect at the next generateView
     * or bind.
     */
    private StreamView setChannelNameColor(int color) {
        channelNameColor = color;
        if (viewHolder != null) {
            viewHolder.channelName.setTextColor(channelNameColor);
        }
        return this;
    }

    private StreamView setSeparatorColor(int color) {
        separatorColor = color;
        if (viewHolder != null) {
            viewHolder.divider.setBackgroundColor(separatorColor);
        }
        return this;
    }

    public StreamView setTextColor(int color) {
        textColor = color;
        // infoColor is set only here, derived from the text colour with opacity 40, and it is what
        // the info texts and stream bullets use.
        infoColor = Util.getColorWithOpacity(color, 40);
        if (viewHolder != null) {
            viewHolder.title.setTextColor(textColor);
        }
        return this;
    }

    public StreamView setBackgroundColor(int color) {
        backgroundColor = color;
        if (viewHolder != null) {
            viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        }
        return this;
    }

    /**
     * Read by generateView for the play icon. It stays 0 until its setter runs.
     */
    private int ctaBackgroundColor;
    private StreamView setCtaBackgroundColor(int color) {
        ctaBackgroundColor = color;
        if (viewHolder != null) {
            viewHolder.playIcon.setColor(ctaBackgroundColor);
        }
        return this;
    }

    private StreamView setAccentColor(int color) {
        accentColor = color;
        if (viewHolder != null) {
            viewHolder.liveText.setTextColor(accentColor);
            viewHolder.highlight.setBackgroundColor(accentColor);
        }
        return this;
    }

    private StreamView setEntryElement(Object entryElement) {
        this.entryElement = entryElement;
        return this;
    }

    public StreamView setHighlight(boolean highlight) {
        this.showHighlight = highlight;
        if (viewHolder != null) {
            // INVISIBLE rather than GONE keeps the highlight's space, so the layout does not shift
            // when the flag changes.
            viewHolder.highlight.setVisibility(highlight ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    /**
     * Only stored. generateView reads it once, so changing it after the view exists has no effect.
     */
    private StreamView setCardLayout(boolean cardLayout) {
        this.cardLayout = cardLayout;
        return this;
    }

    private StreamView setImageCornerRadius(int imageCornerRadius) {
        this.imageCornerRadius = imageCornerRadius;
        return this;
    }

    private StreamView setDownloadProgressColor(int downloadProgressColor) {
        this.downloadProgressColor = downloadProgressColor;
        return this;
    }


    /**
     * Collects row options and creates a StreamView through the component factory. Options without
     * a value fall back to the defaults the component computed in its constructor.
     */
    public static final class Builder {
        private AppCompatActivity context;
        private int textColor;
        private int channelNameColor;
        private int backgroundColor;
        private int accentColor;
        private Object elementEntry;
        private FragmentManager fragmentManager;
        private UIComponent parent;
        private boolean cardLayout;
        private int downloadProgressColor;
        private int ctaBackgroundColor;
        private int imageCornerRadius;
        private int separatorColor;
        private boolean highlight;
        /**
         * These flags mark options that were set explicitly. Unset options keep the component's
         * own attribute-based values instead of 0.
         */
        private boolean channelNameColorSet, downloadProgressColorSet, imageCornerRadiusSet, separatorColorSet;

        private View.OnClickListener onCLickListener;

        /**
         * Defaults come from the same colour resources the component uses. The CTA colour and the
         * accent colour both start from the accent background.
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.ctaBackgroundColor = context.getResources().getColor(R.color.an_accent_background);
            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
            this.fragmentManager = context.getSupportFragmentManager();
        }

        Builder setImageCornerRadius(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            this.imageCornerRadiusSet = true;
            return this;
        }

        Builder setSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            this.separatorColorSet = true;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        Builder setChannelNameColor(int channelNameColor) {
            this.channelNameColor = channelNameColor;
            this.channelNameColorSet = true;
            return this;
        }

        public Builder setParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        Builder setBackGroundColor(int backGroundColor) {
            this.backgroundColor = backGroundColor;
            return this;
        }

        Builder setCtaBackGroundColor(int color) {
            this.ctaBackgroundColor = color;
            return this;
        }

        public Builder setDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            this.downloadProgressColorSet = true;
            return this;
        }

        Builder setAccentColor(int accentTextColor) {
            this.accentColor = accentTextColor;
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        Builder setEntryElement(Object entryElement) {
            this.elementEntry = entryElement;
            return this;
        }

        Builder withOnClickListener(View.OnClickListener onCLickListener) {
            this.onCLickListener = onCLickListener;
            return this;
        }

        public Builder setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        public View build() {
            // Returns only the root view, which the chain in buildStreamView has already generated
            // and configured.
            return buildStreamView().getView();
        }

        private StreamView buildStreamView() {
            // Relies on the factory mapping TYPENAME to a StreamView, with no params passed.
            StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(
                    TYPENAME, null, null, context, parent, fragmentManager);

            // All setters run before getView below, so generateView sees the final values. The
            // fallbacks read fields from the same instance before they are reassigned, which gives
            // the constructor's values.
            streamView.setAccentColor(accentColor)
                    .setTextColor(textColor)
                    .setChannelNameColor(channelNameColorSet ? channelNameColor : streamView.channelNameColor)
                    .setBackgroundColor(backgroundColor)
                    .setCtaBackgroundColor(ctaBackgroundColor)
                    .setDownloadProgressColor(downloadProgressColorSet ? downloadProgressColor : streamView.downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setEntryElement(elementEntry)
                    .setImageCornerRadius(imageCornerRadiusSet ? imageCornerRadius : streamView.imageCornerRadius)
                    .setSeparatorColor(separatorColorSet ? separatorColor : streamView.separatorColor);
            // This first getView call generates and binds the view, and then the row click
            // listener is attached to its root.
            streamView.getView().setOnClickListener(onCLickListener);
            return streamView;
        }
    }

}
