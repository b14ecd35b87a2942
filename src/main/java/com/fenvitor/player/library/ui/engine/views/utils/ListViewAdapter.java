package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryViewListAdapter;

import java.util.List;

/**
 * The list adapter of UIComponents (one component per row) for lists of either orientation; in a
 * horizontal list (RecyclerView.HORIZONTAL) the rows wrap their width.
 */
public class ListViewAdapter extends PressCategoryViewListAdapter {

    private final int orientation;

    public ListViewAdapter(List<UIComponent> components, int orientation) {
        super(components);
        this.orientation = orientation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only horizontal lists change the row width; vertical rows keep the base adapter's.
        if (orientation == RecyclerView.HORIZONTAL) {
            // So each row is only as wide as its content and several fit side by side.
            holder.content.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return holder;
    }
}
