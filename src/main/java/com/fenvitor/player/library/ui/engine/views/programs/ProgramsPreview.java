/*
 * Shows a short list of a station's programs: the constructor reads every display option from UI
 * attributes once, and prepareView then subscribes to the station's channels. Each list that
 * arrives is narrowed by the "streams" and "hidden_streams" attributes and passed to loadEntries.
 * loadEntries asks ProgramsUtils.builder for Channel or Stream elements and rebuilds up to count
 * rows as StreamViews. Tapping a row either plays a stream, brings up the running player, or opens
 * a channel or list view. clean() ends the subscription and empties the rows, so it pairs with
 * prepareView.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;

public class ProgramsPreview extends Preview {
    public static final String TYPENAME = "programs_preview";
    private static final String TAG = ProgramsPreview.class.getSimpleName();
    private SpinKitView loadingIndicator;
    private ViewGroup content;
    /**
     * Set in prepareView and released in clean(); while it is held, every new channel list from
     * ChannelsManager reaches loadEntries.
     */
    private Subscription subscription;
    private TextView message;

    private String emptyMessage;
    /**
     * Upper bound on rows shown, default 3; prepareView also uses it to reserve height for that
     * many rows before data arrives.
     */
    private int count;
    /**
     * Ids of channels or streams that ProgramsUtils moves to the end of the list; null means
     * nothing is demoted.
     */
    private List<String> lowPriorityIds;
    private String type;
    private String contentType;

    /**
     * When true, streams are ordered by the ProgramsUtils comparator using considerPositionOnSort;
     * when false and rows are streams, considerPosition decides whether they are interleaved by
     * channel.
     */
    private boolean sort;
    private boolean considerPositionOnSort;
    private boolean considerPosition;

    private int backgroundColor;
    private int ctaBackgroundColor;
    private int streamChannelLineColor;
    private int accentColor;
    private int downloadProgressColor;
    private int imageCornerRadius;

    private boolean showChannel;

    /**
     * "program_channel" (the default) opens ProgramChannelView when a multi-stream channel is
     * tapped; any other value opens ProgramsList filtered to that channel.
     */
    private String channelTarget;

    private boolean highlighted;
    private boolean cardLayout;
    private int separatorColor;
    /**
     * When true, an empty result hides this whole view instead of showing emptyMessage.
     */
    private boolean hideIfEmpty;



    public ProgramsPreview(AppCompatActivity componentActivity, UIComponent uiComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(componentActivity, uiComponent, fragmentManager, params, privateParams);


        this.count = getUIAttributeIntValue("count", 3);
        this.emptyMessage = getUIAttributeStringValue("empty_message", StringsManager.getInstance().getString(R.string.an_programs_empty));


        this.type = getUIAttributeStringValue("type", null);
        this.contentType = getUIAttributeStringValue("content_type", null);
        this.showChannel = getUIAttributeBooleanValue("show_channel", false);
        this.backgroundColor = getColorUIAttribute("content_background", getContext().getResources().getColor(R.color.an_preview_content_background));

        int defaultColor = getContext().getResources().getColor(R.color.an_accent_background);

        this.ctaBackgroundColor = getColorUIAttribute("cta_color", defaultColor);
        this.accentColor = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
        this.downloadProgressColor = getColorUIAttribute("download_progress_color", getColor(R.color.an_programs_download_progress));
        this.lowPriorityIds = getUIAttributeStringListValue("low_priority_streams", null);
        this.sort = getUIAttributeBooleanValue("sort", true);
        this.considerPositionOnSort = getUIAttributeBooleanValue("consider_position_for_sort", true);
        this.considerPosition = getUIAttributeBooleanValue("consider_position", false);
        this.hideIfEmpty = getUIAttributeBooleanValue("hide_if_empty", false);
        this.imageCornerRadius = getUIAttributeIntValue("image_corner_radius", componentActivity.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius));
        // Falls back to "text_color" and then to the light divider resource, so one text color can
        // drive separators; streamChannelLineColor below uses the same chain.
        this.separatorColor = getColorUIAttribute("separator_color", getColorUIAttribute("text_color", getColor(R.color.an_divider_color_light)));
        this.channelTarget = getUIAttributeStringValue("channel_target", "program_channel");
        this.highlighted = getUIAttributeBooleanValue("highlighted", false);
        this.cardLayout = getUIAttributeBooleanValue("card_layout", false);
        this.streamChannelLineColor = getColorUIAttribute("stream_channel_line_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));




    }

    @Override
    public void clean() {
        super.clean();

        // Unsubscribing first stops further lists from arriving while the rows are being torn
        // down.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (content != null) {
            cleanContent();
            content = null;
        }
    }

    @Override
    protected void onHeaderClicked() {

        // A "target" without a "typename" counts as absent, so the header falls back to the full
        // ProgramsList for this station.
        UIObject targetUIObject = getUIAttributeUIObjectValue("target", null);
        if (targetUIObject == null || targetUIObject.getAttributeStringValue("typename", null) == null) {
            targetUIObject = ProgramsList.createUIObject(this, getStationId());
        }

        openView(targetUIObject);

    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_programs_preview;
    }

    @Override
    protected void prepareView(View view) {
        loadingIndicator=(SpinKitView)view.findViewById(R.id.spin_kit);
        int color=getColorUIAttribute("loading_indicator_color",getContext().getResources().getColor(R.color.an_loading_indicator_color));

        // A new CubeGrid is created per view so its color can be set without affecting other
        // spinners.
        CubeGrid indeterminateDrawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable((Drawable) indeterminateDrawable);
        loadingIndicator.getIndeterminateDrawable().setColor(color);


        content = (ViewGroup) view.findViewById(getContentViewId());

        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Reserves room for count rows while loading; for example, count 3 with a 72 px entry
        // height gives 216 px. loadEntries switches to WRAP_CONTENT once rows are added.
        params.height = count * getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_preview_entry_height);

        message = view.findViewById(R.id.message);
        message.setTextColor(contentTextColor);

        // The callback can run many times; each run filters the full list again and fully replaces
        // the rows rather than appending.
        subscription = ChannelsManager.getInstance().subscribeToChannelsNoFilter(getStationId(), list -> {
            // filterChannels builds new lists and clones any channel it trims, so the list and
            // channels delivered by the manager are not edited here.
            list = ProgramsUtils.filterChannels(list, getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null));
            loadEntries(list);
        });


        // In card layout the container takes the "background" attribute, or 0 (fully transparent)
        // when it is missing.
        if (cardLayout){
            content.setBackgroundColor(getColorUIAttribute("background",0));
        }

    }

    @Override
    protected int getContentViewId() {
        return R.id.programs_preview_content;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void cleanContent() {
        content.removeAllViews();
    }

    private void loadEntries(List<Channel> channels) {

        // Null or empty input: either the whole view is hidden, or the spinner and rows are
        // replaced by emptyMessage.
        if (channels == null || channels.size() == 0 || content == null) {
            if (hideIfEmpty){
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                message.setText(emptyMessage);
                message.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
            }
            return;
        }
        log("loadEntries " + channels.size());
        // Old rows are removed first so repeated emissions don't stack up duplicates.
        cleanContent();

        // With showChannel the elements are Channel objects, otherwise Stream objects; the filter
        // and sort flags are passed through unchanged.
        List<Object> elements = ProgramsUtils.builder(channels).withShowChannel(showChannel)
                .withType(type).withContentType(contentType).withLowPriorityIds(lowPriorityIds)
                .withSort(sort).withConsiderPosition(considerPosition).withConsiderPositionOnSort(considerPositionOnSort)
                .build();

        int size = elements.size();

        // Caps the rows at count: 5 elements with count 3 adds 3, and 2 elements with count 3 adds
        // 2.
        int elementsToAdd = Math.min(count, size);
        for (int i = 0; i < elementsToAdd; i++) {
            addEntryElement(elements.get(i));
        }

        // Filtering can leave nothing even when channels arrived, for example type "live" when
        // every stream is a recording.
        if (elementsToAdd == 0) {
            if (hideIfEmpty) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                message.setText(emptyMessage);
                ViewGroup.LayoutParams params = message.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }

        content.setVisibility(View.VISIBLE);
        // Drops the reserved loading height so the container wraps the rows actually added.
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        loadingIndicator.setVisibility(View.GONE);
        message.setVisibility(View.GONE);



    }

    private void addEntryElement(Object element) {
        Log.d(TAG, "addEntryElement -> element:" + element.getClass());

        // Every row gets the same colors and flags from this preview; the element is handed over
        // as is, so one builder serves both Channel and Stream rows.
        StreamView.Builder builder = new StreamView.Builder(getContext()).setAccentColor(accentColor)
                .setTextColor(getContentTextColor())
                .setChannelNameColor(streamChannelLineColor)
                .setBackGroundColor(backgroundColor)
                .setCtaBackGroundColor(ctaBackgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .setHighlight(highlighted)
                .setCardLayout(cardLayout)
                .setParent(this)
                .setImageCornerRadius(imageCornerRadius)
                .setSeparatorColor(separatorColor)
                .setFragmentManager(getFragmentManager())
                .setEntryElement(element);

        // Elements that are neither Channel nor Stream are still added, but without a click
        // listener.
        if (element instanceof Channel) {
            builder = builder.withOnClickListener(channelOnClickListener((Channel) element));
        } else if (element instanceof Stream) {
            builder = builder.withOnClickListener(streamOnClickListener((Stream) element));

        }

        content.addView(builder.build());

    }

    private View.OnClickListener streamOnClickListener(Stream stream) {
        return v -> {


            if ( stream == null ) {
                return;
            }
            EntryEvent event = PlayerManager.getInstance().getLastEvent();
            // CTL streams start a call through CTLManager, dialing the stream URL or, when that is
            // null, the station's configured phone. The play or show-player step below still runs
            // afterwards.
            if( stream.getType() == Stream.TypeEnum.CTL) {
                String phone = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());

                CTLManager.getInstance().call( getContext(), getFragmentManager(), getStation(),phone,
                        StringsManager.getInstance().getString(R.string.an_ctl_description) + " " +StringsManager.getInstance().getString(R.string.an_ctl_listen_warning),
                        stream,
                        false);


            }


            // If the last player event is this stream (matched by streamWithSameIdIgnoreAdfull)
            // and is in STARTED state, the tap shows the player instead of restarting playback.
            if(event != null && event.getEntry() != null && PlayerManager.getInstance().streamWithSameIdIgnoreAdfull( event.getEntry().getId(), stream.getId()) && event.getState() == EntryEvent.State.STARTED) {
                GeneralActionBus.getInstance().post("show_player");
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }


            // Every tap is tracked as an entry action from the preview screen, attributed to the
            // station that owns the stream's channel.
            AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.preview);
        };
    }
    private View.OnClickListener channelOnClickListener(Channel channel) {

        // A channel with exactly one stream acts like that stream. The choice is made once when
        // the row is built, so later changes to the channel's streams don't change the listener.
        if (channel != null && channel.getStreams().size() == 1) {
            return streamOnClickListener( channel.getStreams().get(0) );

        } else {

            return v -> {
                if (channel == null) {
                    return;
                }

                if ("program_channel".equals(channelTarget)) {
                    openView(ProgramChannelView.createUIObject(this, channel.getId()));
                } else {
                    openView(ProgramsList.createUIObject(this, getStationId(), channel.getId()));
                }
            };

        }
    }




}
