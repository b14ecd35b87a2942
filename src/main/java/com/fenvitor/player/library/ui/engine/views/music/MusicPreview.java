/*
 * Builds a music preview screen with two parts: a header for the track that is live on a
 * configured stream, with a play/pause control, and a two-column grid of earlier tracks below it.
 * prepareView reads colours and the stream id from UI attributes, builds the header and the
 * adapter, then subscribes to two MusicTracksManager feeds: the live track and the track history.
 * Both feeds fill the header through customizeHeader, which stores the shown track in
 * currentHeaderMusicTrack. The live callback compares against that track to decide whether to move
 * it into the top of the grid. Player events for the header stream set the play button's state,
 * and clean releases the three subscriptions and the topic subscription.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.photos.ItemOffsetDecoration;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import rx.Subscription;
import rx.functions.Action1;

public class MusicPreview extends Preview {

    public static final String TYPENAME = "music_preview";

    /**
     * Number of history tracks shown when the "count" attribute is absent.
     */
    private static final int DEFAULT_HISTORY_COUNT = 8;
    /**
     * Number of grid columns.
     */
    private static final int SPAN_COUNT = 2;

    private MusicTracksAdapter adapter;
    private Subscription musicTracksSubscription;
    private Subscription updateLiveSubscription;
    /**
     * Track currently in the header; null until customizeHeader first runs, and compared by id in
     * the live-track callback to detect a change.
     */
    private MusicTrack currentHeaderMusicTrack;
    private Subscription playerSubscription;
    private PlayButtonStream play;
    private GradientDrawable gradientBg;
    /**
     * Stream id from the "stream_id" attribute, possibly null; used for the topic subscription,
     * both manager subscriptions and the header's stream lookup.
     */
    private String streamId;

    public MusicPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected void prepareView(View view) {
        // Fallback for "gradient_placeholder_colors"; the adapter turns each inner colour pair
        // into one placeholder gradient, so this default yields four.
        ArrayList<ArrayList<String>> defaultPlaceholders = new ArrayList<>(Arrays.asList(
            new ArrayList<>(Arrays.asList("#00D3FF", "#DB00FF")),
            new ArrayList<>(Arrays.asList("#FFEB00", "#14D57E")),
            new ArrayList<>(Arrays.asList("#FF3B82", "#FF1A02")),
            new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE"))
        ));

        // get the UI colors attributes
        final ArrayList<String> defaultColors = new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE"));
        // colors.get(0) is read below for the default card text colour, so this list must not be
        // empty.
        final ArrayList<String> colors = getUIAttributeStringListValue("gradient_colors", defaultColors);
        final ArrayList<ArrayList<String>> backupColors = getUIAttributeStringMatrixValue("gradient_placeholder_colors", defaultPlaceholders);

        // The same drawable is the background of every card's info area in the adapter.
        gradientBg = MusicTracksManager.getInstance().getGradienDrawable(colors);
        streamId = getUIAttributeStringValue("stream_id", null);

        // Must run after streamId is read, because setupHeader looks the stream up by streamId.
        setupHeader(colors);

        RecyclerView recyclerView = view.findViewById(R.id.tracks_list);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        int backgroundColor = getColorUIAttribute("content_background", 0);
        // The default text colour depends on the first gradient colour: white when that colour is
        // dark, black otherwise.
        Integer textColor = getColorUIAttribute("card_text_color", getDefaultTextColor(Color.parseColor(colors.get(0))));
        adapter = new MusicTracksAdapter(this, getLayoutInflater(), backupColors, textColor, gradientBg);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(backgroundColor);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_standard));

        // The topic subscription is only made with a stream id, while clean unsubscribes
        // unconditionally.
        if (streamId != null) {
            TopicsManager.getInstance().subscribe(streamId, topics -> Log.d(TAG, "Subscribed to: " + streamId));
        }

        updateLiveSubscription = MusicTracksManager.getInstance().subscribeToLiveMusicTrack(streamId, musicTrack -> {
            Log.d(TAG, "Live music track updated");

            if (currentHeaderMusicTrack == null) {
                // load the initial header track (the one that's playing when we're opening the page)
                customizeHeader(musicTrack);
            } else if (!currentHeaderMusicTrack.getId().equals(musicTrack.getId())) {
                // on new live music track, insert the current header track to the list
                // do not update the list if the current live music track didn't change
                adapter.insertMusicTrack(currentHeaderMusicTrack);
                customizeHeader(musicTrack);
                // The triangle animates only on a real track change, not on the first load of the
                // header.
                animateHeaderTriangle();
            }
        });

        musicTracksSubscription = MusicTracksManager.getInstance().subscribeToMusicTracks(streamId, musicTracks -> {
            Log.d(TAG, "Got " + musicTracks.size() + " music tracks");
            // An empty history leaves both the header and the grid as they were.
            if (musicTracks.size() > 0) {
                // first element is on header
                customizeHeader(musicTracks.remove(0));

                // Example: 12 tracks arrive, one goes to the header, 11 remain; with count 8 the
                // grid gets the first 8, and with 5 remaining it gets all 5.
                int historyCount = getUIAttributeIntValue("count", DEFAULT_HISTORY_COUNT);
                if (musicTracks.size() < historyCount) {
                    historyCount = musicTracks.size();
                }
                // The adapter keeps this sub-list and later inserts into and removes from it in
                // insertMusicTrack.
                adapter.setMusicTracks(musicTracks.subList(0, historyCount));
            }
        });
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_music_preview;
    }

    /**
     * Resolves the stream once and shares that object with the player subscription and all three
     * click listeners, so the header, the live-now label and the play button all toggle the same
     * stream.
     */
    private void setupHeader(ArrayList<String> colors) {
        final View container = view.findViewById(R.id.header);
        final Stream stream = ChannelsManager.getInstance().getStream(streamId);
        subscribeToPlayer(stream);
        container.setOnClickListener(v -> onPlayClicked(stream));

        TextView textView = view.findViewById(R.id.live_now);
        textView.setBackgroundColor(getContext().getResources().getColor(R.color.an_accent_background));
        textView.setTextColor(Color.WHITE);
        textView.setOnClickListener(v -> onPlayClicked(stream));

        play = view.findViewById(R.id.play);
        play.setBgColor(getContext().getResources().getColor(R.color.an_accent_background));
        play.setColor(Color.WHITE);
        play.setOnClickListener(v -> onPlayClicked(stream));
    }

    /**
     * Pauses only when the last player event is STARTED for this same stream id, and plays
     * otherwise. For example, STARTED on another stream, PAUSED on this stream, or no event at all
     * each lead to triggerPlay.
     */
    private void onPlayClicked(Stream stream) {
        EntryEvent currentEvent = PlayerManager.getInstance().getLastEvent();

        if (currentEvent == null || currentEvent.getEntry() == null
            || !Objects.equals(currentEvent.getEntry().getId(), stream.getId())
                || currentEvent.getState() != EntryEvent.State.STARTED) {

            PlayerManager.getInstance().triggerPlay(stream);
        } else {
            PlayerManager.getInstance().triggerPause(stream);
        }
    }

    /**
     * Moves the triangle through a total distance of header height plus triangle height over 1500
     * ms, with an interpolator that can briefly take the value below 0 and above the total.
     */
    private void animateHeaderTriangle() {
        View header = view.findViewById(R.id.header);
        View triangle = view.findViewById(R.id.triangle);

        final float headerHeight = header.getHeight();
        final float triangleHeight = triangle.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, headerHeight + triangleHeight);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AnticipateOvershootInterpolator(1f));
        final float startY = triangle.getY();

        valueAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            float newDest;
            // Example with header 100 and triangle 20: the total is 120 and the midpoint 60. Below
            // 60 the triangle slides down from startY by the value. From 60 on, its y is -80 +
            // value, so it jumps to -20 (minus the triangle height) and ends at 40, which is
            // (header - triangle) / 2, independent of startY.
            if (value < (headerHeight + triangleHeight) / 2)
                newDest = startY + value;
            else
                newDest = (-headerHeight - (3 * triangleHeight)) / 2 + value;
            triangle.setY(newDest);
            // Runs on every animation frame so the new y takes effect.
            triangle.requestLayout();
        });
        valueAnimator.start();
    }

    /**
     * Fills the poster and texts for a track, then records it as the header track. The poster is
     * chosen in order: the track image, the stream image, the channel image, the station poster,
     * and finally the bundled song_padding drawable, which is also the error image for every load.
     */
    private void customizeHeader(MusicTrack musicTrack) {
        ImageView posterView = view.findViewById(R.id.poster);
        // The stream is looked up by the track's id, not by streamId, so it can be null; every
        // later use checks for that.
        Stream stream = ChannelsManager.getInstance().getStream(musicTrack.getId());

        if (musicTrack.getImage() != null) {
            GlideManager.getGlide(view.getContext(), musicTrack.getImage())
                .error(R.drawable.song_padding)
                .into(posterView);
        } else if (stream != null && stream.getImage() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getImage()))
                .error(R.drawable.song_padding)
                .into(posterView);
        } else if (stream != null && stream.getChannel().getImage() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getChannel().getImage()))
                .error(R.drawable.song_padding)
                .into(posterView);
        } else if (getStation().getImages() != null && getStation().getImages().getPoster() != null){
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster()))
                .error(R.drawable.song_padding)
                .into(posterView);
        } else {
            posterView.setImageResource(R.drawable.song_padding);
        }

        // first we try getting the name from the MusicTrack and if it doesn't exist we will try it from Stream, Channel and Station
        String name = musicTrack.getName();
        // Name fallback order is stream, then channel, then station; if all are empty the title
        // keeps the track's null or empty name.
        if (name == null || name.isEmpty()) {
            if (stream != null && stream.getName() != null && !stream.getName().isEmpty()) {
                name = stream.getName();
            } else if (stream != null && stream.getChannel() != null && stream.getChannel().getName() != null && !stream.getChannel().getName().isEmpty() ) {
                name = stream.getChannel().getName();
            } else if (getStation() != null && getStation().getName() != null && !getStation().getName().isEmpty()) {
                name = getStation().getName();
            }
        }

        // The title view is searched inside content_view only.
        TextView titleView = view.findViewById(R.id.content_view).findViewById(R.id.title);
        titleView.setText(name);

        TextView descView = view.findViewById(R.id.description);
        descView.setText(musicTrack.getArtist());
        // Set last, so the live callback compares later tracks with the one now shown.
        currentHeaderMusicTrack = musicTrack;
    }

    private int getDefaultTextColor(int color) {
        // if it's dark, use white
        return ColorUtil.isColorDark(color) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Each subscription is nulled after unsubscribing, so calling clean again skips it.
     */
    @Override
    public void clean() {
        super.clean();

        if (musicTracksSubscription != null) {
            musicTracksSubscription.unsubscribe();
            musicTracksSubscription = null;
        }

        if (updateLiveSubscription != null) {
            updateLiveSubscription.unsubscribe();
            updateLiveSubscription = null;
        }

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }

        TopicsManager.getInstance().unsubscribe(streamId, null);
    }

    /**
     * Does nothing; taps on the header go through the listener set in setupHeader.
     */
    @Override
    protected void onHeaderClicked() {

    }

    @Override
    protected int getContentViewId() {
        return R.id.content_view;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Forwards only events whose entry has an id equal to the header stream's id; events with a
     * missing entry or id are dropped.
     */
    private void subscribeToPlayer(Stream stream) {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                    if (matchingEventForEntry(entryEvent, stream)) {
                        setPlayStateForEntry(entryEvent.getState());
                    }
                }
            }
        });
    }

    private boolean matchingEventForEntry(EntryEvent entryEvent, Stream stream) {
        // A null stream never matches, so the button state stays unchanged when the stream lookup
        // failed.
        return entryEvent != null && entryEvent.getEntry() != null && stream != null && entryEvent.getEntry().getId().equals(stream.getId());
    }

    /**
     * Posting to the play button's queue moves the view update onto the UI thread. PREPARING shows
     * LOADING, STARTED shows PLAYING, and any other state shows PAUSED.
     */
    private void setPlayStateForEntry(EntryEvent.State state) {
        // make sure the post is executed on UI thread
        play.post(() -> {
            Log.d(TAG, "setPlayStateForEntry - state: " + state);

            switch (state) {
                case PREPARING:
                    play.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    play.setState(PlayButtonStream.State.PLAYING);
                    break;
                default: // PAUSED etc.
                    play.setState(PlayButtonStream.State.PAUSED);
                    break;
            }
        });
    }
}
