/*
 * RecyclerView adapter that draws each Photo's image in a grid cell. Tapping a cell builds the
 * image URIs of every item and opens a PhotoDialog at the tapped position under the tag
 * "photoDialog". PhotoListFragment looks that tag up to dismiss the dialog. The adapter keeps the
 * caller's list as given.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal RecyclerView adapter where each item is a photo in the gallery.
 */
public class PhotoListViewAdapter extends RecyclerView.Adapter<PhotoListViewAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Held by reference, so the caller's list is what the adapter reads.
     */
    private List<Photo> items;

    /**
     * Fragment manager used to show the photo dialog.
     */
    private FragmentManager manager;

    // non-public
    PhotoListViewAdapter(LayoutInflater layoutInflater, FragmentManager manager, List<Photo> items) {
        this.layoutInflater = layoutInflater;
        this.items = items;

        this.manager = manager;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the item view itself.
        return new ViewHolder(layoutInflater.inflate(R.layout.an_photo_list_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);

            // click on image to show dialog
            itemView.setOnClickListener((view) -> {
                PhotoDialog dialog = new PhotoDialog();

                // get all album photos to pass in a dialog for swiping
                List<String> imagesUri = new ArrayList<>();
                // Every item is added, even one with a null image, so index i here matches adapter
                // position i.
                for (Photo photo : items) {
                    imagesUri.add(photo.getImage());
                }

                dialog.setPhotosUri(imagesUri);
                // The adapter position indexes into imagesUri, because both follow the order of
                // items.
                dialog.setCurrentPosition(this.getAdapterPosition());
                dialog.show(manager, "photoDialog");
            });
        }

        public void bind(Photo photo) {
            // A photo without an image gets resource 0, which clears any picture left over from a
            // recycled holder.
            if (photo.getImage() != null) {
                GlideManager.getGlide(image.getContext(), photo.getImage()).into(image);
            } else {
                // photo has no image, clear the view
                image.setImageResource(0);
            }
        }

    }
}
