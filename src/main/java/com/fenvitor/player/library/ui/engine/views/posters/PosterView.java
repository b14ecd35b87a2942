/*
 * Shows a station as a poster: a sized background image, an optional logo and name, one of three
 * CTL controls, and an optional on-air-now section with a play/pause icon. The constructor reads
 * the CTL settings. generateView inflates and sizes the layout and hides every CTL control.
 * onViewCreated looks up the station and calls setupViews, which wires the schedule, player and
 * CTL-phone subscriptions. Those subscriptions later refresh the poster image, the on-air texts,
 * the play state and which CTL control is visible. clean ends the subscriptions and detaches the
 * click listeners.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.text.SimpleDateFormat;
import java.util.Objects;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implementing PagerView.ExtraBottomView lets a pager ask, through needExtraBottom, whether this
 * poster needs extra room below it.
 */
public class PosterView extends UIComponent implements PagerView.ExtraBottomView {

    /**
     * Returned by getTYPENAME to identify this component type.
     */
    public static final String TYPENAME = "poster";

    /**
     * Accepted values for the ctl_type attribute. A value that matches none of these hits no case
     * in updateCTLButtonVisibility, so every control stays hidden as generateView left it.
     */
    private static final String CTL_TYPE_BUTTON = "button";
    private static final String CTL_TYPE_BUTTON_BIG = "button_big";
    private static final String CTL_TYPE_ICON = "icon";
    private static final String CTL_TYPE_NONE = "none";

    private ConstraintLayout buttonBig;
    private TextView buttonBigTitle;
    private TextView button;
    private ImageView icon;
    private ImageView poster;
    private ImageView logo;
    private View logoHolder;
    private TextView name;

    // on-air now section
    private TextView onAirTitle;
    private TextView onAirLiveNow;
    private TextView onAirInterval;
    private PlayButtonStream playIcon;
    private View onAirNowLayout;

    private View gradientOverlay, center;

    /**
     * Read from show_on_air_now in generateView. setupViews uses it to choose between the live
     * on-air section and a static poster.
     */
    private boolean showOnAirData;
    /**
     * Set only in detectLiveStream. It stays null when the on-air section is off, which sends
     * updatePoster straight to the station poster image.
     */
    private Stream liveStream;

    /**
     * Kept so clean can end them. Each one is assigned once per setupViews run.
     */
    private Subscription liveScheduleSubscription = null;
    private Subscription ctlSubscription = null;
    private Subscription playerSubscription;

    /**
     * 24-hour hour:minute pattern, so a start at 2:05 pm prints as 14:05. It is used only by
     * updateScheduleTable.
     */
    private SimpleDateFormat hourMinuteDateFormat = new SimpleDateFormat("HH:mm");

    private String ctlType;
    private boolean showCTLPopup;

