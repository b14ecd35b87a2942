/*
 * Builds a screen with a search box above a result list and queries a stations search service as
 * the user types. generateView inflates the layout and wires a text listener that reposts the
 * shared searchRunnable 300 ms after each change. It also sets up the adapter once, runs an
 * initial search, and subscribes to ProgramsListBus so that each event opens a ProgramChannelView
 * for the event's channel. search swaps the list for a progress bar, calls the service off the
 * main thread, and refills the adapter with channels and podcasts grouped under headers.
 * generateView must run before search, which reads the views it assigns.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The <code>SearchList</code> is an UIComponent type that holds a search box and a list with search results.
 */
public class SearchList extends UIComponent {

    private static final String TAG = SearchList.class.getSimpleName();

    public static final String TYPENAME = "search_list";

    /**
     * A single Runnable instance is needed so that removeCallbacks can cancel a search posted by
     * an earlier keystroke; a fresh lambda on each post could never be matched and removed.
     */
    private final Runnable searchRunnable = this::search;

    private RecyclerView recyclerView;
    private ProgramChannelItemAdapter channelAdapter;
    private SearchView searchView;
    private ProgressBar progressBar;


    /**
     * Built in the constructor against the base URL from the an_player_api string resource; search
     * obtains its StationsApi service from it.
     */
    private final ANRetrofit<StationsApi> anRetrofit;


    /**
     * Kept so that generateView can drop an earlier subscription before making a new one, and so
     * clean can release it; otherwise each regenerated view would add another listener opening the
     * same view again.
     */
    private Subscription programsListBusSubscription;

