/*
 * Shows a station's social items as a strip of tiles, each a fifth of the screen wide, and runs
 * the social action for a tile when it is tapped. SocialPreview creates the adapter with its text
 * color, its orientation and itself, then calls setItems whenever new items arrive. The adapter
 * copies those items into its own list and redraws every tile. Each view holder keeps the item
 * last bound to it, so a tap acts on whatever that holder currently shows.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

public class SocialItemsPreviewAdapter extends RecyclerView.Adapter<SocialItemsPreviewAdapter.ViewHolder> {

    private static final String TAG = SocialItemsPreviewAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private Integer textColor;
    /**
     * Owned by the adapter: setItems refills this list in place and does not keep the caller's
     * list.
     */
    private List<SocialItem> items = new ArrayList<>();
    private SocialPreview socialPreview;
    /**
     * Per instance, set by the constructor;
     * onCreateViewHolder reads this instance's value.
     */
    private int orientation;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;
        private SocialItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            text.setTextColor(textColor);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            // Integer division of the display width in pixels, e.g. 1080 px gives 216 px per tile,
            // and 1084 px also gives 216 px.
            int width = deviceWidth / 5;


            // Overwrites the width in the layout params that inflate(..., parent, false) created,
            // so the tile has this width before it is laid out.
            itemView.getLayoutParams().width = width;

            itemView.setOnClickListener(view -> {
                // Reads item when the tap happens, so it acts on the item most recently passed to
                // bind, with the station looked up by the preview's station id.
                Actions.executeSocialAction(socialPreview, item, StationManager.getInstance().getStation(socialPreview.getStationId()));
            });
        }

        public void bind(SocialItem item) {
            Log.d(TAG, "bind " + item.getName());

            if (item.getImage() != null) {
                GlideManager.getGlide(image.getContext(), Util.getEncodedUrl(item.getImage())).into(image);
            } else {
                // Resource 0 clears the image, so a recycled holder whose new item has no image
                // stops showing the previous item's picture.
                image.setImageResource(0);
            }

            text.setText(item.getName());

            this.item = item;
        }
    }

    public SocialItemsPreviewAdapter(LayoutInflater layoutInflater, int textColor, int orientation, SocialPreview socialPreview) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.socialPreview = socialPreview;
        this.orientation = orientation;
    }

    /**
     * Clears and refills the held list, then notifyDataSetChanged rebinds every visible holder; an
     * empty list leaves the strip empty.
     */
    public void setItems(List<SocialItem> s) {
        items.clear();
        items.addAll(s);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        // This compares against the orientation that SocialPreview derives from its list_type
        // attribute: vertical uses the an_social_item layout, and any other value uses the default
        // layout that SocialListAdapter also uses.
        if (orientation == GridLayoutManager.VERTICAL) {
            return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item, parent, false));
        } else {
            return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item_default, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "size=" + items.size());
        return items.size();
    }
}
