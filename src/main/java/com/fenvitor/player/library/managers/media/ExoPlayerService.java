/*
 * Runs the library's playback service: on creation it opens an active media session. It then sets
 * up audio focus, the PlayerManager action and event subscriptions and the notification manager,
 * at once if the app is already initialized and otherwise after the Initializer reports success.
 * Each action is dispatched in handleAction, which creates, resumes, switches, pauses, seeks,
 * records or stops the one EntryPlayer held in player. Audio focus is requested before non-YouTube
 * playback and abandoned on pause or stop, and the focus listener pauses and later resumes on
 * transient loss. An ERROR event for the current entry clears player, so the next PLAY rebuilds
 * it.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Main service of the library, holds the media session and the current player
 * and reacts to the player actions and audio focus changes.
 */
public class ExoPlayerService extends Service{
    private static final String TAG = "ExoPlayerService";

    private enum State{
        PLAY, PREPARE, WAIT, PAUSE, ERRROR
    }

    /**
     * The one current player; null before the first PLAY, when getPlayer could not build one, or
     * after an ERROR event for its entry. handleAction and handleEvent are synchronized on the
     * service, so they never change it at the same time.
     */
    private EntryPlayer player = null;

    /**
     * Set only when a transient focus loss paused a started player, so that regaining focus
     * resumes it; a permanent loss never sets it.
     */
    private boolean autoResume = false;

    private MediaSessionCompat session = null;
    /**
     * Assigned in initExoPlayer before the action subscription is made, so handleAction and play
     * can use it.
     */
    private AudioManager audioManager;
    public MediaSessionCompat getSession() {
        return session;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a binder through which in-process clients reach this service
        // instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            Log.d(TAG, "handleIntent");
            // Passes the media button key event in the intent on to the session's callbacks.
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Start a new MediaSession
        session = new MediaSessionCompat(this, "MusicService");
        // Lets the session receive hardware media buttons and transport controls.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setActive(true);

        // If initialization is still pending, the Initializer is created when absent and the
        // player setup waits for its callback; a failed initialization stops the service.
        if (isAppInitialized()){
            initExoPlayer();
        } else {
            if (Initializer.getInstance() == null){
                Initializer.initialize(getApplication());
            }
            Initializer.getInstance().subscribe((success)->{
                if (success){
                    Log.d(TAG, "initialized of app was successful");
                    initExoPlayer();
                } else {
                    Log.d(TAG, "initialized of app failed");
                    stopSelf();
                }
            });
        }
    }

    /**
     * Every instance is checked for null before it is used, and the && chain stops at the first
     * failure.
     */
    private boolean isAppInitialized(){
        return Initializer.getInstance() != null
                && Initializer.getInstance().isInitialized()
                && ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().getApplication() != null;
    }

    /**
     * audioManager is set before the subscriptions because actions delivered through them request
     * and abandon focus.
     */
    private void initExoPlayer(){
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        PlayerManager.getInstance().subscribeToEntryAction((action) -> {
            handleAction(action);
        });
        PlayerManager.getInstance().subscribeToEntryEvents((event) -> {
            handleEvent(event);
        });
        MediaPlayerNotificationManager.init(this);
    }

    /**
     * Only an ERROR for the entry whose id equals the current player's entry id clears player; a
     * null id or another id leaves it. After clearing, a PLAY for the same stream goes through
     * start instead of resuming the failed player.
     */
    private synchronized void handleEvent(EntryEvent event){
        if (player != null && event.getState() == EntryEvent.State.ERROR) {
            if (event.getEntry().getId() != null && event.getEntry().getId().equals(player.getEntry().getId())) {
                // reset so we can select the same url
                player = null;
            }
        }
    }

