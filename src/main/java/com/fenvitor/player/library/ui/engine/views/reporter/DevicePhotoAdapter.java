package com.fenvitor.player.library.ui.engine.views.reporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Grid of device pictures for the reporter, one cell each; a tapped picture is posted on
 * {@link PhotoPickerBus}. The list is kept by reference, so the caller notifies its changes.
 */
public class DevicePhotoAdapter extends RecyclerView.Adapter<DevicePhotoAdapter.ViewHolder> {

    private final Context context;
    private final List<Image> images;

    public DevicePhotoAdapter(Context context, List<Image> images) {
        // This context inflates the cells and loads the pictures, in place of the parent's
        // context.
        this.context = context;
        this.images = images;
    }

    /**
     * Every picture takes one column.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // One column per picture, so the grid holds as many pictures per row as it has columns.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.an_device_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Image image = images.get(position);
        // the thumbnail when the gallery has one, else the picture itself
        GlideManager.getGlide(context, image.getThumbUri() != null ? image.getThumbUri() : image.getUri()).into(holder.image);
        // The listener is set on every bind, so a recycled cell posts the picture it now shows.
        holder.itemView.setOnClickListener(v -> PhotoPickerBus.getInstance().post(image));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
