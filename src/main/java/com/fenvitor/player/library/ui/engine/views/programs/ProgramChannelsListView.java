/*
 * Inflates a progress bar and a list, subscribes to the station's channels and turns each delivery
 * into ChannelItem rows. It keeps only channels that pass the "streams"/"hidden_streams" filter
 * and have at least one stream, and it hides the progress bar when channels arrive. A second
 * subscription on ProgramsListBus opens a ProgramChannelView for events addressed to that view.
 * buildParams derives the row colours once, from the screen background and UI attributes. clean
 * ends both subscriptions and releases the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The station's channels as a list of channel rows ("streams" / "hidden_streams" filter them); a
 * click opens the channel's episode list.
 */
public class ProgramChannelsListView extends UIComponent {

    public static final String TYPENAME = "program_channels_list";

    private ProgramChannelItemAdapter adapter;
    private RecyclerView list;
    private Subscription channelsSubscription;
    private Subscription busSubscription;

    public ProgramChannelsListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_program_channel_view, null);
        ProgressBar progressBar = view.findViewById(R.id.main_progress);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProgramChannelItemAdapter(getFragmentManager(), buildParams());
        list.setAdapter(adapter);

        // The callback can run on every update of the channel list; each delivery builds its row
        // list anew from that delivery's channels alone.
        channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), channels -> {
            progressBar.setVisibility(View.GONE);
            List<ProgramChannelItem> items = new ArrayList<>();
            for (Channel channel : ProgramsUtils.filterChannels(channels,
                    getUIAttributeStringListValue("streams", null), getUIAttributeStringListValue("hidden_streams", null))) {
                // A channel with a null or empty stream list gets no row.
                if (channel.getStreams() != null && !channel.getStreams().isEmpty()) {
                    items.add(new ChannelItem(channel, false));
                }
            }
            // Once clean has cleared the adapter, a delivery adds nothing.
            if (adapter != null) {
                adapter.addAll(items);
            }
        });

        busSubscription = ProgramsListBus.getInstance().observe().subscribe(event -> {
            // Events naming any other typename are ignored here; a bus error is only printed,
            // which ends this subscription.
            if (ProgramChannelView.TYPENAME.equals(event.typename)) {
                openView(ProgramChannelView.createUIObject(this, event.channel.getId()));
            }
        }, Throwable::printStackTrace);
        return view;
    }

    /**
     * Card colours default to a contrasting overlay on the background, as in the other program
     * lists.
     */
    private ProgramChannelViewParams buildParams() {
        int background = getDefaultBackgroundColor();
        // A white background keeps white cards; otherwise a dark background gets the light
        // semi-transparent overlay and a light one the dark overlay, so cards stand out either
        // way.
        int cardDefault = background == Color.WHITE ? background
                : getColor(ColorUtil.isColorDark(background) ? R.color.content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark);
        int card = getColorUIAttribute("channel_card_background", cardDefault);
        int accent = getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
        return new ProgramChannelViewParams.Builder()
                .setImagePosition(getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name()).toUpperCase())
                .setChannelCardBackground(card)
                .setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", ColorUtil.isColorDark(card) ? Color.WHITE : Color.BLACK))
                .setChannelContentTextColor(getColorUIAttribute("channel_content_text_color", ColorUtil.isColorDark(background) ? Color.WHITE : Color.BLACK))
                .setAccentBackgroundColor(accent)
                .setCtaBackgroundColor(getColorUIAttribute("cta_color", accent))
                .setChannelTarget(getUIAttributeStringValue("channel_target", null))
                .build();
    }

    @Override
    public void clean() {
        super.clean();
        // The subscriptions end before the adapter is destroyed, so no delivery reaches it
        // afterwards. Nulling each field lets clean run twice without repeating the work.
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
            // list is non-null here because generateView set it together with the adapter.
            list.setAdapter(null);
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
