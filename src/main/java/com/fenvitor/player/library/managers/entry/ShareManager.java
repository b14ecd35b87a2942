/*
 * Builds a text share message for a stream and opens the Android share chooser. shareStream first
 * logs the share to analytics, then joins a localized message naming the station with a link
 * carrying the station id, stream id, referrer and language as query parameters. The base link is
 * read from resources once, when initialize creates the singleton, and the stored Context later
 * starts the chooser.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Class for sharing streams via the native Android share dialog
 *
 */
public class ShareManager {
    private static ShareManager instance;

    private String shareURL;

    private Context context;

    public static ShareManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new ShareManager(context);
    }

    private ShareManager(Context context) {
        // The base URL is the share URL resource followed directly by the application name
        // resource, with nothing in between.
        this.shareURL = context.getString(R.string.an_cfg_share_url) + context.getString(R.string.cfg_application_name);
        this.context = context;
    }

    /**
     * A stream without a channel is looked up under an empty channel id. Any Throwable, such as an
     * exception when no station is found, falls back to the bare base URL with no query string.
     */
    private String getShareURL(Stream stream) {
        try {
            return shareURL +
                    "?stationId=" +
                    StationManager.getInstance().getStationForChannel(stream.getChannel() == null ? "" : stream.getChannel().getId()).getId() +
                    "&streamId=" +
                    stream.getId() +
                    "&referrer=shareStream" +
                    "&lang=" + LocalizationManager.getInstance().getLanguage();
        } catch (Throwable e) {
            return shareURL;
        }
    }

    /**
     * Picks the live or recorded template and replaces the "%@" placeholder with the station name;
     * String.replace replaces every occurrence. If the station is unknown or its name is null or
     * empty, the placeholder stays in the text.
     */
    private String getShareMessage(Stream stream) {
        String format;
        if (stream.getLive()) {
            format = StringsManager.getInstance().getString(R.string.an_share_live_content);
        } else {
            format = StringsManager.getInstance().getString(R.string.an_share_record_content);
        }

        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel() == null ? "" : stream.getChannel().getId());
        if (station != null && !TextUtils.isEmpty(station.getName())) {
            format = format.replace("%@", station.getName());
        }

        if (station != null && station.getName() != null) {
            format = format.replace("%@", station.getName());
        }
        return format;
    }

    public void shareStream(Stream stream) {
        AnalyticsManager.getInstance().trackShareAction(StationManager.getInstance().getStationForChannel(
                stream.getChannel() == null ? "" : stream.getChannel().getId()), stream, null);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = getShareMessage(stream) + " " + getShareURL(stream);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        Intent shareIntent = Intent.createChooser(sharingIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title));
        // Needed so the chooser can start even when the stored Context is not an Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

}
