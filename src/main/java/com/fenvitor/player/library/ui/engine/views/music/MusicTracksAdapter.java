/*
 * Feeds a RecyclerView grid of music tracks. Each card shows a title, the artist line followed by
 * an optional duration and description separated by bullets, and an icon; tapping a card opens
 * MusicTrackView for that track. Placeholder gradients are built once from colour lists, and each
 * track id is given one in round-robin order, remembered in a map so the track keeps its colour on
 * rebind and in the detail view. insertMusicTrack keeps the list length fixed by adding at the
 * front and dropping the last entry.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for list of music tracks
 */

public class MusicTracksAdapter extends RecyclerView.Adapter<MusicTracksAdapter.ViewHolder> {

    private List<MusicTrack> musicTracks = new LinkedList<>();
    private LayoutInflater layoutInflater;

    private List<GradientDrawable> placeholders = new ArrayList<>();
    /**
     * Counts ids assigned so far; the next id gets counter modulo the placeholder count.
     */
    private int placeholdersCounter;
    /**
     * Maps a track id to its placeholder index.
     */
    private Map<String, Integer> placeholdersMap;

    private Integer cardTextColor;
    private GradientDrawable gradientBg;
    private UIComponent parent;

    /**
     * One gradient per colour list; the list must be non-empty because bind takes an index modulo
     * its size.
     */
    MusicTracksAdapter(UIComponent parent, LayoutInflater layoutInflater, ArrayList<ArrayList<String>> defaultPlaceholderIcons, Integer textColor, GradientDrawable gradientBg) {
        this.layoutInflater = layoutInflater;
        for (ArrayList<String> colors : defaultPlaceholderIcons) {
            placeholders.add(MusicTracksManager.getInstance().getGradienDrawable(colors));
        }
        this.cardTextColor = textColor;
        this.placeholdersMap = new HashMap<>();
        this.gradientBg = gradientBg;
        this.parent = parent;
    }

    /**
     * Keeps the caller's list itself, so insertMusicTrack later changes that list.
     */
    void setMusicTracks(List<MusicTrack> musicTracks) {
        this.musicTracks = musicTracks;
        notifyDataSetChanged();
    }

    /**
     * Example: [A, B, C] plus X becomes [X, A, B, C], then the last entry is removed, giving [X,
     * A, B]. On an empty list, X is added and then removed again.
     */
    void insertMusicTrack(MusicTrack musicTrack) {
        musicTracks.add(0, musicTrack);
        notifyItemInserted(0);
        int lastIndex = musicTracks.size() - 1;
        musicTracks.remove(lastIndex);
        notifyItemRemoved(lastIndex);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_music_track_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MusicTrack musicTrack = musicTracks.get(position);
        holder.bind(musicTrack);
    }

    @Override
    public int getItemCount() {
        return musicTracks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View infoLayout;
        TextView title;
        TextView info;
        ImageView icon;

        ViewHolder(View v) {
            super(v);
            infoLayout = v.findViewById(R.id.info_layout);
            title = v.findViewById(R.id.title);
            info = v.findViewById(R.id.info);
            icon = v.findViewById(R.id.icon);
        }

        public void bind(MusicTrack musicTrack) {
            // When both the track name and the video name are empty, the title is left untouched.
            if(TextUtils.isEmpty(musicTrack.getName())){
                if(musicTrack.getYoutubeVideo()!=null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getName()))
                    title.setText(musicTrack.getYoutubeVideo().getName());
            }else {
                title.setText(musicTrack.getName());
            }

            title.setTextColor(cardTextColor);

            // setText resets the line before the appends, giving "artist • duration • description"
            // with the missing parts left out.
            info.setText(musicTrack.getArtist());
            info.setTextColor(cardTextColor);

            GradientDrawable placeHolder;
            Integer mapPosition;
            placeHolder = new GradientDrawable();
            if (musicTrack.getDuration() != null) {
                info.append(" \u2022 "); //bullet point
                info.append(TimeUtil.formatTime(musicTrack.getDuration()));
            }
            if (!TextUtils.isEmpty(musicTrack.getDescription())) {
                info.append(" \u2022 ");
                info.append(musicTrack.getDescription());
            }

            // Example with three placeholders: tracks a, b, c and d bound for the first time get
            // 0, 1, 2 and 0; rebinding b reuses 1.
            mapPosition = placeholdersMap.get(musicTrack.getId());
            if (mapPosition == null) {
                mapPosition = (placeholdersCounter) % placeholders.size();
                placeholdersCounter++;
                placeholdersMap.put(musicTrack.getId(), mapPosition);
            }
            placeHolder = placeholders.get(mapPosition);
            icon.setBackground(placeHolder);
            // The placeholder and icon show before the image loads, and song_padding also replaces
            // the image on a load error.
            icon.setImageResource(R.drawable.song_padding);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            if (musicTrack.getImage() != null) {
                GlideManager.getGlide(icon.getContext(), musicTrack.getImage())
                        .apply(new RequestOptions().error(R.drawable.song_padding))
                        .into(icon);
            }

            infoLayout.setBackground(gradientBg);
            GradientDrawable finalPlaceHolder = placeHolder;
            itemView.setOnClickListener(view -> {
                // Passes the same placeholder to the detail view so both use the same colour.
                parent.openView(MusicTrackView.createUIObject(parent, musicTrack, finalPlaceHolder));
            });
        }
    }
}
