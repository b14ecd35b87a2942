/*
 * Shows the full details of one music track. createUIObject packs the track and a placeholder
 * gradient into private params, and the constructor reads them back under the same two keys.
 * onViewCreated fills the layout with the logo or placeholder, name, artist, album, first tag as
 * genre, duration and a description. If the track has a YouTube video, a full-width 16:9 thumbnail
 * is shown and tapping it plays the video as a stream built in playStream; otherwise the play
 * button is hidden.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;

public class MusicTrackView extends UIComponent {
    public static final String TYPENAME = "music_track_view";
    private MusicTrack musicTrack;
    private GradientDrawable gradientPlaceHolder;

    public MusicTrackView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        // The keys and types must match those written by createUIObject, or the casts fail.
        musicTrack = (MusicTrack) getUIAttribute("music_track").getValue();
        gradientPlaceHolder = (GradientDrawable) getUIAttribute("music_place_holder").getValue();
    }

    /**
     * Called by the track grid adapter when a card is tapped, passing the card's placeholder so
     * both use the same colour.
     */
    public static UIObject createUIObject(UIComponent parent, MusicTrack musicTrack, GradientDrawable gradientPlaceHolder) {
        UIObject uiObject = new UIObject(MusicTrackView.TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("music_track", musicTrack));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("music_place_holder", gradientPlaceHolder));
        return uiObject;
    }

    @Override
    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_music_track_view, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        ImageView musicLogo = view.findViewById(R.id.musicLogo);
        // With an image, it loads and fits to centre; without one, it shows the gradient with the
        // song icon kept at its own size inside.
        if (musicTrack.getImage() != null) {
            GlideManager.getGlide(view.getContext(), musicTrack.getImage()).into(musicLogo);
            musicLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            musicLogo.setBackground(gradientPlaceHolder);
            musicLogo.setImageResource(R.drawable.song);
            musicLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        TextView song = view.findViewById(R.id.musicSong);
        song.setText(getName(musicTrack));

        TextView artist = view.findViewById(R.id.musicArtist);
        artist.setText(musicTrack.getArtist());

        TextView musicAlbumText = view.findViewById(R.id.musicAlbumText);
        musicAlbumText.setText(StringsManager.getInstance().getString(R.string.an_album));

        TextView musicAlbum = view.findViewById(R.id.musicAlbum);
        musicAlbum.setText(musicTrack.getAlbum());

        View musicDetails = view.findViewById(R.id.musicDetails);
        // An empty or null album hides the whole album row, labels included.
        if (TextUtils.isEmpty(musicTrack.getAlbum())) {
            musicDetails.setVisibility(View.GONE);
            musicAlbum.setVisibility(View.GONE);
            musicAlbumText.setVisibility(View.GONE);
        }

        TextView musicGenreText = view.findViewById(R.id.musicGenreText);
        musicGenreText.setText(StringsManager.getInstance().getString(R.string.an_genre));

        TextView musicGenre = view.findViewById(R.id.musicGenre);
        // Only the first tag is shown; with no tags the genre text keeps its layout default.
        if (musicTrack.getTags() != null && musicTrack.getTags().size() > 0) {
            musicGenre.setText(musicTrack.getTags().get(0));
        }

        TextView musicDurationText = view.findViewById(R.id.musicDurationText);
        musicDurationText.setText(StringsManager.getInstance().getString(R.string.an_duration));

        TextView musicDuration = view.findViewById(R.id.musicDuration);
        if (musicTrack.getDuration() != null) {
            musicDuration.setText(DateUtil.secondsToMusicFormat(musicTrack.getDuration()));
        }

        ImageView imageView = view.findViewById(R.id.imageView);

        TextView musicDescription = view.findViewById(R.id.musicDescription);
        // Precedence: the track's own description, then the YouTube video's description; both are
        // parsed as HTML.
        if (!TextUtils.isEmpty(musicTrack.getDescription())) {
            musicDescription.setText(Html.fromHtml(musicTrack.getDescription()));
        } else if (musicTrack.getYoutubeVideo() != null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getDescription())) {
            musicDescription.setText(Html.fromHtml(musicTrack.getYoutubeVideo().getDescription()));
        }

        PlayButtonStream play = view.findViewById(R.id.play);
        play.setColor(Color.WHITE);
        View musicImage = view.findViewById(R.id.musicImage);
        if (musicTrack.getYoutubeVideo() != null) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int screenWidth = displayMetrics.widthPixels;
            imageView.getLayoutParams().width = screenWidth;
            // The height keeps a 16:9 ratio, e.g. a 1080 px wide screen gives 9*1080/16 = 607.5,
            // truncated to 607.
            imageView.getLayoutParams().height = (int) (9 * screenWidth / 16.0f);
            GlideManager.getGlide(view.getContext(), musicTrack.getYoutubeVideo().getImage()).into(imageView);

            // The tap target is the musicImage container, not the play button itself.
            musicImage.setOnClickListener(v -> {
                playStream(musicTrack);
            });
        } else {
            play.setVisibility(View.GONE);
        }
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Wraps the YouTube video in a non-live Stream whose id and url are both the video id. Its
     * channel has an empty name and the id "Youtube-" plus the video id.
     */
    private void playStream(MusicTrack musicTrack) {
        Channel channel = new Channel();
        channel.setName("");
        channel.setId("Youtube" + "-" + musicTrack.getYoutubeVideo().getId() );
        channel.setStreams(new ArrayList<>());

        Stream stream = new Stream();
        stream.setType(Stream.TypeEnum.YOUTUBE);
        stream.setId(musicTrack.getYoutubeVideo().getId());
        stream.setUrl(musicTrack.getYoutubeVideo().getId());
        stream.setImage(musicTrack.getYoutubeVideo().getImage());
        // Example: artist "A" and name "B" give "A - B"; a null part is formatted as "null".
        stream.setName(String.format("%s - %s", musicTrack.getArtist(), musicTrack.getName()));
        if (musicTrack.getDuration() != null) {
            stream.setDuration(Long.valueOf(musicTrack.getDuration()));
        }
        stream.setChannel(channel);
        stream.setLive(false);

        PlayerManager.getInstance().play(stream);
    }

    /**
     * Falls back to the YouTube video's name, and returns an empty string rather than null when
     * neither is set.
     */
    private String getName(MusicTrack musicTrack){
        if(!TextUtils.isEmpty(musicTrack.getName()))
            return musicTrack.getName();
        else if(musicTrack.getYoutubeVideo()!=null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getName()))
            return musicTrack.getYoutubeVideo().getName();

        return "";
    }
}
