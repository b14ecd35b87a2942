/*
 * Exposes the player's channels and streams to media browser clients and mirrors playback into a
 * media session. onCreate builds the session, its launch intent and an initial playback state.
 * onGetRoot returns the last station id or an empty-root marker. onLoadChildren waits for the
 * Initializer before loadMediaItems answers with channels at the root level or with a channel's
 * streams below it. Loading items also subscribes once to player entry and track-data events,
 * which drive updatePlaybackState, updateMetadata and async artwork fetches that all rewrite the
 * shared currentMetaData. Transport commands arrive in MediaSessionCallback and go to
 * PlayerManager, with skip, search and default play picking a stream from the last station's
 * channel list.
 */
package com.fenvitor.player.library.auto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import info.debatty.java.stringsimilarity.Damerau;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ANMediaBrowserService extends MediaBrowserServiceCompat {

    private static final String TAG = ANMediaBrowserService.class.getSimpleName();
    /**
     * Ensures only the first onLoadChildren seen before initialization calls
     * Initializer.initialize; later early calls just subscribe to its completion.
     */
    boolean initCalled = false;

    /**
     * Root id used when no station id is stored; loadMediaItems maps it to the last or default
     * station.
     */
    public static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__";

    /**
     * Metadata last pushed to the session; the track-data and artwork callbacks copy it and add
     * keys, so their output builds on whatever this holds at callback time.
     */
    private MediaMetadataCompat currentMetaData;
    private MediaSessionCompat mediaSession;
    private Bundle sessionExtras;
    private PlaybackStateCompat.Builder mStateBuilder;
    /**
     * Stream whose metadata was last built; updateMetadata skips rebuilding while the incoming
     * stream has the same id.
     */
    private Stream lastLoadedStream = null;

    /**
     * Latest track data; cleared when an entry enters PREPARING so the old track's title is not
     * applied to the next stream.
     */
    private TrackDataEvent trackDataEvent;

    /**
     * Kept so onDestroy can unsubscribe; registerForPlayerEvents checks this one to decide whether
     * to subscribe both streams again.
     */
    private Subscription entryEventSubscription;
    private Subscription trackDataSubscription;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
        /* Create a MediaSessionCompat */
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG);

        /* Set the session's token so that client activities can communicate with it. */
        setSessionToken(mediaSession.getSessionToken());
        // All transport commands from controllers are routed to the inner callback, which forwards
        // them to PlayerManager.
        mediaSession.setCallback(new MediaSessionCallback());

        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        final Context applicationContext = getApplicationContext();
        // Tapping the session in a controller UI opens this activity through the pending intent
        // below.
        final Intent intent = new Intent(applicationContext, SingleScreenActivity.class);

        // Use  Flag Immutable with FLAG_UPDATE_CURRENT for android version 23 +
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getActivity(applicationContext, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(applicationContext, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mediaSession.setSessionActivity(pi);

        // support slots on Android Auto / Google Automotive
        sessionExtras = new Bundle();
        CarHelper.setSlotReservationFlags(sessionExtras, true, true, true);
        mediaSession.setExtras(sessionExtras);

        // Initial action set only; updatePlaybackState replaces it with getAvailableActions, which
        // adds PLAY or PAUSE depending on whether the player is playing.
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH);

        mediaSession.setPlaybackState(mStateBuilder.build());
    }

    @Override
    public void onDestroy() {
        // Both player subscriptions are released before the service goes away so their callbacks
        // stop writing to this session; nulling matches the null check in registerForPlayerEvents.
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String s, int i, Bundle bundle) {
        Log.d(TAG, "onGetRoot");

        if (ApplicationManager.getInstance() != null) {
            // The last station id becomes the root id, which loadMediaItems then treats as the
            // channels level; with none stored yet, the empty root.
            String lastStationId = ApplicationManager.getLastStationId();
            // With a stored id the root is that id; with an empty one it is __EMPTY_ROOT__, and
            // both are routed to the channels level by loadMediaItems.
            return new BrowserRoot(StringUtil.isStringEmpty(lastStationId) ? MEDIA_ID_EMPTY_ROOT : lastStationId, null);
        }

        /*
         * Without the application manager, return the empty root.
         * The detailed documentation says:
         * "(Optional) The service can allow the media browser to browse the media hierarchy without
         * user authentication. To take advantage of this, return a root ID from this method even
         * if the user is not signed in. The user must be authenticated before
         * getSessionExtras() and getSession() return any additional service-specific information,
         * however."
         */
        return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaItem>> result) {
        Log.d(TAG, "onLoadChildren initCalled=" + initCalled + " threadId = " + Thread.currentThread().getId());
        // Detaching lets the result be sent later from the initialization callback instead of
        // before this method returns.
        if (Initializer.getInstance() == null || !Initializer.getInstance().isInitialized()) {
            result.detach();

            // initCalled is set before initialize runs, so a second early request only adds
            // another subscriber.
            if (!initCalled) {
                initCalled = true;
                Initializer.initialize(getApplication());
            }

            /*
             * We want to subscribe to the initialization only if it's not ready
             */
            Initializer.getInstance().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG, "initialization callback " + aBoolean);
                    // Runs for whatever Boolean is delivered, so items are loaded even when the
                    // callback reports false.
                    loadMediaItems(parentId, result);
                }
            });

        } else {
            // Detached even when ready, because loadMediaItems may answer asynchronously when
            // channels still have to be fetched.
            result.detach();
            loadMediaItems(parentId, result);
        }

    }

    private void registerForPlayerEvents() {

        // Both subscriptions are created together, keyed only on the entry subscription, so
        // repeated browse requests do not stack duplicate listeners.
        if (entryEventSubscription == null || entryEventSubscription.isUnsubscribed()) {
            entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
                @Override
                public void call(EntryEvent entryEvent) {
                    if (entryEvent.getState() == EntryEvent.State.PREPARING) {
                        /**
                         * New track,clean up track data
                         */
                        trackDataEvent = null;
                    }
                    // Every entry event, including PREPARING after the reset above, refreshes the
                    // session's playback state and metadata.
                    updatePlaybackState(entryEvent);
                }
            });

            trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(new Action1<TrackDataEvent>() {
                @Override
                public void call(TrackDataEvent trackDataEvent) {
                    // Stored so updateMetadata can reapply this title when the matching stream
                    // becomes current.
                    ANMediaBrowserService.this.trackDataEvent = trackDataEvent;
                    // Only the title key is replaced; the other keys of the current metadata are
                    // kept.
                    currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, ANMediaBrowserService.this.trackDataEvent.getTrackData().getTitle()).build();
                    mediaSession.setMetadata(currentMetaData);

                    // Artwork for the track is looked up separately and arrives asynchronously.
                    loadLogoFromTrackData(trackDataEvent);
                }
            });
        }

    }

    /**
     * Looks up artwork by the track data's string form; when an image URL comes back it is fetched
     * through displayArtwork, while missing info or an error is only logged and the existing art
     * stays.
     */
    private void loadLogoFromTrackData(TrackDataEvent trackData) {
        final String streamId = trackData.getStream().getId();
        final String metadata = trackData.getTrackData().toString();
        ArtWorkManager.getInstance().getArtWorkInfo(metadata).subscribe(new Action1<ArtWorkInfo>() {
            @Override
            public void call(ArtWorkInfo artWorkInfo) {
                if (artWorkInfo == null || StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                    Log.w(TAG, "No artworkInfo found for stream:" + streamId + " with currentMetaData:" + metadata);
                } else {
                    displayArtwork(artWorkInfo.getImageUrl());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId + " with corresponding  currentMetaData: " + metadata, throwable);
            }
        });
    }


    private void loadMediaItems(final String parentId, final Result<List<MediaItem>> result) {
        // Registering here means that browsing alone starts the session metadata updates.
        registerForPlayerEvents();

        Log.d(TAG, "loadMediaItems parentId=" + parentId);
        String id = parentId;
        // Compared case-insensitively against the empty-root marker.
        boolean rootRequested = id.equalsIgnoreCase(MEDIA_ID_EMPTY_ROOT);
        if (rootRequested) {
            // Example: parent __EMPTY_ROOT__ with no stored station resolves to the application's
            // default station id.
            id = ApplicationManager.getLastStationId();
            if (StringUtil.isStringEmpty(id)) {
                id = ApplicationManager.getInstance().getApplication().getDefaultStationId();
            }
        }
        Log.d(TAG, "loadMediaItems for id=" + id);

        // The empty root or an id equal to the last station means the root level, answered with
        // channels; any other id is treated as a channel id and answered with its streams.
        if (rootRequested || id.equals(ApplicationManager.getLastStationId())) {
            // Cached channels are published directly; otherwise only the first emission of the
            // channels observable is taken, so the result is sent once.
            if (ChannelsManager.getInstance().getChannels(id) == null || ChannelsManager.getInstance().getChannels(id).size() == 0) {
                /**
                 * Load the channels from sld
                 */
                ChannelsManager.getInstance().getObservable(id).limit(1).subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        Log.d(TAG, "got channels " + channels.size());
                        publishChannels(channels, result);
                    }
                }, e -> Log.e(TAG, "Could not handle retrieve of channels..."));
            } else {
                // getChannels is called again here; it was checked non-empty just above.
                publishChannels(ChannelsManager.getInstance().getChannels(id), result);
            }
        } else {
            /**
             * We are at the channels level
             */
            List<MediaItem> streamItems = new ArrayList<>();
            // Here id is taken as a channel id, as carried by a browsable channel item from
            // publishChannels.
            Channel channel = ChannelsManager.getInstance().getChannel(id);
            for (Stream mStream : channel.getStreams()) {
                //skip control and HTML streams
                if (mStream.getType() == Stream.TypeEnum.CTL || mStream.getType() == Stream.TypeEnum.HTML) {
                    continue;
                }
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setTitle(mStream.getName())
                        .setDescription(mStream.getDescription())
                        .setMediaId(mStream.getId())
                        .setMediaUri(Uri.parse(mStream.getUrl()));

                // A failing image parse is printed, and the item is still added without an icon.
                if (mStream.getImage() != null) {
                    try {
                        builder.setIconUri(Uri.parse(mStream.getImage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MediaDescriptionCompat build = builder.build();
                // Each stream item is playable, since its media id is a stream id that
                // handlePlayRequest resolves through getStream.
                MediaItem mediaItem = new MediaItem(build, MediaItem.FLAG_PLAYABLE);
                streamItems.add(mediaItem);
            }
            // Sent synchronously; the list is empty when every stream is a control or HTML stream.
            result.sendResult(streamItems);
        }
    }

    /**
     * Turns channels into browser items; no result is sent when the list is empty, and only a log
     * line records it.
     */
    private void publishChannels(List<Channel> channels, final Result<List<MediaItem>> result) {
        Log.d(TAG, "publishChannels " + channels.size());
        if (channels != null && channels.size() != 0) {
            List<MediaItem> channelsItem = new ArrayList<>();
            // Only channels kept by filterAudioChannels are listed.
            for (Channel channel : ProgramsUtils.filterAudioChannels(channels)) {
                Stream onlyStream = null;
                // Example: a channel with one stream becomes a playable item with that stream's
                // id, name and URL; a channel with three streams becomes a browsable item with the
                // channel id, whose children loadMediaItems lists.
                if (channel.getStreams().size() == 1) {
                    onlyStream = channel.getStreams().get(0);
                }

                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setTitle(onlyStream != null ? onlyStream.getName() : channel.getName())
                        .setDescription(onlyStream != null ? onlyStream.getDescription() : channel.getDescription())
                        .setMediaId(onlyStream != null ? onlyStream.getId() : channel.getId());

                // Only a single-stream item gets a media URI, since only it is playable.
                if (onlyStream != null) builder.setMediaUri(Uri.parse(onlyStream.getUrl()));

                String iconUri = onlyStream != null ? onlyStream.getImage() : channel.getImage();
                if (iconUri != null) {
                    try {
                        builder.setIconUri(Uri.parse(iconUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                MediaDescriptionCompat build = builder.build();
                // The flag follows the same single-stream rule, so a browsable channel is opened
                // rather than played.
                MediaItem mediaItem = new MediaItem(build, onlyStream != null ? MediaItem.FLAG_PLAYABLE : MediaItem.FLAG_BROWSABLE);
                channelsItem.add(mediaItem);
            }

            result.sendResult(channelsItem);
        } else {
            Log.d(TAG, "initialization failed on loading channels");
        }
    }


    /**
     * Picks a stream in order: the stream for mediaId, then the player's last entry, then the
     * first stream of the first channel of the last station; with no channels loaded it logs and
     * plays nothing.
     */
    public void handlePlayRequest(String mediaId) {
        Log.d(TAG, "handlePlayRequest");
        Stream streamToPlay = null;
        if (mediaId != null) {
            streamToPlay = ChannelsManager.getInstance().getStream(mediaId);
        }

        if (streamToPlay == null) {
            if (PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null) {
                streamToPlay = PlayerManager.getInstance().getLastEvent().getEntry();
            } else {
                List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                if (channels == null || channels.isEmpty()) {
                    Log.w(TAG, "handlePlayRequest: no channels loaded");
                    return;
                }
                // The first stream of the first channel is the default when nothing else is known.
                streamToPlay = channels.get(0).getStreams().get(0);
            }
        }

        PlayerManager.getInstance().play(streamToPlay);
    }

    public void handlePauseRequest() {
        Log.d(TAG, "pause");
        // Only forwards to the player; the session state changes when the resulting entry event
        // arrives.
        PlayerManager.getInstance().pause();
    }

    /*
    * Called to update the PlaybackState of the MediaSession.
    *
    * */
    public void updatePlaybackState(EntryEvent entryEvent) {
        // The player's last progress is scaled by 1000 to the milliseconds PlaybackStateCompat
        // expects, so 12 becomes 12000.
        Log.d(TAG, "updatePlaybackState, playback state " + entryEvent);

        //get the progress
        long position = PlayerManager.getInstance().getLastProgress() * 1000;

        //reset all available actions
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());


        // States not listed in the switch leave STATE_NONE.
        int state = PlaybackStateCompat.STATE_NONE;
        switch (entryEvent.getState()) {
            case STARTED:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case STOPPED:
            case END:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            case ERROR:
                state = PlaybackStateCompat.STATE_ERROR;
                break;
            // PREPARING is reported as buffering, so controllers show loading rather than stopped.
            case PREPARING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
        }

        if (state == PlaybackStateCompat.STATE_ERROR) {
            stateBuilder.setErrorMessage("Failed to play stream");
        }
        // Speed 1.0 with the elapsedRealtime timestamp lets clients extrapolate the position while
        // playing.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());


        Stream currentStream = entryEvent.getEntry();
        if (currentStream != null) {

            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setTitle(currentStream.getName())
                    .setDescription(currentStream.getDescription())
                    .setMediaId(currentStream.getId())
                    .setMediaUri(Uri.parse(currentStream.getUrl()));

            if (currentStream.getImage() != null) {
                try {
                    builder.setIconUri(Uri.parse(currentStream.getImage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The queue id is always 1, so the active item id reported below is always 1 too.
            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(builder.build(), 1);

            //set the active stream id
            stateBuilder.setActiveQueueItemId(queueItem.getQueueId());
            // Metadata is rebuilt only when this stream's id differs from the last loaded one.
            updateMetadata(currentStream);
        }

        // The state is built fresh on each event, so actions and error text never carry over from
        // an earlier event.
        mediaSession.setPlaybackState(stateBuilder.build());

    }


    /**
     * A null stream resets lastLoadedStream, so the next non-null stream always rebuilds the
     * metadata.
     */
    public void updateMetadata(Stream currentLoadedStream) {
        Log.d(TAG, "updateMetadata streamId=" + (currentLoadedStream != null ? currentLoadedStream.getId() : null));
        if (currentLoadedStream == null) {
            lastLoadedStream = null;
            return;
        }

        // Example: two events for the same stream id return here, so the second one keeps the
        // title and art already set.
        if (lastLoadedStream != null && lastLoadedStream.getId().equals(currentLoadedStream.getId())) {
            return; // same stream, no update
        }
        lastLoadedStream = currentLoadedStream;
        // The old stream's metadata is cleared before the new one is built and set.
        mediaSession.setMetadata(null);

        // try sync build of metadata
        currentMetaData = buildMetaFromStream(currentLoadedStream);

        // update metadata with any track data which belongs to that stream
        if (trackDataEvent != null && trackDataEvent.getStream().getId().equals(currentLoadedStream.getId())) {
            // Track data is applied only when it belongs to the new stream's id; data from another
            // stream is ignored.
            currentMetaData = new MediaMetadataCompat.Builder(currentMetaData)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackDataEvent.getTrackData().getTitle()).build();
            loadLogoFromTrackData(trackDataEvent);
        }

        // if we dont have artworks, we are going async
        mediaSession.setMetadata(currentMetaData);
        // make sure we don't make unneeded operations and we have something to load
        if (currentMetaData.getDescription().getIconBitmap() == null && currentMetaData.getDescription().getIconUri() != null) {
            // The icon is fetched only when the description has a URI but no bitmap, which avoids
            // a fetch that has nothing to load.
            displayArtwork(currentMetaData.getDescription().getIconUri().toString());
        }
    }

    /**
     * An empty URL clears the art keys right away; otherwise the cache fetch copies
     * currentMetaData as it is when the callback runs and adds the bitmaps and URL.
     */
    private void displayArtwork(String url) {

        Log.d(TAG, "displayArtwork");
        if (StringUtil.isStringEmpty(url)) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(currentMetaData)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null).build();
            mediaSession.setMetadata(metadata);
        } else {
            AlbumArtCache.getInstance().fetch(url, new AlbumArtCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(currentMetaData)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl).build();
                    mediaSession.setMetadata(metadata);
                }
            });
        }
    }

    /**
     * Artist is the channel name; duration is multiplied by 1000L in long arithmetic, so 180 gives
     * 180000 without int overflow.
     */
    private MediaMetadataCompat buildMetaFromStream(Stream stream) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stream.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stream.getChannel().getName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stream.getName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, stream.getDuration() * 1000L).putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, stream.getImage()).build();
    }

    /**
     * PLAY_PAUSE is always offered, with PAUSE added while the player is playing and PLAY
     * otherwise.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_SEEK_TO |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (PlayerManager.getInstance().isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d(TAG, "play");
            // A null id makes handlePlayRequest fall back to the last entry or the first stream.
            handlePlayRequest(null);
        }

        /**
         * Only logs; the single queue id set in updatePlaybackState is not acted on.
         */
        @Override
        public void onSkipToQueueItem(long id) {
            Log.d(TAG, "OnSkipToQueueItem:" + id);
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo:" + position);
            // The position in milliseconds is cast to int and then divided, so 90500 seeks to 90.
            PlayerManager.getInstance().seek(((int) position / 1000));
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);
            handlePlayRequest(mediaId);
        }

        /**
         * Custom actions are accepted and ignored.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {

        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=");
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=");
            // Stop goes straight to the player, without the fallback logic used for play.
            PlayerManager.getInstance().stop();
        }

        /**
         * Moves to the next stream in the current channel, then to the first stream of the next
         * channel in the last station's list, and wraps to the first channel after the last.
         */
        @Override
        public void onSkipToNext() {
            Log.d(TAG, "skipToNext");
            EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();
            if (entryEvent == null || entryEvent.getEntry() == null) {
                handlePlayRequest(null);
            } else {

                List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                Stream currentStream = entryEvent.getEntry();

                Stream nextStream;
                int indexOfStream = Util.getIndexOfStream(currentStream.getChannel().getStreams(), currentStream);
                // Example: at index 2 of a three-stream channel, the next stream is the first one
                // of the following channel.
                if (indexOfStream < currentStream.getChannel().getStreams().size() - 1) {
                    nextStream = currentStream.getChannel().getStreams().get(indexOfStream + 1);
                } else {
                    int indexOfChannel = Util.getIndexOfChannel(channels, currentStream.getChannel());
                    if (indexOfChannel < channels.size() - 1) {
                        nextStream = channels.get(indexOfChannel + 1).getStreams().get(0);
                    } else {
                        //this is the last channel, switch to first one
                        nextStream = channels.get(0).getStreams().get(0);
                    }
                }
                PlayerManager.getInstance().play(nextStream);

                // Analytics records NEXT against the station owning the channel of the stream just
                // started.
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(nextStream.getChannel().getId()),
                        AnalyticsManager.PlayerAction.NEXT);
            }
        }

        /**
         * Mirrors skip-next backwards: previous stream in the channel, then the last stream of the
         * previous channel, wrapping to the last stream of the last channel.
         */
        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious");
            EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();
            if (entryEvent == null || entryEvent.getEntry() == null) {
                handlePlayRequest(null);
            } else {

                Stream currentStream = entryEvent.getEntry();
                Stream nextStream;

                int indexOfStream = Util.getIndexOfStream(currentStream.getChannel().getStreams(), currentStream);
                if (indexOfStream > 0) {
                    nextStream = currentStream.getChannel().getStreams().get(indexOfStream - 1);
                } else {
                    List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
                    int indexOfChannel = Util.getIndexOfChannel(channels, currentStream.getChannel());
                    if (indexOfChannel > 0) {
                        Channel previousChannel = channels.get(indexOfChannel - 1);
                        nextStream = previousChannel.getStreams().get(previousChannel.getStreams().size() - 1);
                    } else {
                        //we are at the first stream of first channel, switch to last stream of last channel
                        Channel lastChannel = channels.get(channels.size() - 1);
                        nextStream = lastChannel.getStreams().get(lastChannel.getStreams().size() - 1);
                    }
                }
                PlayerManager.getInstance().play(nextStream);

                // Analytics records PREVIOUS against the station of the stream just started.
                AnalyticsManager.getInstance().trackPlayerAction(StationManager.getInstance().getStationForChannel(nextStream.getChannel().getId()),
                        AnalyticsManager.PlayerAction.PREVIOUS);
            }
        }

        /**
         * Scores the query against lowercased channel and stream names by Damerau distance; a
         * strictly smaller distance replaces the match, so ties keep the earlier candidate, and a
         * channel match plays that channel's first stream.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.d(TAG, "playFromSearch  query=" + query);
            Damerau damerau = new Damerau();

            // Starting at 100 means only distances below 100 can produce a match.
            double bestMatch = 100;
            Stream match = null;
            for (Channel channel : ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId())) {
                double d = damerau.distance(query, channel.getName().toLowerCase());
                if (d < bestMatch) {
                    match = channel.getStreams().get(0);
                    bestMatch = d;
                }

                for (Stream stream : channel.getStreams()) {
                    d = damerau.distance(query, stream.getName().toLowerCase());
                    if (d < bestMatch) {
                        match = stream;
                        bestMatch = d;
                    }
                }
            }

            Log.d(TAG, "playFromSearch bestMatch = " + bestMatch);

            // When no candidate scored below the starting value, nothing is played.
            if (match != null) {
                PlayerManager.getInstance().play(match);
            }
        }
    }

}
