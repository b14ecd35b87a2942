package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Image and download helpers shared by the stream and channel rows.
 */
public class StreamListUtility {

    private StreamListUtility() {
    }

    /**
     * Loads the stream image, or its channel's image when it has none, with the stream-type
     * placeholder shown while loading and when both are missing.
     */
    public static void setImageLogicWithDefaults(ImageView imageView, Stream stream, int cornerRadius) {
        String imageUrl = stream.getImage();
        // An empty or null stream image falls back to the channel image. Without a channel it
        // stays empty, and the placeholder is shown.
        if (TextUtils.isEmpty(imageUrl) && stream.getChannel() != null) {
            imageUrl = stream.getChannel().getImage();
        }
        loadImage(imageView, imageUrl, resourcePlaceHolder(stream), cornerRadius);
    }

    /**
     * Loads the channel image; the placeholder follows the type of the channel's first stream.
     */
    public static void setImageLogicWithDefaults(ImageView imageView, Channel channel, int cornerRadius) {
        // A channel with a null or empty stream list gets the headphones placeholder.
        Stream first = channel.getStreams() == null || channel.getStreams().isEmpty() ? null : channel.getStreams().get(0);
        loadImage(imageView, channel.getImage(), resourcePlaceHolder(first), cornerRadius);
    }

    private static void loadImage(ImageView imageView, String imageUrl, @DrawableRes int placeHolder, int cornerRadius) {
        if (TextUtils.isEmpty(imageUrl)) {
            // Setting the placeholder directly also replaces the image a recycled view was still
            // showing.
            imageView.setImageResource(placeHolder);
            return;
        }
        // A failed load shows the same placeholder as a missing image.
        RequestOptions options = new RequestOptions().placeholder(placeHolder).error(placeHolder);
        // A radius of zero or less adds no transformation, so the ImageView's own scale type
        // applies.
        if (cornerRadius > 0) {
            // the crop is given here too, since an explicit transformation replaces the scale-type one
            options = options.transform(new CenterCrop(), new RoundedCorners(cornerRadius));
        }
        GlideManager.getGlide(imageView.getContext(), imageUrl).apply(options).into(imageView);
    }

    /**
     * Video icon for video streams, headphones for everything else (also for a missing stream).
     */
    @DrawableRes
    public static int resourcePlaceHolder(Stream stream) {
        // A null stream gets the headphones icon.
        return stream != null && Util.isVideo(stream) ? R.drawable.an_ic_stream_video : R.drawable.an_ic_stream_headphones;
    }

    /**
     * Only recorded files can be saved: live streams and streams played through another service
     * (YouTube, Dailymotion, a phone line, a web page) cannot.
     */
    public static boolean streamCanBeDownloaded(Stream stream) {
        Stream.TypeEnum type = stream.getType();
        // getLive() is a Boolean, so null counts as not live.
        return !Boolean.TRUE.equals(stream.getLive()) && type != Stream.TypeEnum.YOUTUBE
                && type != Stream.TypeEnum.DAILYMOTION && type != Stream.TypeEnum.CTL && type != Stream.TypeEnum.HTML;
    }

    /**
     * A download is refused when the stream cannot be saved, or when it belongs to a premium
     * channel and the user has not bought premium.
     */
    public static boolean isDownloadRestrictedForStream(Stream stream) {
        Channel channel = stream.getChannel();
        // A channel that is null, or whose premium flag is null, never locks the download.
        boolean premiumLocked = channel != null && Boolean.TRUE.equals(channel.getPremiumContent())
                && !PlayBillingManager.getInstance().isPremiumUser();
        // Example: a recorded episode of a premium channel is refused for a non-premium user, but
        // allowed once premium is bought.
        return !streamCanBeDownloaded(stream) || premiumLocked;
    }
}
