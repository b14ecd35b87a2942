/*
 * Binds each Album to a row showing its name, its picture count and a cover loaded by Glide from
 * the MediaStore external images Uri. A tap posts the bound Album on PhotoPickerBus.
 * getSpanSizeLookup gives every position the full three columns, so in a three-column
 * GridLayoutManager each folder sits alone on its row.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * The device gallery's folders as full-width rows (cover, name, picture count) in the reporter's
 * grid; a tapped folder is posted on {@link PhotoPickerBus}.
 */
public class DeviceFolderAdapter extends RecyclerView.Adapter<DeviceFolderAdapter.ViewHolder> {

    /**
     * A row spans the whole three-column grid of the reporter.
     */
    private static final int ROW_SPAN = 3;

    /**
     * Kept by reference, not copied; the caller must notify the adapter when it changes the list.
     */
    private final List<Album> albums;

    public DeviceFolderAdapter(List<Album> albums) {
        this.albums = albums;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // A new lookup is built per call and ignores the position.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ROW_SPAN;
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.an_device_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        // Converted to text because setText with an int would treat it as a string resource id.
        holder.count.setText(String.valueOf(album.getCount()));
        // The cover id is appended as a path segment; for example id 42 gives the external images
        // Uri followed by "/42".
        Uri cover = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(album.getCoverId()));
        GlideManager.getGlide(holder.itemView.getContext(), cover).into(holder.image);
        // The listener is replaced on every bind, so a recycled row posts the album it now shows.
        holder.itemView.setOnClickListener(v -> PhotoPickerBus.getInstance().post(album));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
