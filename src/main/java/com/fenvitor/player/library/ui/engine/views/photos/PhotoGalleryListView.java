/*
 * Lists the station's photo galleries in a grid fed by a PhotoGalleryManager subscription.
 * generateView builds the grid with a loading spinner and subscribes by station id. Each delivery
 * hides the spinner and replaces the adapter's list. Tapping a gallery opens a PhotoListView for
 * that gallery's id through the UI engine. clean unsubscribes, so updates stop once the component
 * is torn down.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.photos.PhotoGalleryManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Every photo album of the station in a two-column grid; an album opens its photos.
 */
public class PhotoGalleryListView extends UIComponent {

    public static final String TYPENAME = "photos_list";
    private static final int SPAN_COUNT = 2;

    /**
     * Held only so that clean can end it. It is null before generateView and after clean.
     */
    private Subscription subscription;

    public PhotoGalleryListView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    /**
     * Builds the engine descriptor that opens this list under a given parent, with no extra
     * parameters.
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        // Reuses the news list layout, which supplies the spinner and the RecyclerView needed
        // here.
        View view = getLayoutInflater().inflate(R.layout.an_news_list_fragment, null);
        SpinKitView loading = view.findViewById(R.id.spin_kit);
        loading.setIndeterminateDrawable(new CubeGrid());
        loading.getIndeterminateDrawable().setColor(getColor(R.color.an_loading_indicator_color));
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // Every item gets the standard padding on all four sides. Neighbours therefore sit two
        // paddings apart, and the outer items sit one padding in from the grid edge.
        list.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_standard));
        GalleriesAdapter adapter = new GalleriesAdapter();
        list.setAdapter(adapter);

        // Every emission, not only the first, hides the spinner and swaps in the new list.
        subscription = PhotoGalleryManager.getInstance().subscribeToPhotoGalleries(galleries -> {
            loading.setVisibility(View.GONE);
            adapter.setGalleries(galleries);
        }, getStationId());
        return view;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check covers clean running before generateView, or running twice.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_photos_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private class GalleriesAdapter extends RecyclerView.Adapter<GalleryHolder> {
        /**
         * Starts empty, so getItemCount is zero until the first delivery.
         */
        private List<PhotoGallery> galleries = new ArrayList<>();

        /**
         * Keeps the given list itself, not a copy, and redraws every row.
         */
        void setGalleries(List<PhotoGallery> galleries) {
            this.galleries = galleries;
            notifyDataSetChanged();
        }

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.an_photo_gallery_list_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(GalleryHolder holder, int position) {
            // Position indexes the current list directly, so it must match the count reported
            // after the last notifyDataSetChanged.
            holder.bind(galleries.get(position));
        }

        @Override
        public int getItemCount() {
            return galleries.size();
        }
    }

    private class GalleryHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView text;
        private final TextView date;

        GalleryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
        }

        /**
         * Runs for each bound position, so a recycled holder gets every field set again, including
         * its click listener.
         */
        void bind(PhotoGallery gallery) {
            text.setText(gallery.getName());
            // e.g. "05 Mar 2021", as in the photo gallery preview
            date.setText(gallery.getDate() != null ? new SimpleDateFormat("dd MMM yyyy").format(gallery.getDate()) : null);
            // A gallery without an image shows the bundled default picture.
            if (gallery.getImage() != null) {
                GlideManager.getGlide(getContext(), gallery.getImage()).into(image);
            } else {
                GlideManager.getGlide(getContext(), R.drawable.photo_gallery_preview_default_image).into(image);
            }
            // The gallery id is passed as the album id that PhotoListView reads back.
            itemView.setOnClickListener(v -> openView(PhotoListView.createUIObject(PhotoGalleryListView.this, gallery.getId())));
        }
    }
}