    /**
     * The CTL type defaults to button_big and the popup flag to false. Both are read once here and
     * used by every later click handler.
     */
    public PosterView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        ctlType = getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON_BIG);
        showCTLPopup = getUIAttributeBooleanValue("show_ctl_pop_up", false);
    }

    /**
     * Builds the view before any station data is applied. All three CTL controls start GONE so
     * that updateCTLButtonVisibility alone decides which one appears.
     */
    @Override
    protected View generateView() {

        // create the base view
        View result = getLayoutInflater().inflate(R.layout.an_poster_view, null);

        // ui attributes: button + poster size
        final int buttonHeight = getUIAttributePixelValue("button_height", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));
        // Used as the minimum width of both the small and the big CTL button.
        final int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));
        gradientOverlay = result.findViewById(R.id.gradientOverlay);
        // computePosterHeight derives the height from the screen width. The poster and the center
        // area then share that height.
        final int posterHeight = computePosterHeight();

        center = result.findViewById(R.id.center);

        poster = (ImageView) result.findViewById(R.id.poster);
        // poster_opacity is a percentage mapped to a 0–255 alpha with integer math. The default 40
        // gives 40*255/100 = 102.
        poster.setImageAlpha(getUIAttributeIntValue("poster_opacity", 40) * 255 / 100);

        final View bottomLayout = result.findViewById(R.id.bottom);
        // The bottom strip is exactly one button tall, so the CTL button fits in it.
        Util.setLayoutParamsHeightPixel(bottomLayout, buttonHeight);
        Util.setLayoutParamsHeightPixel(poster, posterHeight);
        Util.setLayoutParamsHeightPixel(center, posterHeight);

        String size = getUIAttributeStringValue("size", "big");

        logo = (ImageView) result.findViewById(R.id.logo);
        logoHolder = result.findViewById(R.id.logo_holder);
        // The logo holder is a square half the poster height. For a 405-pixel poster that gives
        // 202 by 202 pixels after integer division.
        Util.setLayoutParamsHeightPixel(logoHolder, posterHeight / 2);
        Util.setLayoutParamsWidthPixel(logoHolder, posterHeight / 2);

        name = (TextView) result.findViewById(R.id.name);
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

        button = (TextView) result.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        button.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        button.setMinWidth(buttonWidth);
        button.setMinimumWidth(buttonWidth);
        button.getLayoutParams().height = buttonHeight;
        Util.setPosterButtonColors(button,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        buttonBig = (ConstraintLayout) result.findViewById(R.id.button_big);
        buttonBigTitle = (TextView) result.findViewById(R.id.big_ctl_title);
        buttonBigTitle.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        buttonBig.setVisibility(View.GONE);

        Util.setPosterButtonColors(buttonBig,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        // In the small size the big button is lifted by half a button height. The cast needs the
        // big button's parent to give it RelativeLayout params.
        if ("small".equalsIgnoreCase(size)) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonBig.getLayoutParams();
            params.bottomMargin = buttonHeight / 2;
            buttonBig.setLayoutParams(params);
        }

        icon = (ImageView) result.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        Util.setPosterButtonColors(icon,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        onAirNowLayout = result.findViewById(R.id.on_air_now);
        showOnAirData = getUIAttributeBooleanValue("show_on_air_now", false);
        // Writes a field on the StationScheduleManager singleton. Whichever poster generated its
        // view last sets this value for every user of that manager.
        StationScheduleManager.getInstance().isScheduleEnabled = showOnAirData;

        return result;
    }

    /**
     * Runs after generateView, so setupViews can look up the on-air children through the view.
     * setupViews dereferences the station without checking, so it expects getStation to find one.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        Station station = StationManager.getInstance().getStation(getStationId());
        setupViews(station);
    }

    /**
     * True only when the size is not small and hasCTLButton finds both a phone and a type other
     * than none. For example, size medium with a known phone and ctl_type button gives true.
     */
    @Override
    public boolean needExtraBottom() {
        boolean needExtraLayout = false;
        String size = getUIAttributeStringValue("size", "big");

        if (!size.equalsIgnoreCase("small") && hasCTLButton()) {
            needExtraLayout = true;
        }

        return needExtraLayout;
    }

    /**
     * Tears down in the reverse of setupViews. It ends the subscriptions so their callbacks stop
     * touching views, then clears the CTL click listeners and drops those view references.
     */
    @Override
    public void clean() {
        super.clean();

        if (liveScheduleSubscription != null) {
            liveScheduleSubscription.unsubscribe();
            liveScheduleSubscription = null;
        }

        if (ctlSubscription != null) {
            ctlSubscription.unsubscribe();
            ctlSubscription = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
        }

        if (icon != null) {
            icon.setOnClickListener(null);
            icon = null;
        }

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }

        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
            buttonBig = null;
        }
    }

    private void setupViews(Station station) {

        // One listener is shared by the schedule button. It may be null, and setOnClickListener
        // then simply leaves that button without a listener.
        View.OnClickListener onClick = createTargetOnCLickListener();

        // In the on-air branch the poster image comes from schedule updates, not from a direct
        // updatePoster call. detectLiveStream must run before subscribeToPlayer because the player
        // callback compares event ids against liveStream.
        if (showOnAirData) {
            onAirNowLayout.setVisibility(View.VISIBLE);

            onAirTitle = (TextView) view.findViewById(R.id.on_air_title);
            onAirLiveNow = (TextView) view.findViewById(R.id.on_air_live_now);
            onAirLiveNow.setText(StringsManager.getInstance().getString(R.string.an_live_now));

            onAirInterval = (TextView) view.findViewById(R.id.on_air_interval);

            playIcon = (PlayButtonStream) view.findViewById(R.id.on_air_play_icon);
            playIcon.setColor(getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
            playIcon.setBgColor(getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)));

            boolean hideButton = getUIAttributeBooleanValue("hide_schedule_button", false);
            ImageView scheduleButton = (ImageView) view.findViewById(R.id.on_air_schedule);
            if (hideButton) {
                scheduleButton.setVisibility(View.GONE);
                scheduleButton.setOnClickListener(null);
            } else {
                scheduleButton.setOnClickListener(onClick);
            }

            detectLiveStream(view);
            subscribeToPlayer();
            gradientOverlay.setVisibility(View.VISIBLE);
        } else {
            // Static branch: liveStream is still null here, so updatePoster uses the station
            // poster image if one exists.
            updatePoster();
            gradientOverlay.setVisibility(View.GONE);
        }

        // The logo falls back to the station poster URL when the images have no logo.
        String logoURL = null;
        if (station.getImages() != null) {
            logoURL = station.getImages().getLogo();
            if (logoURL == null) {
                logoURL = station.getImages().getPoster();
            }
        }

        // The logo is shown only when a URL exists and show_logo is true. Otherwise the whole
        // holder is hidden.
        if (logoURL != null && getUIAttributeBooleanValue("show_logo", false)) {
            logoHolder.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(logoURL)).into(logo);
        } else {
            logoHolder.setVisibility(View.GONE);
        }

        // The CTL control is not decided here. The phone subscription decides it, possibly later,
        // each time a phone value arrives.
        updateCTLButtonVisibility(station);

        if (getUIAttributeBooleanValue("show_name", false)) {
            name.setText(station.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }

    }

    // -- click on button, opens target (schedule)

    private View.OnClickListener createTargetOnCLickListener() {

        // extract attributes from settings, or set defaults
        UIObject targetObj = getTarget();

        // Adds a title to the target's private params before it is opened, so the opened view has
        // a schedule title.
        if (targetObj != null && targetObj.getAttribute("typename") != null) {
            targetObj.getPrivateParams().addAttribute(
                    // must set a title for target, using strings-> this string is available
                    new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_schedule))
            );

            // Every click opens the same targetObj instance.
            return (View v) -> openView(targetObj);
        } else {
            return null;
        }
    }

    private void detectLiveStream(View parent) {
        // detect livestream
        liveStream = ChannelsManager.getInstance().getLiveStream(getStationId());

        // Each live-schedule event rewrites the on-air texts and, through
        // updatePosterForProgramSchedule, the poster image.
        liveScheduleSubscription = StationScheduleManager.getInstance().subscribeToLiveSchedule(liveScheduleEvent -> {
            updateScheduleTable(liveScheduleEvent.getProgramSchedule());
        });

        // click on parent toggles play/pause
        parent.setOnClickListener(streamOnClickListener(liveStream));
    }


    /**
     * A program's own image takes priority. Without one, updatePoster picks from the stream,
     * channel and station images.
     */
    private void updatePosterForProgramSchedule(ProgramSchedule programSchedule) {
        if (programSchedule != null && programSchedule.getImageURL() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(programSchedule.getImageURL())).into(poster);
        } else {
            updatePoster();
        }
    }

    /**
     * Priority order is stream image, then channel image, then station poster. If none exists, the
     * poster keeps whatever it showed before. A non-null stream is assumed to have a channel.
     */
    private void updatePoster() {
        if (liveStream != null) {
            // if the stream has a specific image set it
            if (liveStream.getImage() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getImage())).into(poster);
            } else {
                // else if the channel has an image set it
                if (liveStream.getChannel().getImage() != null) {
                    GlideManager.getGlide(getContext(), Util.getEncodedUrl(liveStream.getChannel().getImage())).into(poster);

                } else {
                    // else fallback to the station poster image
                    if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
                        GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
                    }
                }
            }
        } else {
            // fallback station poster image
            if (getStation().getImages() != null && getStation().getImages().getPoster() != null) {
                GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster())).into(poster);
            }
        }
    }

    /**
     * Subscribe to player events, setting play state for entry
     */
    private void subscribeToPlayer() {
        // Only events whose entry id matches liveStream's id change the icon, so events for other
        // entries are ignored.
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(
                new Action1<EntryEvent>() {
                    @Override
                    public void call(EntryEvent event) {
                        if (event.getEntry() != null && event.getEntry().getId() != null &&
                                matchingEventForEntry(event, liveStream)) {
                            setPlayStateForEntry(event.getState());
                        }
                    }
                });
    }

    private boolean matchingEventForEntry(EntryEvent event, Stream stream) {
        // The entry id is compared with equals, so it must be non-null. The subscriber checks this
        // before calling.
        return event != null && event.getEntry() != null && stream != null && event.getEntry().getId().equals(stream.getId());
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // post queues the change on the view's message queue, so the icon updates on the UI thread
        // whatever thread delivers the event.
        playIcon.post(() -> {
            switch (state) {
                case STARTED: {
                    playIcon.setState(PlayButtonStream.State.PLAYING);
                    break;
                }
                case PREPARING: {
                    playIcon.setState(PlayButtonStream.State.LOADING);
                    break;
                }
                // Every state other than STARTED and PREPARING shows the paused icon.
                default: {
                    playIcon.setState(PlayButtonStream.State.PAUSED);
                }
            }
        });
    }

    /**
     * Creates a on click listener for a given stream
     */
    private View.OnClickListener streamOnClickListener(Stream stream) {
        return (View v) -> {

            if (stream == null) {
                return;
            }

            EntryEvent lastEntry = PlayerManager.getInstance().getLastEvent();
            // A CTL stream also places a call. The phone comes from the stream URL, or else from
            // CTLManager for this station. Execution then continues into the play/pause toggle
            // below.
            if (stream.getType() == Stream.TypeEnum.CTL) {
                String phone = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(getStationId());
                String description = StringsManager.getInstance().getString(R.string.an_ctl_description);
                String listenWarning = StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);

                CTLManager.getInstance().call(getContext(), getFragmentManager(),
                        getStation(), phone, description + " " + listenWarning, stream, showCTLPopup);
            }

            // toggle on last event
            if (lastEntry != null && lastEntry.getEntry() != null &&
                    Objects.equals(lastEntry.getEntry().getId(), stream.getId()) &&
                    lastEntry.getState() == EntryEvent.State.STARTED) {
                PlayerManager.getInstance().triggerPause(stream);}
            else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        };
    }

    private void updateScheduleTable(ProgramSchedule programSchedule) {
        updatePosterForProgramSchedule(programSchedule);
        if (programSchedule != null) {
            onAirTitle.setText(programSchedule.getShowTitle());
            // Both times are formatted with the HH:mm pattern, for example 09:00 - 10:30.
            onAirInterval.setText(String.format("%s - %s",
                    hourMinuteDateFormat.format(programSchedule.getStartTime()),
                    hourMinuteDateFormat.format(programSchedule.getEndTime())));
        } else {
            // no programschedule -> fallback
            String stationName = getStation().getName();
            String streamName = liveStream != null ? liveStream.getName() : null;
            // Fallback title: the stream name, unless it is empty or equals live in any letter
            // case, in which case the station name is used. For example, a stream named Live shows
            // the station name.
            if (TextUtils.isEmpty(streamName) || streamName.equalsIgnoreCase("live")) {
                onAirTitle.setText(stationName);
            } else {
                onAirTitle.setText(streamName);
            }
            // With no schedule there is no time range to show, so the interval line is hidden.
            onAirInterval.setVisibility(View.GONE);
        }
    }

    private void updateCTLButtonVisibility(Station station) {
        // Each phone value re-evaluates the controls, so a phone that appears or disappears later
        // shows or hides them.
        ctlSubscription = CTLManager.getInstance().getPhoneSubject(station.getId()).subscribe(phone -> {
            // When the phone is empty or the type is none, all three controls are hidden and their
            // listeners removed, whatever the type.
            if (!StringUtil.isStringEmpty(phone) && !CTL_TYPE_NONE.equals(ctlType)) {
                    switch (ctlType) {
                        case CTL_TYPE_BUTTON_BIG: {
                            buttonBig.setOnClickListener(v -> CTLManager.getInstance().call(
                                    getContext(), getFragmentManager(), station, null, showCTLPopup));
                            buttonBig.setVisibility(View.VISIBLE);
                            // Showing the big button also sets the on-air section to its big
                            // height dimension.
                            onAirNowLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.an_air_now_height_big);
                            break;
                        }
                        case CTL_TYPE_BUTTON: {
                            button.setOnClickListener(v -> CTLManager.getInstance().call(
                                    getContext(), getFragmentManager(), station, null, showCTLPopup));
                            button.setVisibility(View.VISIBLE);
                            break;
                        }
                        case CTL_TYPE_ICON: {
                            icon.setOnClickListener(v -> CTLManager.getInstance().call(
                                    getContext(), getFragmentManager(), station, null, showCTLPopup));
                            icon.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    button.setVisibility(View.GONE);
                    button.setOnClickListener(null);
                    buttonBig.setVisibility(View.GONE);
                    buttonBig.setOnClickListener(null);
                    icon.setVisibility(View.GONE);
                    icon.setOnClickListener(null);
                }
            }, e -> {
                // Errors from the phone subject are only logged, so the controls keep their
                // current state.
                Log.e(TAG, "Could not handle CTL button visibility for station:" + station, e);
            }
        );
    }

    /**
     * Height is spanProportion/16 of the screen width: 1 for small, 6 for medium and 9 for big or
     * any unknown size. On a 1080-pixel-wide screen that gives 67, 405 and 607 pixels after
     * integer division.
     */
    private int computePosterHeight() {
        String size = getUIAttributeStringValue("size", "big");
        int spanProportion = 1;
        switch (size) {
            case "small":
                spanProportion = 1;
                break;
            case "medium":
                spanProportion = 6;
                break;
            case "big":
            default:
                spanProportion = 9;
                break;
        }

        // compute poster height
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return spanProportion * width / 16;
    }

    /**
     * Reads the phone synchronously from CTLManager at call time, unlike the subscription in
     * updateCTLButtonVisibility.
     */
    private boolean hasCTLButton() {
        return !StringUtil.isStringEmpty(CTLManager.getInstance().getPhone(getStationId())) &&
                !getUIAttributeStringValue("ctl_type", "button").equals("none");
    }

    /**
     * Uses the target attribute only when it names a typename. Otherwise it builds a new
     * schedule_list object owned by this component.
     */
    private UIObject getTarget() {
        UIObject targetObj = getUIAttributeUIObjectValue("target", null);
        if (targetObj != null && targetObj.getAttribute("typename") != null) {
            return targetObj;
        }

        //load default target object
        return new UIObject("schedule_list", this);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
