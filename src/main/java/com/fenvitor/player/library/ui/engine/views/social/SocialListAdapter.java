/*
 * Adapter for SocialList's grid. It binds each social item's image and name into the default
 * social item layout. On a tap it posts the holder's current item to SocialItemListBus instead of
 * acting itself, and SocialList's bus subscription runs the action. It keeps the list it is given
 * without copying it, and SocialList builds a new list and adapter for each update.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.List;

public class SocialListAdapter extends RecyclerView.Adapter<SocialListAdapter.ViewHolder> {

    private static final String TAG = SocialListAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private int textColor;
    private List<SocialItem> items;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView image;
        private SocialItem item;

        public ViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.text);
            name.setTextColor(textColor);
            image = (ImageView) view.findViewById(R.id.image);

            view.setOnClickListener(
                    v -> SocialItemListBus.getInstance().post(item)
            );
        }

        public void bind(SocialItem item) {
            Log.d(TAG, "bind " + item.getName());

            if (item.getImage() != null) {
                GlideManager.getGlide(image.getContext(), Util.getEncodedUrl(item.getImage())).into(image);
            } else {
                // Resource 0 clears the image, so a recycled view whose new item has no image does
                // not keep showing the previous item's picture.
                image.setImageResource(0);
            }

            name.setText(item.getName());

            this.item = item;
        }
    }

    /**
     * Package-private, so only code in this package, such as SocialList, can create it.
     */
    SocialListAdapter(LayoutInflater layoutInflater, int textColor, List<SocialItem> items) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(layoutInflater.inflate(R.layout.an_social_item_default, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
