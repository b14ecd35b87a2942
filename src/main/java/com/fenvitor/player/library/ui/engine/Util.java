/*
 * Gathers stateless static helpers for the UI engine: colour parsing and tinting, layout params
 * and pixel sizes, text, hashing and URL encoding, a network probe of .pls playlists, and checks
 * on streams and channels. The only shared state is an id counter used on devices older than API
 * 17. Most stream and channel checks accept null and answer false or -1 rather than throwing.
 */
package com.fenvitor.player.library.ui.engine;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers of the UI engine: colours, sizes, views and stream types.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Starts at 1 and is used only when View.generateViewId is not available.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    // ---- colours

    /**
     * "#RRGGBB", "#AARRGGBB" or a colour name; null when there is no colour or it can't be parsed.
     */
    public static Integer parseColor(String color) {
        // Null or blank input returns null without a log line; Color.parseColor throws
        // IllegalArgumentException for anything it can't read, which is logged and also mapped to
        // null.
        if (color == null || color.trim().isEmpty()) return null;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not a colour: " + color);
            return null;
        }
    }

    /**
     * The colour with its alpha set to the given percentage (0-100).
     */
    public static int getColorWithOpacity(int color, int percent) {
        // Integer math with clamping, and the colour's own alpha is discarded: 50 gives 255*50/100
        // = 127, 150 gives 382 clamped to 255, and -10 gives 0.
        return Color.argb(Math.max(0, Math.min(255, 255 * percent / 100)), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getNegativeColor(int color) {
        return ColorUtil.getComplimentColor(color);
    }

    /**
     * 0 for white, up to 255 for black.
     */
    public static int getDifferenceFromWhite(int color) {
        return 255 - ColorUtil.getBrightness(color);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The window must draw system bar backgrounds for the colour to show; before Lollipop the
        // call is skipped.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Tints the view's background (or sets it) and colours its text and icons, inner ones included.
     */
    public static void setPosterButtonColors(View view, int backgroundColor, int textColor) {
        // A tint keeps the existing drawable's shape, such as rounded corners, while a plain
        // colour would replace it, so the colour is only set when there is no background.
        if (view.getBackground() != null) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(backgroundColor));
        } else {
            view.setBackgroundColor(backgroundColor);
        }
        setContentColor(view, textColor);
    }

    private static void setContentColor(View view, int color) {
        // TextView is tested first, so buttons get a text colour; icons are recoloured with
        // SRC_IN, which keeps their transparency. Groups are walked recursively, and other views
        // are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setContentColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Background colour from a colour attribute; nothing when the attribute is absent.
     */
    public static void setBackground(View view, UIAttribute attribute) {
        if (view == null || attribute == null) return;
        // A value that is not a colour leaves the current background in place.
        Integer color = parseColor(attribute.getStringValue());
        if (color != null) {
            view.setBackgroundColor(color);
        }
    }

    // ---- sizes and views

    public static int convertDpToPixel(int dp) {
        // Uses the system display density, not a context's: at density 1.5, 15 dp gives 22.5,
        // rounded to 23 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setLayoutParamsHeightDp(View view, int heightDp) {
        setLayoutParamsHeightPixel(view, convertDpToPixel(heightDp));
    }

    public static void setLayoutParamsHeightPixel(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has no params yet gets generic ones whose width matches the parent.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setLayoutParamsWidthPixel(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Same as the height variant, but the new params wrap their height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setText(View parent, int id, String text) {
        View view = parent.findViewById(id);
        // A missing id or a view that isn't a TextView is ignored silently.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Once laid out, limits the text to the lines that fit its height (its maximum height when
     * useMaxHeight) and ends it with an ellipsis.
     */
    public static void ellipsizeTextView(final TextView textView, final boolean useMaxHeight) {
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Posting waits for layout, before which getHeight is still 0.
        textView.post(() -> {
            int height = useMaxHeight ? textView.getMaxHeight() : textView.getHeight();
            height -= textView.getPaddingTop() + textView.getPaddingBottom();
            int lineHeight = textView.getLineHeight();
            // Example: height 100 minus padding 10 + 10 leaves 80, and a line height of 20 gives 4
            // lines. Zero, negative or near-unbounded heights leave maxLines unchanged, and a
            // height below one line still gets 1.
            if (lineHeight > 0 && height > 0 && height < Integer.MAX_VALUE / 2) {
                textView.setMaxLines(Math.max(1, height / lineHeight));
            }
        });
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        // Compare-and-set retries keep concurrent callers from getting the same id; after
        // 0x00FFFFFF the counter wraps to 1, the same range View.generateViewId uses.
        while (true) {
            int result = nextGeneratedId.get();
            int newValue = result + 1 > 0x00FFFFFF ? 1 : result + 1;
            if (nextGeneratedId.compareAndSet(result, newValue)) return result;
        }
    }

    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        // Committing with state loss allowed avoids an exception after onSaveInstanceState, but
        // then the dialog may not survive a state restore.
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    // ---- text

    /**
     * Escapes spaces and other characters not allowed in a URL, keeping its structure and any
     * existing %xx escapes.
     */
    public static String getEncodedUrl(String url) {
        if (url == null) return null;
        // Uri.encode escapes everything but letters, digits and the listed characters; "%" is
        // listed so existing escapes stay as they are, e.g. "a b/c%20d" becomes "a%20b/c%20d".
        return Uri.encode(url.trim(), "@#&=*+-_.,:!?()/~'%;$[]");
    }

    public static String md5(String text) {
        try {
            // Any failure, a null text included, ends up as an IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign extension, so byte -1 prints "ff"; the result is
                // always 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Date getDate(long timeMillis) {
        return new Date(timeMillis);
    }

    public static String formatDatePretty(Date date) {
        return DateUtil.getPrettyDate(date);
    }

    /**
     * Reads a .pls playlist and returns the first of its entries that answers, or null.
     * Does network IO: not on the main thread.
     */
    public static String findWorkingUrlForPls(String plsUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(plsUrl).openConnection();
            // Both connect and read are limited to 5 seconds, and each entry probe has its own
            // limits, so the wait grows with the number of dead entries.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.toLowerCase().startsWith("file") && line.contains("=")) {
                    String entry = line.substring(line.indexOf('=') + 1).trim();
                    if (isReachable(entry)) {
                        reader.close();
                        return entry;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, stops the scan and yields null.
            Log.e(TAG, "could not read playlist " + plsUrl, e);
        }
        return null;
    }

    private static boolean isReachable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Reading the response code sends the request; any 2xx or 3xx code counts as
            // reachable, and every failure counts as unreachable.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- streams and channels

    public static boolean isVideo(Stream stream) {
        if (stream == null || stream.getType() == null) return false;
        // Only these four types are video; every other non-null type is not.
        switch (stream.getType()) {
            case MP4:
            case MPG:
            case YOUTUBE:
            case DAILYMOTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Audio codecs and call-to-listen (a phone call) streams; not video or web pages.
     */
    public static boolean isAudio(Stream stream) {
        // Everything that is neither video nor HTML counts, so call-to-listen streams are audio
        // here.
        return stream != null && stream.getType() != null && !isVideo(stream) && stream.getType() != Stream.TypeEnum.HTML;
    }

    public static boolean isYouTube(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.YOUTUBE;
    }

    public static boolean isDailyMotion(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.DAILYMOTION;
    }

    public static boolean isCTLStream(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.CTL;
    }

    /**
     * Whether the player plays it: not a call-to-listen or a web page. A null stream (stop) counts
     * as playable.
     */
    public static boolean isPlayable(Stream stream) {
        // A stream with a null type is playable too, as it is neither of the excluded types.
        return stream == null || (stream.getType() != Stream.TypeEnum.CTL && stream.getType() != Stream.TypeEnum.HTML);
    }

    public static boolean isLiveAndSeekable(Stream stream) {
        // The wrappers are compared with TRUE, so a null live flag means not live, and a null
        // seekable flag counts as not seekable in the other check.
        return stream != null && Boolean.TRUE.equals(stream.getLive()) && Boolean.TRUE.equals(stream.getIsSeekable());
    }

    public static boolean isLiveAndNotSeekable(Stream stream) {
        return stream != null && Boolean.TRUE.equals(stream.getLive()) && !Boolean.TRUE.equals(stream.getIsSeekable());
    }

    /**
     * A recording the user made, kept in the station's personal recordings channel.
     */
    public static boolean isPersonalRecording(Stream stream) {
        // The check is only a prefix match on the channel id.
        return stream != null && stream.getChannel() != null && stream.getChannel().getId() != null
                && stream.getChannel().getId().startsWith(RecordingsManager.CHANNEL_RECORDINGS_PREFIX);
    }

    public static boolean isTheSameStream(Stream first, Stream second) {
        // Two streams with null ids never match, not even a stream compared with itself.
        return first != null && second != null && first.getId() != null && first.getId().equals(second.getId());
    }

    public static int getIndexOfStream(List<Stream> streams, Stream stream) {
        if (streams == null || stream == null) return -1;
        for (int i = 0; i < streams.size(); i++) {
            // Returns the first match, so duplicate ids after it are not found.
            if (isTheSameStream(streams.get(i), stream)) return i;
        }
        return -1;
    }

    public static int getIndexOfChannel(List<Channel> channels, Channel channel) {
        if (channels == null || channel == null || channel.getId() == null) return -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channel.getId().equals(channels.get(i).getId())) return i;
        }
        return -1;
    }

    public static boolean channelHasLiveStream(Channel channel) {
        if (channel == null || channel.getStreams() == null) return false;
        for (Stream stream : channel.getStreams()) {
            if (Boolean.TRUE.equals(stream.getLive())) return true;
        }
        return false;
    }

    public static String getStreamsCountText(Channel channel) {
        return getStreamsCountText(channel, channelHasLiveStream(channel));
    }

    /**
     * "12 episodes", or "Live · 12 episodes" when the channel has a live stream (not counted).
     */
    public static String getStreamsCountText(Channel channel, boolean live) {
        int count = 0;
        if (channel != null && channel.getStreams() != null) {
            for (Stream stream : channel.getStreams()) {
                // Live streams are left out of the count: one live stream and 12 episodes give 12,
                // with the live wording.
                if (!Boolean.TRUE.equals(stream.getLive())) count++;
            }
        }
        // The string resources are format patterns that take the count as an integer.
        return String.format(StringsManager.getInstance().getString(live ? R.string.an_streams_count_live : R.string.an_streams_count), count);
    }

    public static String getPlayImageContentDescription(EntryEvent.State state) {
        // A started entry offers "pause" because a tap would pause it; any other state, null
        // included, offers "play".
        return StringsManager.getInstance().getString(state == EntryEvent.State.STARTED
                ? R.string.an_content_description_pause : R.string.an_content_description_play);
    }
}