    /**
     * Create a search field and channel list view
     */
    public SearchList(AppCompatActivity activity, UIComponent parent, FragmentManager fm,
                      UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
        Log.v("TSG","search channels"+activity.getString(R.string.an_player_api));
        anRetrofit = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(activity.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build();


    }

    protected View generateView() {
        log("generateView");
        view = getLayoutInflater().inflate(R.layout.an_search_list, null);

        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);
        // Posted so that expanding happens once the view is attached, leaving the search box open
        // instead of shown as an icon.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setQueryHint(StringsManager.getInstance().getString(R.string.an_search_for_show_and_podcast));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.v("onQueryTextSubmit","onQueryTextSubmit "+s);
                // Submitting starts no search of its own; queries run only through the delayed
                // path set up on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.v("onQueryTextSubmit","onQueryTextChange "+s);
                // debounce: run the search only after typing pauses
                searchView.removeCallbacks(searchRunnable);
                // Typing "jazz" quickly posts and cancels the runnable three times; only the post
                // after the final "z" survives, so search runs once, 300 ms after typing stops.
                searchView.postDelayed(searchRunnable,300);
                return false;
            }
        });

        progressBar = view.findViewById(R.id.main_progress);
        // The spinner uses accent_background_color when that attribute is set, otherwise the
        // complement of the accent background.
        progressBar.getIndeterminateDrawable().setColorFilter(getColorUIAttribute("accent_background_color", getDefaultProgressColor()), PorterDuff.Mode.SRC_ATOP);


        // The adapter must exist before search, because a successful response writes into
        // channelAdapter. The initial search sends a request only if the box already holds two or
        // more characters.
        setupAdapter();
        search();
        // listen to click events from this screen
        if (programsListBusSubscription != null) programsListBusSubscription.unsubscribe();
        programsListBusSubscription = ProgramsListBus.getInstance()
                .observe()
                .subscribe(programsListBusEvent -> {
                    // just open the program view
                    openView(ProgramChannelView.createUIObject(this, programsListBusEvent.channel.getId()));
                }, Throwable::printStackTrace);
        return view;
    }

    private void setupAdapter() {
        // Runs only while channelAdapter is null, that is on the first generateView or after
        // clean. Each attribute falls back to a computed default, and image_position is
        // upper-cased to match Position constant names such as LEFT.
        if (channelAdapter == null) {
            ProgramChannelViewParams params = new ProgramChannelViewParams.Builder()
                    .setImagePosition(getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name())
                            .toUpperCase())
                    .setChannelHeaderColor(getColorUIAttribute("channel_header_background", getDefaultHeaderBackground()))
                    .setChannelHeaderTextColor(getColorUIAttribute("channel_header_text_color", getDefaultHeaderTextColor()))
                    .setChannelContentTextColor(getColorUIAttribute("channel_content_text_color", getDefaultContentTextColor()))
                    .setChannelCardBackground(getColorUIAttribute("channel_card_background", getDefaultCardBackground()))
                    .setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", getDefaultCardTextColor()))
                    .setAccentBackgroundColor(getAccentBackground())
                    .setCtaBackgroundColor(getColorUIAttribute("cta_color", getAccentBackground()))
                    .setChannelButtonTextColor(getColorUIAttribute("channel_button_text_color", getAccentBackground()))
                    .setHideFollowButton(getUIAttributeBooleanValue("hide_follow_button", false))
                    .setShowHeaderImage(getUIAttributeBooleanValue("show_header_image", false))
                    .build();
            channelAdapter = new ProgramChannelItemAdapter(getFragmentManager(), params);
            recyclerView.setAdapter(channelAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Keeps the list out of nested scrolling with any scrolling parent it sits in.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * White passes through unchanged; any other default background gets a semi-transparent overlay
     * of the opposite tone. A dark navy default therefore yields
     * content_semi_transparent_bg_light, and a light grey default yields
     * content_semi_transparent_bg_dark.
     */
    private int getDefaultHeaderBackground() {
        int defaultBackgroundColor = super.getDefaultBackgroundColor();

        if (defaultBackgroundColor != Color.WHITE) {
            return getContext().getResources().getColor(ColorUtil.isColorDark(defaultBackgroundColor) ? R.color.content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark);
        } else {
            return defaultBackgroundColor;
        }
    }

    /**
     * Reads accent_background_color, falling back to the an_accent_background resource. It also
     * serves as the fallback for the CTA and button text colors.
     */
    private int getAccentBackground() {
        return getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
    }

    private int getDefaultProgressColor() {

        return ColorUtil.getComplimentColor(getAccentBackground());
    }


    /**
     * Chooses white on dark and black on light, judged from the channel_header_background
     * attribute or the plain default background. The overlay color computed by
     * getDefaultHeaderBackground plays no part here.
     */
    private int getDefaultHeaderTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_header_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Returns white when the color read for channel_content_text_color (or the default background,
     * if that is unset) is dark, else black.
     */
    private int getDefaultContentTextColor() {
        return ColorUtil.isColorDark(getColorUIAttribute("channel_content_text_color", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Judges the card_background attribute or default background for darkness, not the overlay
     * that getDefaultCardBackground returns.
     */
    private int getDefaultCardTextColor() {

        return ColorUtil.isColorDark(getColorUIAttribute("channel_card_background", getDefaultBackgroundColor())) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Cards share the header's derived overlay color unless channel_card_background is set.
     */
    private int getDefaultCardBackground() {
        return getDefaultHeaderBackground();
    }

    /**
     * A request goes out only when the box holds at least two characters; shorter input leaves the
     * current results and visibility as they are. For example, "a" does nothing, while "ab"
     * searches the current station for "ab".
     */
    public void search() {


        Log.v("TAG","search channels "+ApplicationManager.getInstance().getLastStation().getId());
        if (searchView.getQuery().length()>1) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The request runs on Schedulers.io, and results are delivered on the main thread so
            // the adapter and views can be touched.
            anRetrofit.getService().search(getStationId(), searchView.getQuery().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchResults -> {
                        Log.v("TAG","search channels, "+ searchResults.getChannels().size());

                        // Clearing first makes each response replace the previous list instead of
                        // appending to it.
                        channelAdapter.clearItems();
                        channelAdapter.addAll(buildAdapterData(searchResults.getChannels(), searchResults.getStreams()));
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }, e -> {
                        Log.v("TAG","search channels, error"+ e.getMessage());
                        e.printStackTrace();
                        // On failure the spinner is hidden and the previous results are shown
                        // again unchanged.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    });
        }

    }

    /**
     * Channels without streams are skipped. Each non-empty group gets a header at index 0, and
     * channels always come before podcasts. Null lists count as empty.
     */
    private List<ProgramChannelItem> buildAdapterData(List<Channel> channels, List<Stream> streams) {
        // With two channels (one without streams) and three streams, the result is [Channels
        // header, channel, Podcasts header, stream, stream, stream].
        List<ProgramChannelItem> streamsItems = new ArrayList<>();
        List<ProgramChannelItem> channelsItems = new ArrayList<>();

        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.getStreams().isEmpty()) continue;
                channelsItems.add(new ChannelItem(channel, false));
            }
        }
        if (streams != null) {
            for (Stream stream : streams) {
                streamsItems.add(new StreamItem(stream, false));
            }
        }

        addHeaderItemIfNeeded(channelsItems, R.string.an_channels);
        addHeaderItemIfNeeded(streamsItems, R.string.an_podcasts);


        List<ProgramChannelItem> adapterData = new ArrayList<>();
        adapterData.addAll(channelsItems);
        adapterData.addAll(streamsItems);
        return adapterData;


    }

    /**
     * Inserting at index 0 puts the header ahead of its group; an empty group gets no header, so
     * no title appears without entries.
     */
    private void addHeaderItemIfNeeded(List<ProgramChannelItem> items, int stringRes) {
        if (items.size() > 0) {
            items.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(stringRes)));
        }
    }

    /**
     * Destroys and detaches the adapter and drops the bus subscription. Nulling channelAdapter
     * lets a later generateView build a new adapter through setupAdapter.
     */
    public void clean() {
        super.clean();

        if (channelAdapter != null) {
            Log.d(TAG, "cleanList");
            channelAdapter.onDestroy();
            channelAdapter = null;
            recyclerView.setAdapter(null);
        }

        if (programsListBusSubscription != null) {
            programsListBusSubscription.unsubscribe();
            programsListBusSubscription = null;
        }
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

    public String getTitle() {
        return "";
    }
}
