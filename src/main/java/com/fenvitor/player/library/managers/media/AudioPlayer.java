/*
 * Plays one stream with ExoPlayer and can record a live AAC or MP3 stream to an MP3 file while it
 * plays. Setting playWhenReady on an unprepared player makes ExoPlayer report STATE_IDLE with
 * playWhenReady true, and onPlayerStateChanged answers that with preparePlayer. preparePlayer
 * picks a file, token-authenticated or plain OkHttp data source, and finishPrepare hands the media
 * source to the player. The stopped, ended and error flags silence listener updates until play()
 * clears them by restarting, rebuilding the player or, after stop, refusing. The decoder subclass
 * copies decoded PCM into the MP3 encoder whenever recordingOutputStream is open.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.icyokhttp.OkHttpDataSourceFactory;
import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioPlayer extends EntryPlayer implements ExoPlayer.EventListener, PlayerCallback {

    /**
     * Replaced by initPlayer and set to null by cleanPlayer, so methods called after stop() find
     * it null.
     */
    private ExoPlayer player;

    private Handler handler;

    /**
     * stopped is final once set, because play() returns early. ended and error are cleared only by
     * play().
     */
    private boolean stopped = false;
    private boolean ended = false;
    private boolean error = false;

    /**
     * Pending stream-token request. It is cancelled before a new request and in cleanPlayer, so a
     * late token never reaches finishPrepare for a released player.
     */
    private Subscription authSubscription;

    /**
     * Built once from the first decoded format and kept for the life of this player.
     */
    private AndroidLame androidLame;
    private boolean monoInput;

    private BufferedOutputStream recordingOutputStream = null;
    /**
     * Wall-clock start of the current recording, or 0 when none. getProgress uses it to report
     * elapsed recording seconds.
     */
    private long recordintStart = 0;

    public AudioPlayer(Context context, Stream entry) {
        super(context, entry);
        Log.d(TAG, "AudioPlayer " + entry.getName() + " " + entry.getType());

        // Handler for the MediaCodec renderer's event callbacks. It is created on the constructing
        // thread.
        handler = new Handler();

        // The player is set to play before it is prepared. The resulting IDLE callback starts
        // preparePlayer.
        initPlayer();

        player.setPlayWhenReady(true);
    }

    /**
     * Releasing also cancels any token request, because its callback would call finishPrepare on
     * this player.
     */
    private synchronized void cleanPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
        if (authSubscription != null) {
            authSubscription.unsubscribe();
            authSubscription = null;
        }
    }

    /**
     * Opus and Vorbis entries get a single Libopus renderer, which has no recording tap. All other
     * types get one MediaCodec audio renderer whose subclass feeds decoded output to the MP3
     * encoder.
     */
    private void initPlayer() {

        if (entry.getType() == Stream.TypeEnum.OPUS ||
                entry.getType() == Stream.TypeEnum.VORBIS) {
            LibopusAudioRenderer rendr = new LibopusAudioRenderer();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newInstance(new Renderer[]{rendr},
                    trackSelector);
        } else {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newInstance(new Renderer[]{
                            new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, null, true, handler, null, AudioCapabilities.getCapabilities(context)) {
                                @Override
                                protected void onInputFormatChanged(Format newFormat) throws ExoPlaybackException {
                                    Log.d(TAG, "onInputFormatChanged");
                                    // Later format changes keep the first encoder, so its input
                                    // rate and channel layout stay those of the first format.
                                    if (androidLame == null) {
                                        LameBuilder builder = new LameBuilder();
                                        int sampleRate = newFormat.sampleRate;
                                        int channelCount = newFormat.channelCount;
                                        Log.d(TAG, "sampleRate=" + sampleRate + " channelCount=" + channelCount + " stereoMode=" + newFormat.stereoMode);
                                        builder.inSampleRate = sampleRate;
                                        // The encoder takes stereo at the stream's rate; for mono
                                        // input writeToMp3 puts each sample in both channels.
                                        monoInput = channelCount == 1;

                                        androidLame = builder.build();
                                    }

                                    super.onInputFormatChanged(newFormat);
                                }

                                @Override
                                protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, int bufferIndex, int bufferFlags, long bufferPresentationTimeUs, boolean shouldSkip, Format format) throws ExoPlaybackException {
                                    int pos = buffer.position();
                                    byte[] arr = null;
                                    // The copy is made only while recording, so playback without
                                    // recording skips the extra work.
                                    if (recordingOutputStream != null) {
                                        arr = new byte[buffer.remaining()];
                                        for (int i=0; i < buffer.remaining(); i++) {
                                            arr[i] = buffer.get(buffer.position()+i);
                                        }
                                    }

                                    boolean ret = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, bufferPresentationTimeUs, shouldSkip, format);

                                    int apos = buffer.position();
                                    if (arr != null) {
                                        try {
                                            // If super returns true, the whole copy was handled
                                            // and is encoded. Otherwise only the consumed part is
                                            // encoded: with 4096 bytes copied and the position
                                            // advanced by 1024, the first 1024 bytes go to
                                            // writeToMp3.
                                            if (ret) {
                                                writeToMp3(arr, arr.length);
                                            } else if (apos > pos) {
                                                writeToMp3(arr, apos - pos);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    return ret;
                                }
                            },
                    }, trackSelector);

        }


        player.addListener(this);
    }

    /**
     * Expects 16-bit little-endian interleaved stereo, or mono. len / 4 is the stereo frame count,
     * e.g. 4096 bytes give 1024 left and 1024 right samples. A trailing odd byte would read past
     * len, and a final lone left sample is not counted in c.
     */
    private void writeToMp3(byte[] arr, int len) throws Exception {
        // Mono input gives one sample per 2 bytes. Stereo gives one frame per 4 bytes.
        int shortLen = monoInput ? len / 2 : len / 4;
        short[] l = new short[shortLen];
        short[] r = new short[shortLen];
        int c = 0;
        // interleaved 16-bit samples: left, then right
        for (int i=0; i < len; i+=2) {
            short value = byteToShortLE(arr[i], arr[i+1]);
            if (monoInput) {
                l[c] = value;
                r[c] = value;
                c++;
            } else if (i % 4 == 0) {
                l[c] = value;
            } else {
                r[c] = value;
                c++;
            }
        }

        byte[] buf = new byte[8192];
        // c is the samples per channel. Only a positive result count of encoded bytes is written
        // to the file.
        int read = androidLame.encode(l, r, c, buf);
        if (read > 0) {
            recordingOutputStream.write(buf, 0, read);
        }
    }

    /**
     * onPlayPrepare runs first so the PREPARING event and the retry window start before any
     * asynchronous token wait.
     */
    private void preparePlayer() {
        onPlayPrepare();
        String tmpUrl = getUrl();

        Uri streamUri = Uri.parse(tmpUrl);
        Log.d(TAG, streamUri.toString());

        // A string that OkHttp cannot parse as an HTTP URL, such as the local file path getUrl
        // returns for a downloaded entry, is read with a file data source.
        if (HttpUrl.parse(tmpUrl) == null) {
            finishPrepare(buildMediaSource(streamUri, new FileDataSourceFactory()));
        } else if (entry.getNeedsAuth()) {
            // get stream token if needed
            Log.d(TAG, "get stream token");
            if (authSubscription != null) {
                authSubscription.unsubscribe();
                authSubscription = null;
            }
            // The token is fetched on the IO scheduler and delivered on the main thread. A failure
            // goes through onPlayError, so the retry logic in EntryPlayer applies.
            authSubscription = ProfileManager.getInstance().getStreamTokenObservable(entry.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((streamToken -> prepareMediaSourceToPlay(streamUri, streamToken)), (error -> {
                        Log.e(TAG, "Could not handle stream token for entry:" + entry.getId(), error);
                        onPlayError();
                    }));
        } else {
            finishPrepare(buildMediaSource(streamUri));
        }
    }

    private void prepareMediaSourceToPlay(Uri uri, StreamToken token) {
        if (token == null) {
            onPlayError();
            return;
        }

        // A QUERY token is added as name=value to the stream URI. Any other token type builds the
        // source from the bare URI.
        if (token.getType() == StreamToken.TypeEnum.QUERY) {
            finishPrepare(buildMediaSource(uri.buildUpon()
                    .appendQueryParameter(token.getName(), token.getValue())
                    .build()));
        } else {
            finishPrepare(buildMediaSource(uri));
        }
    }

    private MediaSource buildMediaSource(Uri uri) {

        // Each source gets a new cookie store that accepts all cookies, so cookies last only for
        // this source.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS));


        OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(
                builder.build(), RetrofitUtils.getInstance().getUserAgent(), null, this);

        return buildMediaSource(uri, dataSourceFactory);

    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {

        // HLS is chosen only for URIs with a host. Local file paths always use the extractor
        // source.
        if (uri.getHost() != null && isHLSFileType(uri)) {
            return new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        }
        // Constant-bitrate seeking lets the extractor seek in streams without a seek index, which
        // finishPrepare may need when it resumes.
        return new ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)).createMediaSource(uri);
    }

    private boolean isHLSFileType(Uri uri) {
        // && binds tighter than ||. So HLS means either that one host with a path not ending in
        // .mp3, or any path ending in .m3u8.
        return uri.getHost().contains("open.live.bbc.co.uk") &&
                !uri.getPath().endsWith(".mp3") ||
                uri.getPath().endsWith(".m3u8");
    }

    private void finishPrepare(MediaSource mediaSource) {

        player.prepare(mediaSource);

        // Non-live entries resume from the position EntryPlayer saved. Zero means no saved
        // position.
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition());
        }
    }

    @Override
    protected boolean shouldRetryOnError() {
        // Enables the timed retry in EntryPlayer.onPlayError for this player.
        return true;
    }

    @Override
    public void startRecording() {
        super.startRecording();
        Log.d(TAG, "startRecording");
        // A second call while recording does nothing, so the open file is not replaced.
        if (recordingOutputStream != null) {
            return;
        }
        // Recording starts only for a live AAC or MP3 entry that is set to play, not stopped and
        // not in error.
        if (stopped || error || player == null || !player.getPlayWhenReady() || !entry.getLive()
                || (entry.getType() != Stream.TypeEnum.AAC && entry.getType() != Stream.TypeEnum.MP3)) {
            return;
        }

        try {
            Log.d(TAG, "createRecordingOutputStream");
            recordingOutputStream = new BufferedOutputStream(new FileOutputStream(
                    RecordingsManager.getInstance().getPathForPersonalRecording(entry)));
            recordintStart = System.currentTimeMillis();
            RecordingsManager.getInstance().getRecordingStatusObservable()
                    .onNext(RecordingsManager.PersonalRecordingStatus.newStart());
        } catch (Exception e) {
            Log.e(TAG, "error creating recording file", e);
        }
    }

    @Override
    public void stopRecording() {
        // EntryPlayer calls this on stop, pause, end and error, so any of them closes the file.
        super.stopRecording();
        Log.d(TAG, "stopRecording");
        if (recordingOutputStream != null) {
            try {
                Log.d(TAG, "closeRecordingOutputStream");
                recordingOutputStream.flush();
                recordingOutputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "error closing recording file", e);
            }
            recordingOutputStream = null;
            recordintStart = 0;
            // After the file is closed, a stop status is published and the recordings list is
            // refreshed for the station of the entry's channel.
            RecordingsManager.getInstance().getRecordingStatusObservable()
                    .onNext(RecordingsManager.PersonalRecordingStatus.newStop());
            RecordingsManager.getInstance()
                    .updateRecordingsObservable(StationManager.getInstance()
                            .getStationForChannel(entry.getChannel().getId()).getId());
        }
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play " + stopped + " " + error);

        if (stopped) {
            // no resume play after stop
            return;
        }

        if (ended) {
            // play after end, restart
            ended = false;
            // After the end, playback restarts from the beginning on the same prepared player.
            player.seekTo(0);

        } else if (error) {
            // play after error, re-create player and re-prepare
            error = false;

            // After an error, the old player is released and a new one is built. setPlayWhenReady
            // below then causes the IDLE callback that prepares it again.
            cleanPlayer();

            initPlayer();
            
        }

        if (player != null) {
            player.setPlayWhenReady(true);
        }
        
    }

    @Override
    public synchronized void pause() {
        // Keeps the prepared source, so play() resumes without re-preparing.
        player.setPlayWhenReady(false);
    }

    @Override
    public synchronized void stopStream() {
        player.setPlayWhenReady(false);
        // stop() leaves the player in IDLE, so the next play() reaches the IDLE branch and
        // prepares the stream again.
        player.stop();
    }

    @Override
    public synchronized void stop() {
        // The flag is set before release, so listener callbacks during cleanup are ignored.
        // onPlayStop runs while the player still exists.
        stopped = true;
        onPlayStop();
        cleanPlayer();
    }


    @Override
    protected long getProgress() {
        if (player != null) {
            // The progress tick also reports recording time in whole seconds: 12500 ms since the
            // start gives 12.
            if (recordintStart > 0) {
                RecordingsManager.getInstance().getRecordingStatusObservable()
                        .onNext(RecordingsManager.PersonalRecordingStatus.newProgress((int) (System.currentTimeMillis() - recordintStart) / 1000));
            }
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected void seekToPosition(int position) {
        // position is in seconds and ExoPlayer seeks in milliseconds: 30 becomes 30000.
        player.seekTo(position * 1000);
    }

    // player listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);

        // Once a flag is set, state changes are ignored until play() clears it. So one failure
        // yields one error notification.
        if (stopped || ended || error) {
            // no updates if stopped,ended or error occured, we need to play again
            return;
        }

        if (playbackState == ExoPlayer.STATE_READY) {
            if (playWhenReady) {
                onPlayStart();
            } else {
                onPlayPause();
            }
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            // "live" ended
            if (entry.getLive()) {
                error = true;
                onPlayError();
            } else {
                // if not live, an end well before the duration counts as an error
                if ((getLastPosition() + 10) < entry.getDuration()) {
                    error = true;
                    onPlayError();
                } else {
                    ended = true;
                    onPlayEnd();
                }
            }
        } else if (playbackState == ExoPlayer.STATE_IDLE && playWhenReady) {
            Log.d(TAG, "need stream reinitialization (initial play or resume live)");
            preparePlayer();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError", error);
        // Repeated errors, and errors after stop or end, are dropped so only the first reaches
        // onPlayError.
        if (stopped || ended || this.error) {
            return;
        }

        this.error = true;
        // notify
        onPlayError();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }


    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void playerMetadata(String key, String value) {
        Log.d(TAG, "playerMedatada " + key + " " + value);
        // Only non-empty StreamTitle values become track updates. Other metadata keys are only
        // logged.
        if (key.equals("StreamTitle")) {
            if (!StringUtil.isStringEmpty(value)) {
                // send update if the value is not empty or null
                Log.d(TAG, "update metadata");
                PlayerManager.getInstance().updateTrackData(new TrackDataEvent(entry, new TrackData(value)));
            }
        }
    }

    private short byteToShortLE(byte b1 , byte b2  ) {
        // Combines two bytes into a little-endian signed 16-bit sample: 0x34 and 0x12 give 0x1234.
        return (short)((b1 & 0xff) | ((b2  & 0xff) << 8));
    }

}
