/*
 * Tracks podcast stream downloads and personal recordings, keeping the latest status for each
 * stream URL in memory and publishing it through RxJava subjects. startDownload passes the URL to
 * DownloadManager with this object as the listener. Every listener callback goes through
 * updateStatus, which records the status in statusMap and emits it on that URL's subject;
 * subscribe observes the subject on the main thread. Downloaded streams are also grouped per
 * station into a synthetic Channel, which is built once from the files on disk plus metadata saved
 * in SharedPreferences, then changed in place and re-emitted on each add or delete. Personal
 * recordings live in a separate directory, each file named by an md5 whose display name is kept in
 * preferences. initialize must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "WeakerAccess"})
public class RecordingsManager implements DownloadTaskListener {
    // Joined with a station id to form the id of the channel that getPersonalRecordingsChannel
    // builds.
    public final static String CHANNEL_RECORDINGS_PREFIX = "personal_recordings_";
    // Event emitted on recordingStatusObservable; progress means something only for PROGRESS,
    // since the START and STOP factories set it to 0.
    public static class PersonalRecordingStatus {
        PersonalRecordingStatus(Action action, int progress) {
            this.action = action;
            this.progress = progress;
        }

        public enum Action {
            START,
            STOP,
            PROGRESS
        }
        public Action action;
        public int progress;

        public static PersonalRecordingStatus newStart() {
            return new PersonalRecordingStatus(Action.START, 0);
        }
        public static PersonalRecordingStatus newStop() {
            return new PersonalRecordingStatus(Action.STOP, 0);
        }
        public static PersonalRecordingStatus newProgress(int progress) {
            return new PersonalRecordingStatus(Action.PROGRESS, progress);
        }
    }

    private final static String TAG = RecordingsManager.class.getSimpleName();
    // Prefix of the "already opened" flag key; getNewIndicatorKey appends the stream id and
    // creation time.
    private final static String KEY_OPENED = "recording_opened_";
    // Prefix for the Gson JSON of a downloaded stream's copied metadata, keyed by stream id; the
    // next key stores that stream's channel id separately.
    private final static String KEY_DOWNLOADS = "downloads_";
    private final static String KEY_DOWNLOADS_CHANNEL_ID = "downloads_channel_id_";
    // Prefix joined with a recording file's md5 name; it maps to the human-readable recording
    // name.
    private final static String KEY_PERSONAL_RECORDING_NAME = "personal_recording_";
    private final static String KEY_DO_NOT_SHOW_RECORDING_MESSAGE = "do_not_show_recording_message";
    private final static String RECORDINGS_DIR = "recordings/";
    private final static String PERSONAL_RECORDINGS_DIR = "personal-recordings/";
    // Streams created less than five days ago can count as new in isNew.
    private static final long NEW_TIME = 5 * DateUtils.DAY_IN_MILLIS;
    private static final String CHANNEL_DOWNLOADS_PREFIX = "downloaded_podcasts_";

    private static RecordingsManager instance;
    // Per-station subjects carrying the downloaded-podcasts channel, created by
    // getDownloadedSubject.
    private Map<String, ReplaySubject<Channel>> updateObservables = new HashMap<>();
    private Map<String, Channel> downloadedPodcastsChannelMap = new HashMap<>();
    // Per-station replay subjects of size one, carrying the personal recordings channel.
    private Map<String, ReplaySubject<Channel>> recordingsObservable = new HashMap<>();

    private File downloadsDir;
    // Keyed by stream URL: one subject per URL, the latest status per URL, and the Stream itself,
    // so listener callbacks that only receive a URL can find the Stream again.
    private Map<String, Subject<RecordingStatus, RecordingStatus>> observableMap = new HashMap<>();
    private Map<String, RecordingStatus> statusMap = new HashMap<>();
    private Map<String, Stream> streamMap = new HashMap<>();
    private SharedPreferences sharedPreferences;
    // Formats the current time into personal recording names, using a fixed English locale.
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
    private File personalBaseDir;

    // Replaces any existing instance. The constructor subscribes to PlayerManager, so
    // PlayerManager.getInstance() must already return an instance.
    public static void initialize(Context context) {
        instance = new RecordingsManager(context);
    }

    public static RecordingsManager getInstance() {
        return instance;
    }

    // The first call for a URL creates its subject and seeds statusMap from whether the download
    // file already exists. The subject is a PublishSubject, so a new observer only receives
    // statuses emitted after it subscribes, not the current one; errors are only printed.
    public synchronized Subscription subscribe(Stream stream, Action1<RecordingStatus> observer) {
        return getObservable(stream).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(observer, e -> {
                    e.printStackTrace();
                });
    }

    public synchronized void startDownload(final Stream stream) {
        Log.d(TAG, "startDownload " + stream.getId());
        // Registered before the status check so that onDownloadSuccess can resolve this URL back
        // to the Stream.
        streamMap.put(stream.getUrl(), stream);
        // Only a NOT_DOWNLOADED stream starts a download; DOWNLOADED and DOWNLOADING return early.
        if (statusMap.get(stream.getUrl()).status != RecordingStatus.Status.NOT_DOWNLOADED) {
                Log.d(TAG, "stream is downloaded or in progress");
            return;
        }
        // Tells subscribers that the download started at 0% before the asynchronous download
        // begins; later progress arrives through onDownloadProgress.
        getObservable(stream).onNext(new RecordingStatus(RecordingStatus.Status.DOWNLOADING, 0));
        DownloadManager.getInstance().downloadUrlToFileAsync(stream.getUrl(), getStreamFile(stream).getAbsolutePath(), this);
    }

    public synchronized void stopDownload(final Stream stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.getId());
            if (!isDownloading(stream)) {
                Log.d(TAG, "stream is not downloading");
                return;
            }
            // The status is reset before cancelling, so subscribers see NOT_DOWNLOADED at once;
            // onDownloadCancel may emit it a second time. Any exception from here is only printed.
            updateStatus(stream.getUrl(), streamDownloadPath(stream), RecordingStatus.Status.NOT_DOWNLOADED, 0);
            DownloadManager.getInstance().cancelDownload(stream.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns false for a URL that getObservable has never seen.
    public boolean isDownloading(final Stream stream) {
        return statusMap.get(stream.getUrl()) != null && statusMap.get(stream.getUrl()).status == RecordingStatus.Status.DOWNLOADING;
    }

    // Depends only on whether a file exists at the computed path, not on statusMap.
    public boolean isDownloaded(final Stream stream) {
        File file = new File(streamDownloadPath(stream));
        return file.exists();
    }

    // Needs the stream's channel to map to a station, because the station id is read directly. The
    // status is reset and the file removed asynchronously. The stream is then taken out of the
    // cached channel's list, which relies on Stream equality, and the changed channel is
    // re-emitted.
    public void deleteDownloadedFile(final Stream stream) {
        String stationId = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();
        updateStatus(stream.getUrl(), streamDownloadPath(stream), RecordingStatus.Status.NOT_DOWNLOADED, 0);
        deleteFile(streamDownloadPath(stream));
        Channel downloadedPodcastsChannel = getDownloadedPodcastsChannel(stationId);
        downloadedPodcastsChannel.getStreams().remove(stream);
        getDownloadedSubject(stationId).onNext(downloadedPodcastsChannel);
    }

    // The delete runs on a new thread that nobody waits for, and its result is ignored; callers
    // may still find the file right after this returns.
    private void deleteFile(final String absolutePath) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                new File(absolutePath).delete();
            }
        }.start();
    }

    public File getStreamFile(Stream stream) {
        return new File(streamDownloadPath(stream));
    }

    @Override
    public void onDownloadSuccess(final String url, final String path) {
        // Completions for URLs that startDownload never registered are ignored.
        Stream stream = streamMap.get(url);
        if (stream != null) {
            // Persisted first, so the download can be rebuilt into the channel after a restart
            // even when the stream is no longer in the station's channel list.
            persistStreamMetadata(path, stream);
            String stationId = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();
            updateStatus(url, path, RecordingStatus.Status.DOWNLOADED, 0);
            Channel downloadedPodcastsChannel = getDownloadedPodcastsChannel(stationId);
            downloadedPodcastsChannel.getStreams().add(stream);
            getDownloadedSubject(stationId).onNext(downloadedPodcastsChannel);
        }
    }

    // Copies only selected fields and replaces the URL with the local file path. The channel
    // object is not serialized; only its id is stored under a second key, and
    // getDownloadedPodcastsChannel uses that id to reattach the channel when loading.
    private void persistStreamMetadata(String path, Stream stream) {
        Stream persistedStream = new Stream();
        persistedStream.setName(stream.getName());
        persistedStream.setId(stream.getId());
        persistedStream.setCreationTime(stream.getCreationTime());
        persistedStream.setDuration(stream.getDuration());
        persistedStream.setLive(stream.getLive());
        persistedStream.setType(stream.getType());
        persistedStream.setUrl(path);
        String streamJson = new Gson().toJson(persistedStream);
        sharedPreferences.edit().putString(KEY_DOWNLOADS + stream.getId(), streamJson).apply();
        sharedPreferences.edit().putString(KEY_DOWNLOADS_CHANNEL_ID + stream.getId(), stream.getChannel().getId()).apply();
    }

    @Override
    public void onDownloadFailed(final String url, final String path, final Exception e) {
        updateStatus(url, path, RecordingStatus.Status.NOT_DOWNLOADED, 0);
    }

    @Override
    public void onDownloadProgress(final String url, final String path, final int progress) {
        updateStatus(url, path, RecordingStatus.Status.DOWNLOADING, progress);
    }

    @Override
    public void onDownloadCancel(final String url, final String path) {
        updateStatus(url, path, RecordingStatus.Status.NOT_DOWNLOADED, 0);
    }

    // Overwrites the URL's entry in statusMap and then emits it. If the subject does not exist
    // yet, getObservable first seeds statusMap from the file, and that entry is overwritten right
    // away.
    private void updateStatus(final String url, final String path, RecordingStatus.Status status, final int progress) {
        RecordingStatus recordingStatus = new RecordingStatus(status, progress);
        statusMap.put(url, recordingStatus);

        getObservable(url, path).onNext(recordingStatus);
    }

    @Override
    public void setView(View view) {

    }

    // After this, getInstance returns null until initialize runs again.
    public static void clean() {
        instance = null;
    }

    // Example: a non-live stream created 3 days ago that has never been started is new; the same
    // stream at 6 days, or after playback started once, is not. A stream with no creation time is
    // never new.
    public boolean isNew(Stream stream) {
        return !stream.getLive() &&
               stream.getCreationTime() != null &&
               System.currentTimeMillis() - stream.getCreationTime().getTime() < NEW_TIME &&
               !sharedPreferences.getBoolean(getNewIndicatorKey(stream), false);
    }

    // Example: id "abc" with a creation time of 5000 ms gives "recording_opened_abc_5000"; with no
    // time it gives "recording_opened_abc". A changed creation time therefore gives a new key, so
    // the stream can show as new again.
    private String getNewIndicatorKey(Stream stream) {
        return KEY_OPENED + stream.getId() + (stream.getCreationTime() != null ?
                                              "_" + stream.getCreationTime().getTime() : "");
    }

    private RecordingsManager(Context context) {
        downloadsDir = new File(context.getFilesDir(), RECORDINGS_DIR);
        downloadsDir.mkdirs();
        personalBaseDir = new File(context.getFilesDir(), PERSONAL_RECORDINGS_DIR);
        personalBaseDir.mkdirs();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeded with STOP, so anyone subscribing before a recording starts sees the stopped state
        // first.
        recordingStatusObservable = ReplaySubject.createWithSize(1);
        recordingStatusObservable.onNext(PersonalRecordingStatus.newStop());
        subscribeToPlayerEvents();
    }

    // The subject is keyed by URL alone, so path only matters the first time: it decides whether
    // statusMap starts as DOWNLOADED or NOT_DOWNLOADED for that URL.
    private Subject<RecordingStatus, RecordingStatus> getObservable(final String url, final String path) {
        Subject<RecordingStatus, RecordingStatus> subject = observableMap.get(url);
        if (subject == null) {
            subject = PublishSubject.create();
            observableMap.put(url, subject);
            if (new File(path).exists()) {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 0));
            } else {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0));
            }
        }
        return subject;
    }

    private Subject<RecordingStatus, RecordingStatus> getObservable(final Stream stream) {
        return getObservable(stream.getUrl(), streamDownloadPath(stream));
    }

    // Defaults to the md5 of the URL, which is kept if the channel or station lookup throws.
    // Otherwise the path is "<stationId>/<streamId>" plus "_<creation millis>" when a creation
    // time exists. Example: station "s1", stream "42" created at 5000 ms gives
    // downloadsDir/s1/42_5000, the name format that getDownloadedPodcastsChannel splits on "_".
    private String streamDownloadPath(final Stream stream) {
        String streamPath = Util.md5(stream.getUrl());
        try {
            Channel channel = stream.getChannel();
            streamPath = StationManager.getInstance().getStationForChannel(channel.getId()).getId() + "/" + stream.getId();
            if (stream.getCreationTime() != null) {
                streamPath += "_" + stream.getCreationTime().getTime();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not obtain station for stream:" + stream.getId(), e);
        }

        return downloadsDir + "/" + streamPath;
    }

    // When an entry with an id starts playing, its opened flag is stored, so isNew returns false
    // for it from then on.
    private void subscribeToPlayerEvents() {
        PlayerManager.getInstance().subscribeToEntryEvents(entryEvent -> {
            if (entryEvent.getEntry() != null &&
                entryEvent.getEntry().getId() != null &&
                entryEvent.getState() == EntryEvent.State.STARTED) {
                sharedPreferences.edit().putBoolean(getNewIndicatorKey(entryEvent.getEntry()), true).apply();
            }
        });
    }

    // Builds and caches the station's downloaded channel ahead of first use.
    public void initDownloadedPodcastsChannel(String stationId) {
        getDownloadedPodcastsChannel(stationId);
    }

    // Built only once per station. Later changes on disk are not picked up; only onDownloadSuccess
    // and deleteDownloadedFile change the cached list, in place.
    private Channel getDownloadedPodcastsChannel(String stationId) {
        if (downloadedPodcastsChannelMap.get(stationId) == null) {
            Channel downloadedChannel = new Channel();
            downloadedChannel.setId(CHANNEL_DOWNLOADS_PREFIX + stationId);
            downloadedChannel.setStreams(new ArrayList<>());
            File[] files = new File(downloadsDir + "/" + stationId +"/").listFiles();
            List<Channel> channelList = ChannelsManager.getInstance().getChannels(stationId);
            Gson gson = new Gson();
            if (files != null) {
                for (File file : files) {
                    Log.e(TAG, "getDownloadedPodcastsChannel local file:" + file.getAbsolutePath());
                    // file names start with the stream id, optionally followed by "_<creation time>"
                    String streamId = file.getName().split("_")[0];
                    // The stream is looked up first in the station's current channels; the saved
                    // JSON is the fallback for streams that are no longer listed.
                    Stream stream = ProgramsUtils.getStreamForId(channelList, streamId);
                    if (stream == null) {
                        String streamJson = sharedPreferences.getString(KEY_DOWNLOADS + streamId, "");
                        if (!StringUtil.isStringEmpty(streamJson)) {
                            stream = gson.fromJson(streamJson, Stream.class);
                            String channelId = sharedPreferences.getString(KEY_DOWNLOADS_CHANNEL_ID + streamId, "");
                            // The channel is reattached only when its stored id matches a current
                            // channel; otherwise the stream keeps whatever channel Gson gave it.
                            for (Channel channel : channelList) {
                                if (channel.getId().equals(channelId)) {
                                    stream.setChannel(channel);
                                    break;
                                }
                            }
                        } else {
                            // A file that matches no listed stream and has no saved metadata is
                            // deleted and left out of the channel.
                            deleteFile(file.getPath());
                        }
                    } else {
                        // The stream is listed but its metadata was never saved, so it is saved
                        // now with the file path. A later rebuild can then still restore it after
                        // it leaves the list.
                        if (StringUtil.isStringEmpty(sharedPreferences.getString(KEY_DOWNLOADS + streamId, ""))) {
                            persistStreamMetadata(file.getPath(), stream);
                        }
                    }
                    // Null only in the branch where the orphaned file was deleted.
                    if (stream != null) {
                        downloadedChannel.getStreams().add(stream);
                    }
                    Log.e(TAG, "getDownloadedPodcastsChannel - file : " + file + "; stream:" + stream);
                }
            }
            downloadedPodcastsChannelMap.put(stationId, downloadedChannel);
        }

        return downloadedPodcastsChannelMap.get(stationId);
    }

    // Replays the latest personal-recording event; the constructor seeds it with STOP.
    private ReplaySubject<PersonalRecordingStatus> recordingStatusObservable;
    // Returns null when the stream has no channel or its channel maps to no station. The name is
    // "<stream name> - <current time>", and its md5 becomes the file name under the station
    // directory. The display name is stored in preferences under that md5 before any file exists,
    // so each call gives a new path and a new entry.
    public String getPathForPersonalRecording(Stream stream) {
        Channel channel = stream.getChannel();
        if (channel == null) {
            return null;
        }
        Station station = StationManager.getInstance().getStationForChannel(channel.getId());
        if(station == null) {
            return null;
        }
        File stationDir = new File(personalBaseDir + "/" + station.getId() +"/");
        stationDir.mkdirs();
        String fileName = stream.getName() + " - " + dateFormat.format(new Date());
        String md5 = Util.md5(fileName);
        sharedPreferences.edit().putString(KEY_PERSONAL_RECORDING_NAME + md5, fileName).apply();
        File file = new File(stationDir, md5);
        Log.d(TAG, file.getAbsolutePath());

        return file.getAbsolutePath();
    }

    // Returns whole seconds, truncated: a reported duration of 90500 ms gives 90. Missing metadata
    // makes parseLong throw, which getPersonalRecordingsChannel catches, using a duration of 0.
    private long getFileDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        String durationStr = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Long.parseLong(durationStr) / 1000L;
    }

    // Builds a new channel on every call. Only files with a stored display name are listed, so a
    // file whose name key was removed is skipped even while it still exists on disk.
    private Channel getPersonalRecordingsChannel(String stationId) {
        Channel recordingChannel = new Channel();
        recordingChannel.setId(CHANNEL_RECORDINGS_PREFIX + stationId);
        recordingChannel.setStreams(new ArrayList<>());
        try {
            File stationDir = new File(personalBaseDir + "/" + stationId + "/");
            stationDir.mkdirs();
            File[] files = stationDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String recordingName = sharedPreferences.getString(KEY_PERSONAL_RECORDING_NAME + file.getName(), null);
                    if (recordingName != null) {
                        Stream stream = new Stream();
                        stream.setName(recordingName);
                        stream.setId(file.getName());
                        stream.setChannel(recordingChannel);
                        stream.setCreationTime(new Date(file.lastModified()));
                        try {
                            stream.setDuration(getFileDuration(file.getAbsolutePath()));
                        } catch (Exception e) {
                            Log.e(TAG, "could not read duration of " + file.getAbsolutePath(), e);
                            stream.setDuration(0L);
                        }
                        stream.setLive(false);
                        stream.setType(Stream.TypeEnum.MP3);
                        stream.setUrl(file.getAbsolutePath());
                        // Inserting at index 0 reverses the order of listFiles, which itself is
                        // not guaranteed to be in any order.
                        recordingChannel.getStreams().add(0, stream);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error creating personal recordings channel", e);
        }

        Log.d(TAG, "created personal recordings channel for " + stationId + " with " + recordingChannel.getStreams().size() + " streams");
        return recordingChannel;
    }

    // The first request builds the channel from disk and caches a size-one replay subject, so
    // later subscribers get the latest channel right away.
    public ReplaySubject<Channel> getRecordingsObservable(String stationId) {
        ReplaySubject<Channel> replaySubject = recordingsObservable.get(stationId);
        if(replaySubject == null) {
            replaySubject = ReplaySubject.createWithSize(1);
            recordingsObservable.put(stationId, replaySubject);
            replaySubject.onNext(getPersonalRecordingsChannel(stationId));
        }
        return replaySubject;
    }

    public void updateRecordingsObservable(String stationId) {
        // When no subject exists yet, the channel is built twice: once as the seed and once for
        // this update.
        getRecordingsObservable(stationId).onNext(getPersonalRecordingsChannel(stationId));
    }

    // The station id is taken from the parent directory of the recording file. Removing the name
    // key before the rebuild keeps the recording out of the list, even though the background
    // delete may not have finished.
    public void deletePersonalRecording(Stream stream) {
        deleteFile(stream.getUrl());
        sharedPreferences.edit().remove(KEY_PERSONAL_RECORDING_NAME + stream.getId()).apply();
        String stationId = new File(stream.getUrl()).getParentFile().getName();
        Log.d(TAG, "delete personal recording " + stationId + " - " + stream.getId());
        updateRecordingsObservable(stationId);
    }

    public ReplaySubject<PersonalRecordingStatus> getRecordingStatusObservable() {
        return recordingStatusObservable;
    }

    // Returns true until setDoNotShowRecordingMessage has stored the flag.
    public boolean isShowRecordingDialog() {
        return !sharedPreferences.getBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, false);
    }

    public void setDoNotShowRecordingMessage() {
        sharedPreferences.edit().putBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, true).apply();
    }

    // Seeds the subject with the cached channel. Later emissions re-send that same Channel
    // instance after its stream list has been changed in place.
    private ReplaySubject<Channel> getDownloadedSubject(String stationId) {
        ReplaySubject<Channel> replaySubject = updateObservables.get(stationId);
        if (replaySubject == null) {
            replaySubject = ReplaySubject.create(1);
            replaySubject.onNext(getDownloadedPodcastsChannel(stationId));
            updateObservables.put(stationId, replaySubject);
        }
        return replaySubject;
    }

    public Observable<Channel> getDownloadedObservable(String stationId) {
        // Observers receive the channel on the Android main thread.
        return getDownloadedSubject(stationId).observeOn(AndroidSchedulers.mainThread());
    }

    // Builds and caches the channel from disk if this station has not been loaded yet.
    public boolean hasDownloadedPodcasts(String stationId) {
        Channel downloadedPodcastsChannel = getDownloadedPodcastsChannel(stationId);
        return downloadedPodcastsChannel.getStreams().size() > 0;
    }
}
