/*
 * Shows a poster card for the station's live programme: a poster image, the on-air title, a
 * description, the start and end times, and a play button for the station's live stream. Once the
 * inflated view exists, setupViews binds the child views and then subscribes to two feeds. Live
 * schedule events drive updateScheduleTable, and player entry events drive the play button state.
 * Both subscriptions are held in fields and released in clean. Tapping the card plays or pauses
 * the live stream, and tapping the schedule title opens the target view.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.LiveScheduleEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.SimpleDateFormat;

import rx.Subscription;

public class SchedulePreview extends UIComponent implements PagerView.ExtraBottomView {
    public static final String TYPENAME = "schedule_preview";
    private TextView onAirTitle;
    private TextView onAirDescription;
    private TextView onAirInterval;
    private PlayButtonStream playIcon;
    private ImageView poster;
    /**
     * Both are created at the end of setupViews and unsubscribed in clean.
     */
    private Subscription playerSubscription, liveScheduleSubscription = null;
    /**
     * Formats programme start and end times as 24-hour hours and minutes, for example 09:05. Only
     * updateScheduleTable uses it.
     */
    private SimpleDateFormat hourMinuteDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Looked up once from the station id when the component is built, and it may be null. The
     * click listener, matchingEventForEntry and the title fallback each handle the null case.
     */
    private Stream liveStream = ChannelsManager.getInstance().getLiveStream(getStationId());
    /**
     * Comes from the show_ctl_pop_up UI attribute, default false, and is passed to CTLManager.call
     * when a CTL stream is tapped.
     */
    private boolean showCTLPopup = getUIAttributeBooleanValue("show_ctl_pop_up", false);

    public SchedulePreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                           UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_schedule_preview, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        Station station = StationManager.getInstance().getStation(getStationId());
        setupViews(station);
    }

    @Override
    public void clean() {
        super.clean();
        // Releasing the live schedule subscription stops updateScheduleTable from writing to views
        // after the component has been cleaned.
        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
        }
    }

    /**
     * Binds every child view and applies the text_color and cta_color UI attributes. It shows the
     * station's default poster until a schedule event arrives. The two subscriptions start last,
     * so their callbacks always find the view fields already set.
     */
    private void setupViews(final Station station) {
        final View.OnClickListener onClickListener = createTargetOnCLickListener();

        poster = view.findViewById(R.id.poster);
        // The height is fixed from computePosterHeight before any image loads, so the card keeps
        // its size while Glide is still fetching.
        Util.setLayoutParamsHeightPixel(poster, computePosterHeight());
        updatePosterWithDefaultImage();

        onAirTitle = view.findViewById(R.id.on_air_title);
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color));
        onAirDescription = view.findViewById(R.id.on_air_description);
        onAirTitle.setTextColor(textColor);
        onAirDescription.setTextColor(textColor);

        TextView onAirLabel = view.findViewById(R.id.live);
        onAirLabel.setText(StringsManager.getInstance().getString(R.string.an_live));

        onAirInterval = view.findViewById(R.id.on_air_interval);
        playIcon = view.findViewById(R.id.on_air_play_icon);
        // The play icon reuses the text_color attribute but falls back to the accent colour rather
        // than the poster text colour. Its background takes cta_color.
        playIcon.setColor(getColorUIAttribute("text_color", getColor(R.color.an_accent_text)));
        playIcon.setBgColor(Color.TRANSPARENT);
        playIcon.setBackgroundColor(getColorUIAttribute("cta_color", getColor(R.color.an_poster_text_color)));

        TextView scheduleTitle = view.findViewById(R.id.schedule_title);
        // The listener may be null, and then the title has no click action.
        scheduleTitle.setOnClickListener(onClickListener);
        scheduleTitle.setText(StringsManager.getInstance().getString(R.string.an_schedule));

        detectLiveStream(view);
        subscribeToPlayer();
    }

    /**
     * Returns null when the target has no typename attribute. Otherwise it adds a title attribute
     * holding the localised schedule string to the target's private params, and returns a listener
     * that opens the target.
     */
    private View.OnClickListener createTargetOnCLickListener() {
        View.OnClickListener onClickListener = null;
        final UIObject theTarget = getTarget();
        if (theTarget != null && theTarget.getAttribute("typename") != null) {
            theTarget.getPrivateParams().addAttribute(new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_schedule)));
            onClickListener = view -> openView(theTarget);
        }
        return onClickListener;
    }

    private void detectLiveStream(View view) {
        // Every live schedule event refreshes the poster and the on-air texts. The subscription is
        // kept so that clean can release it.
        liveScheduleSubscription = StationScheduleManager.getInstance().subscribeToLiveSchedule(event -> updateScheduleTable(event));
        // The whole card is the play target. The listener is built once, from the stream looked up
        // at construction.
        view.setOnClickListener(streamOnClickListener(liveStream));
    }

    /**
     * Loads the programme image when there is one. It falls back to the station poster when the
     * programme is null or has no image URL.
     */
    private void updatePosterForProgramSchedule(ProgramSchedule programSchedule) {
        if (programSchedule != null && programSchedule.getImageURL() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(programSchedule.getImageURL()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(poster);
        } else {
            updatePosterWithDefaultImage();
        }
    }

    /**
     * Loads the station's poster URL, encoded through Util.getEncodedUrl, with a cross-fade into
     * the poster view.
     */
    private void updatePosterWithDefaultImage() {
        GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(poster);
    }

    private void subscribeToPlayer() {
        // Only events whose entry id matches the live stream's id change the play icon. Events for
        // other entries are ignored, and so is every event when liveStream is null.
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            if (event.getEntry() != null && event.getEntry().getId() != null) {
                if (matchingEventForEntry(event, liveStream)) {
                    setPlayStateForEntry(event.getState());
                }
            }
        });
    }


    private boolean matchingEventForEntry(EntryEvent event, Stream entry) {
        // Null-checks the event, its entry and the stream. Callers have already checked the entry
        // id for null before calling it.
        return event != null && event.getEntry() != null && entry != null && event.getEntry().getId().equals(entry.getId());
    }

    /**
     * The change is posted to the play icon so it runs on the UI thread, whichever thread
     * delivered the event. PREPARING shows loading, STARTED shows playing, and every other state
     * shows paused.
     */
    private void setPlayStateForEntry(final EntryEvent.State newState) {
        playIcon.post(() -> {
            switch (newState) {
                case PREPARING:
                    playIcon.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    playIcon.setState(PlayButtonStream.State.PLAYING);
                    break;
                default:
                    playIcon.setState(PlayButtonStream.State.PAUSED);
                    break;
            }
        });
    }

    private View.OnClickListener streamOnClickListener(final Stream stream) {
        return view -> {
            // Reading the last player event before any CTL call means the play or pause choice
            // reflects the state from before this tap.
            if (stream == null) return;
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

            // For CTL streams, the number is the stream URL when that is set, otherwise the
            // station phone from CTLManager. After the call, play or pause is still triggered
            // below.
            if (stream.getType() == Stream.TypeEnum.CTL) {
                String contactNumber;
                if (stream.getUrl() != null) {
                    contactNumber = stream.getUrl();
                } else {
                    contactNumber = CTLManager.getInstance().getPhone(getStationId());
                }
                CTLManager.getInstance().call(getContext(), getFragmentManager(), getStation(), contactNumber,
                        StringsManager.getInstance().getString(R.string.an_ctl_description) + " " + StringsManager.getInstance().getString(R.string.an_ctl_listen_warning),
                        stream, showCTLPopup);
            }

            // Pauses only when the last event is STARTED for this same stream id, and plays in
            // every other case. For example, with no prior event, another stream playing, or this
            // stream still PREPARING, the code calls triggerPlay.
            if (lastEvent == null || lastEvent.getEntry() == null || lastEvent.getEntry().getId() == null || !lastEvent.getEntry().getId().equals(stream.getId()) || lastEvent.getState() != EntryEvent.State.STARTED) {
                PlayerManager.getInstance().triggerPlay(stream);
            } else {
                PlayerManager.getInstance().triggerPause(stream);
            }
        };
    }

    /**
     * With a programme, it shows the show title, then the event's programme schedule name as the
     * description, hidden when empty, and then the interval. For example, a programme from 14:00
     * to 15:30 shows "14:00 - 15:30".
     */
    private void updateScheduleTable(LiveScheduleEvent event) {
        ProgramSchedule programSchedule = event.getProgramSchedule();
        updatePosterForProgramSchedule(programSchedule);

        if (programSchedule != null) {
            onAirTitle.setText(programSchedule.getShowTitle());
            String description = event.getProgramScheduleName();
            if (TextUtils.isEmpty(description)) {
                onAirDescription.setVisibility(View.GONE);
            } else {
                onAirDescription.setVisibility(View.VISIBLE);
                onAirDescription.setText(description);
            }

            onAirInterval.setVisibility(View.VISIBLE);
            onAirInterval.setText(String.format("%s - %s", hourMinuteDateFormat.format(programSchedule.getStartTime()), hourMinuteDateFormat.format(programSchedule.getEndTime())));
        } else {
            // Without a programme, the title falls back. The live stream name is used unless it is
            // null, empty or "live" in any letter case, and then the station name is used instead.
            // For example, a stream named "LIVE" shows the station name.
            String stationName = getStation().getName();
            String liveStreamName = liveStream != null ? liveStream.getName() : null;
            String titleToSet = (TextUtils.isEmpty(liveStreamName) || liveStreamName.equalsIgnoreCase("live") ? stationName : liveStreamName);

            onAirTitle.setText(titleToSet);
            onAirDescription.setVisibility(View.GONE);
            onAirInterval.setVisibility(View.GONE);
        }
    }


    // poster height in sixteenths of the screen width
    private int computePosterHeight() {
        // Unknown size values keep the default of 9, the same as big. On a 1080-pixel-wide screen,
        // big gives 607, medium 405 and small 67 pixels.
        int resourceAspectRatioMultiplier = 9;
        String size = getUIAttributeStringValue("size", "big");
        switch (size) {
            case "medium":
                resourceAspectRatioMultiplier = 6;
                break;
            case "small":
                resourceAspectRatioMultiplier = 1;
                break;
            case "big":
                resourceAspectRatioMultiplier = 9;
                break;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Multiplying before dividing keeps integer precision. For width 1080, 9*1080/16 is 607,
        // while 9*(1080/16) would give only 603.
        return resourceAspectRatioMultiplier * width / 16;
    }


    /**
     * Uses the target UI attribute when it has a typename. Otherwise it builds a schedule_list
     * object parented to this component, so the result is never null.
     */
    private UIObject getTarget() {
        UIObject target = getUIAttributeUIObjectValue("target", null);
        if (target == null || target.getAttribute("typename") == null) {
            target = new UIObject("schedule_list", this);
        }
        return target;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public boolean needExtraBottom() {
        return false;
    }
}