    /**
     * player is cleared and PREPARING published before getPlayer, which requests audio focus and
     * builds the player. The result is handed to PlayerManager even when null, in which case a
     * NONE event follows. The album art is loaded either way.
     */
    private void start(Stream stream) {
        player = null;
        PlayerManager.getInstance().updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
        player = getPlayer(stream);
        PlayerManager.getInstance().setEntryPlayer(player);
        if (player == null){
            PlayerManager.getInstance().updateEntry(new EntryEvent(null, EntryEvent.State.NONE, 0));
        }

        // Load the stream image into the session metadata
        String image = ChannelsManager.getInstance().getImageForStream(stream);
        if (!TextUtils.isEmpty(image)) {
            // The Glide load is posted to the main looper; when the bitmap arrives the session
            // metadata is replaced with one holding only that album art.
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "Set session metadata....");
                try {
                    GlideManager.getGlideAsBitmap(this, image).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            try {
                                session.setMetadata(new MediaMetadataCompat.Builder().putBitmap
                                        (MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap).build());
                            } catch (Throwable e){
                                Log.e(TAG, "Could not handle session metadata for image:" + image, e);
                            }
                        }
                    });
                } catch (Throwable e){
                    Log.e(TAG, "Could not get glide bitmap metadata for image:" + image, e);
                }
            });
        }
    }

    private synchronized void handleAction(EntryAction action){
        Log.d(TAG, "handleAction " + action.getAction());
        // PLAY has three cases: no player builds one, the same entry id resumes, and any other
        // entry stops the old player and starts the new one.
        if (action.getAction() == EntryAction.Action.PLAY){
            if (player == null){
                Log.d(TAG, "createPlayer");
                start(action.getEntry());
            } else if (action.getEntry() != null && player.getEntry().getId().equals(action.getEntry().getId())) {
                // resume playback
                Log.d(TAG, "resume");
                play();
            } else {
                // switch to a different stream
                Log.d(TAG, "stop and create");
                // The old player is stopped and its focus released before start requests focus
                // again for the new stream.
                player.stop();
                if (!(player instanceof YoutubePlayer)){
                    audioManager.abandonAudioFocus(afChangeListener);
                }
                start(action.getEntry());
            }
        } else if (action.getAction() == EntryAction.Action.PAUSE){
            if (player == null){
                return;
            }
            // only pause if the stream still matches
            if ((action.getEntry() == null || PlayerManager.getInstance().streamWithSameIdIgnoreAdfull(action.getEntry().getId(), player.getEntry().getId()))){
                Log.d(TAG, "pause");
                player.pause();
                if (!(player instanceof YoutubePlayer)){
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        }  else if (action.getAction() == EntryAction.Action.SEEK){
            if (player != null){
                Log.d(TAG, "seek");
                long lastProgress = player.getProgress();
                // The action value is in seconds and analytics takes milliseconds: a value of 90
                // seeks to 90 and is tracked as 90000.
                long newPositon = action.getValue()*1000;
                player.seekToPosition(action.getValue());
                // Seeks are tracked in analytics only while PlayerManager reports playback.
                if (PlayerManager.getInstance().isPlaying()){
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), lastProgress,newPositon);
                }
            }
        } else if(action.getAction() == EntryAction.Action.FORWARD){
            EntryPlayer player = this.player;
            if (player != null){
                long lastPosition = player.getProgress();
                // Progress is in milliseconds, the new position in seconds
                long newPosition = lastPosition/1000  + action.getValue();
                Log.d(TAG,"start forward");
                Log.d(TAG,"Last position:"+lastPosition);
                Log.d(TAG,"Value received:"+ action.getValue());
                this.player.seekToPosition((int) newPosition);
                if (PlayerManager.getInstance().isPlaying()){
                    AnalyticsManager.getInstance().trackSeekEvent(this.player.getEntry(), lastPosition,newPosition*1000);
                }
            }
        } else if(action.getAction() == EntryAction.Action.BACKWARD){
            if (player != null){
                Log.d(TAG,"start backward");
                long lastPosition = player.getProgress();
                // Progress is in milliseconds, the new position in seconds
                long newPosition = lastPosition/1000 - action.getValue();
                Log.d(TAG,"Last position:"+lastPosition);
                Log.d(TAG,"Value received:"+ action.getValue());
                player.seekToPosition((int) newPosition);
                if (PlayerManager.getInstance().isPlaying()){
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), lastPosition,newPosition*1000);
                }
            }
        } else if(action.getAction() == EntryAction.Action.START_RECORDING){
            if (player != null){
                Log.d(TAG,"start recording");
                player.startRecording();
            }
        } else if(action.getAction() == EntryAction.Action.STOP_RECORDING){
            if (player != null){
                Log.d(TAG,"stop recording");
                player.stopRecording();
            }
        } else if(action.getAction() == EntryAction.Action.STOP) {
            if (player != null) {
                Log.d(TAG, "stop playing");
                // STOP calls stopStream while STOP_STREAM_STATION calls stop. Neither clears
                // player, so a later PLAY with the same id takes the resume branch.
                player.stopStream();
                if (!(player instanceof YoutubePlayer)){
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        } else if(action.getAction() == EntryAction.Action.STOP_STREAM_STATION){
            if (player != null){
                Log.d(TAG,"stop playing");
                player.stop();
                if (!(player instanceof YoutubePlayer)){
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        }
    }

    private void play(){
        // 1 is the value of AUDIOFOCUS_REQUEST_GRANTED, so a YouTube player skips the request and
        // plays at once.
        int result = 1;
        if (!(player instanceof YoutubePlayer)){
            // youtube implementation does not use Audio focus
            result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus");
            player.play();
        } else {
            // When focus is denied the player is not started and only the result is logged.
            Log.d(TAG, "play: result=" + result);
        }
    }

    /**
     * Returns the player corresponding to the stream
     */
    private EntryPlayer getPlayer(Stream stream){
        // Returns null when the stream or its URL is null, or when audio focus is denied. MP4 and
        // MPG get a VideoPlayer, YOUTUBE and DAILYMOTION their own players, and OPUS, VORBIS and
        // every other type an AudioPlayer.
        if (stream != null && stream.getUrl() != null){
            // request audio focus
            int result = 1;
            if (stream.getType() != Stream.TypeEnum.YOUTUBE){
                // youtube implementation does not use Audio focus
                result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.MPG){
                    return new VideoPlayer(getApplicationContext(), stream);
                } else if (stream.getType() == Stream.TypeEnum.OPUS || stream.getType() == Stream.TypeEnum.VORBIS) {
                    return new AudioPlayer(getApplicationContext(), stream);
                } else if(stream.getType() == Stream.TypeEnum.YOUTUBE) {
                    return new YoutubePlayer(getApplicationContext(), stream);
                } else if(stream.getType() == Stream.TypeEnum.DAILYMOTION) {
                    return new DailyMotionPlayer(getApplicationContext(), stream);
                } else {
                    return new AudioPlayer(getApplicationContext(), stream);
                }
            } else {
                Log.d(TAG, "getPlayer: result=" + result);
            }
        } else {
            Log.e(TAG, "Cannot get player, entry or url are null");
        }
        return null;
    }

    /**
     * Reacts only while a non-YouTube player exists.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener =  new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange " + focusChange);

            if (player != null && !(player instanceof YoutubePlayer)) {
                // only tackle non-youtube content
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // A transient loss pauses only a player whose last published state is STARTED,
                    // and marks it for resumption on the next gain.
                    if (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                        Log.d(TAG, "pause because of audio focus loss transient");
                        autoResume = true;
                        player.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (autoResume) {
                        autoResume = false;
                        player.play();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED) {
                        Log.d(TAG, "pause because of audio focus loss");
                        player.pause();
                    }
                    // A permanent loss also gives the focus up; autoResume is left unchanged here.
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ExoPlayerService " + this.toString());
        super.onDestroy();
        // Ends the whole app process once the service is destroyed, not just this service.
        Process.killProcess(Process.myPid());
    }

    /**
     * class used to pass the service object in order to connect with it
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service instance, so a bound client can reach it, for example
         * through getSession.
         */
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

}
