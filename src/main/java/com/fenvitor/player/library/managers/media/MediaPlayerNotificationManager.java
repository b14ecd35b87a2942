/*
 * Keeps one foreground media notification for ExoPlayerService in step with the player's entry
 * events. The constructor subscribes to PlayerManager entry events. STARTED and PAUSED rebuild and
 * post the notification through showNotification and createNotificationBuilder. A null entry,
 * ERROR, END or STOPPED clear the current stream and take the service out of the foreground. init
 * must be called with the service before any event is handled, and it unsubscribes the previous
 * instance so only the newest one reacts. The fields stream and bitmap survive between rebuilds,
 * so artwork is reused while the stream id stays the same. Artwork is otherwise loaded through
 * Glide, whose callback re-enters showNotification.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import rx.Subscription;

public class MediaPlayerNotificationManager {
    private static final String LOG_TAG = MediaPlayerNotificationManager.class.getSimpleName();
    /**
     * Id passed to startForeground on every rebuild; reusing it replaces the posted notification
     * rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Replaced by init and null until init first runs.
     */
    public static MediaPlayerNotificationManager instance;
    private static final String TAG = MediaPlayerNotificationManager.class.getSimpleName();
    /**
     * Built anew on each show and set to null on dismiss.
     */
    private NotificationCompat.Builder notificationBuilder;
    private ExoPlayerService service;
    private NotificationManager notificationManager;
    private Subscription subscriptionEvent;
    /**
     * Artwork for the current stream, kept across rebuilds while the stream id is unchanged and
     * cleared when it changes.
     */
    private Bitmap bitmap = null;
    /**
     * Last entry shown; the Glide callback reads it to decide whether artwork is still wanted, and
     * the builder helpers read it for titles and the content intent.
     */
    private Stream stream;

    private MediaPlayerNotificationManager(ExoPlayerService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; below that the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Kept so that clean() can unsubscribe when init replaces this instance.
        this.subscriptionEvent = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            Log.d(TAG, "Received player event:" + event.getState());
            // A null entry is handled like a stop: clearing stream makes a late artwork callback
            // do nothing.
            if (event.getEntry() == null) {
                stream = null;
                dismissNotification();
                return;
            }
            // States not listed here leave the notification as it is.
            switch (event.getState()) {
                case STARTED:
                    showNotification(event.getEntry());
                    break;
                // PAUSED rebuilds too, so addActions swaps the pause button for a play button
                // based on isPlaying.
                case PAUSED:
                    showNotification(event.getEntry());
                    break;
                case ERROR:
                case END:
                case STOPPED:
                    stream = null;
                    dismissNotification();
                    break;
            }
        });
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    }


    /**
     * Calling init again first unsubscribes the old instance so that two instances never both
     * react to the same events.
     */
    public static void init(ExoPlayerService service) {
        if (instance != null) {
            instance.clean();
        }
        instance = new MediaPlayerNotificationManager(service);
    }

    /**
     * Runs only on O and later, from the constructor. Low importance shows the notification
     * without sound. The id must match the one used in createNotificationBuilder.
     */
    private void createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel");
        NotificationChannel mChannel = new NotificationChannel(ApplicationManager.getInstance().getMediaChannelId(),
                service.getString(R.string.cfg_application_name), NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("");
        mChannel.enableLights(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }


    /**
     * Synchronized with dismissNotification so that a rebuild and a dismiss do not interleave on
     * notificationBuilder.
     */
    private synchronized void showNotification(Stream stream) {
        Log.d(TAG, "showNotification");
        if (service == null || stream == null) {
            Log.e(TAG, "Service or stream is null...Abort show notification");
            return;
        }

        try {
            // Reads the previous id before overwriting stream, so createNotificationBuilder can
            // tell whether the kept artwork belongs to the same stream.
            String previousStreamId = this.stream != null ? this.stream.getId() : "";
            this.stream = stream;

            createNotificationBuilder(previousStreamId);

        } catch (Exception e) {
            Log.e(TAG, "Could not not show notification", e);
        }
    }

    public synchronized void dismissNotification() {
        try {
            Log.d(LOG_TAG, "dismissNotification");
            if (service != null) {
                // stopForeground(true) also removes the notification.
                service.stopForeground(true);
            }
            this.notificationBuilder = null;
        } catch (Throwable throwable) {
            Log.e(TAG, "dismissNotification", throwable);
        }
    }

    /**
     * Order matters: the play/pause toggle is added first, at index 0, which is the action
     * setShowActionsInCompactView(0) shows in the compact view; the close action is index 1.
     */
    private void addActions() {
        Log.d(TAG, "updatePlayPauseAction");

        String label;
        int icon;
        PendingIntent intent;
        // The button reflects the state at build time, so each STARTED or PAUSED event rebuilds it
        // to match.
        if (PlayerManager.getInstance().isPlaying()) {
            label = service.getString(R.string.an_label_pause);
            icon = R.drawable.uamp_ic_pause_white_24dp;
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE);
        } else {
            label = service.getString(R.string.an_label_play);
            icon = R.drawable.uamp_ic_play_arrow_white_24dp;
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY);
        }
        notificationBuilder.addAction(new NotificationCompat.Action(icon, label, intent));

        // Close sends ACTION_STOP through the media button receiver.
        notificationBuilder.addAction(R.drawable.an_ic_close, service.getString(R.string.an_cancel),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
    }

    /**
     * Only unsubscribes; it leaves any posted notification in place.
     */
    private void clean() {
        if (this.subscriptionEvent != null) {
            this.subscriptionEvent.unsubscribe();
            this.subscriptionEvent = null;
        }
    }

    private void createNotificationBuilder(String previousStreamId) {
        // The cancel button sends ACTION_PAUSE, not stop, just like the delete intent below.
        MediaStyle mediaStyleConfig = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(service.getSession().getSessionToken())
                .setShowActionsInCompactView(0)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));

        notificationBuilder = new NotificationCompat.Builder(service, ApplicationManager.getInstance().getMediaChannelId())
                .setStyle(mediaStyleConfig)
                // Add an app icon and set its accent color
                .setSmallIcon(R.drawable.an_player_notification_icon)
                .setColorized(true)
                .setColor(service.getResources().getColor(R.color.an_player_color))
                .setOnlyAlertOnce(true)
                // Enable launching the player by clicking the notification
                .setContentIntent(createContentIntent())
                // When notification is deleted (when playback is paused and notification can be
                // deleted) fire MediaButtonPendingIntent with ACTION_PAUSE
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE))
                // Make the transport controls visible on the lockscreen
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTicker(this.service.getString(R.string.cfg_application_name))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        addActions();

        // For a non-live stream, the stream name is the title, the channel name is the text and
        // the station is the subtext. For a live stream, the station is the title and the stream
        // name is the text; for example, a live stream named News shows the station name above
        // News.
        if (!stream.getLive()) {
            notificationBuilder.setContentTitle(stream.getName())
                    .setContentText(getChannelName(stream))
                    .setSubText(getStationName());
        } else {
            notificationBuilder.setContentTitle(getStationName())
                    .setContentText(stream.getName());
        }

        // A PAUSED event after STARTED for the same stream keeps the bitmap, so no reload happens.
        // A new stream id clears the bitmap so the old artwork is not shown, and the load below
        // starts again.
        if (!previousStreamId.equals(stream.getId())) {
            bitmap = null;
        }
        try {
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Could not set large icon for notification...", th);
        }

        // The service is started as a foreground service and then immediately calls
        // startForeground with the built notification. From O onward, a service started this way
        // must do this promptly.
        Intent intentService = new Intent(service, ExoPlayerService.class);
        ContextCompat.startForegroundService(service, intentService);
        service.startForeground(NOTIFICATION_ID, notificationBuilder.build());

        //Load image
        String imageForStream = ChannelsManager.getInstance().getImageForStream(stream);
        // Loads only when there is no artwork yet and an image URL exists. The rebuild from the
        // callback finds the bitmap set and does not load again, which ends the cycle.
        if (bitmap == null && !TextUtils.isEmpty(imageForStream)) {
            GlideManager.getGlideAsBitmap(service, imageForStream).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // A null stream means playback was dismissed while loading. Otherwise,
                    // rebuilding with the same stream keeps the previous id equal, so the new
                    // bitmap survives and is set as the large icon.
                    if (stream != null) {
                        bitmap = resource;
                        showNotification(stream);
                    }
                }

            });
        }
    }

    /**
     * Opens SingleScreenActivity, reusing an existing instance through CLEAR_TOP and SINGLE_TOP.
     * The station id is added only when a station is found for the stream's channel; a stream
     * without a channel is looked up with an empty id.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, SingleScreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel() == null ? "" : stream.getChannel().getId());
        if (station != null) {
            openUI.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
        }

        // FLAG_IMMUTABLE is added on M and later. With request code 0 and FLAG_UPDATE_CURRENT,
        // each rebuild updates the extras of the same pending intent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getActivity(service, 0, openUI, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(service, 0, openUI, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Returns an empty string when the stream has no channel, so the content text is blank.
     */
    private String getChannelName(Stream stream) {
        if (stream.getChannel() != null) {
            return stream.getChannel().getName();
        }

        return "";
    }

    /**
     * Takes the name from ApplicationManager's last station, not from the stream, and returns an
     * empty string when there is none.
     */
    private String getStationName() {
        if (ApplicationManager.getInstance().getLastStation() != null) {
            return ApplicationManager.getInstance().getLastStation().getName();
        }

        return "";
    }
}
