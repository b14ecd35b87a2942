/*
 * Shows a list of UIComponent objects in a RecyclerView, one per row. Each row is a FrameLayout
 * inflated from an_list_view_entry that hosts the component's own view. Binding moves the
 * component's view into the row; recycling calls clean on the component and drops the holder's
 * reference to it.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

public class PressCategoryViewListAdapter extends RecyclerView.Adapter<PressCategoryViewListAdapter.ViewHolder> {

    private static final String TAG = PressCategoryViewListAdapter.class.getSimpleName();

    /**
     * The caller's list itself, not a copy; its size and order define the rows.
     */
    private List<UIComponent> components;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout content;
        UIComponent uiComponent;

        public ViewHolder(FrameLayout content) {
            super(content);
            this.content = content;
        }

        public void setComponent(UIComponent uiComponent) {
            Log.d(TAG, "setComponent " + uiComponent.getTYPENAME());
            this.uiComponent = uiComponent;
            // Clears out the view of whichever component this recycled row showed before.
            content.removeAllViews();
            if (uiComponent.getView() != null) {
                // Android allows a view only one parent, and addView on a view that still has one
                // throws, so the view is detached from its previous row first.
                if(uiComponent.getView().getParent() != null) {
                    ((ViewGroup)uiComponent.getView().getParent()).removeView(uiComponent.getView());
                }
                content.addView(uiComponent.getView());
            }
        }
    }

    public PressCategoryViewListAdapter(List<UIComponent> components) {
        this.components = components;
    }

    @Override
    public PressCategoryViewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        FrameLayout content = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.an_list_view_entry, parent, false);
        ViewHolder vh = new ViewHolder(content);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UIComponent uiComponent = components.get(position);
        holder.setComponent(uiComponent);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
        // Cleans the component once its row is recycled; a later bind of that position passes the
        // same component to setComponent again.
        if(holder.uiComponent != null) {
            holder.uiComponent.clean();
            holder.uiComponent = null;
        }
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the default type, so all rows come from one holder layout.
        return super.getItemViewType(position);
    }
}
