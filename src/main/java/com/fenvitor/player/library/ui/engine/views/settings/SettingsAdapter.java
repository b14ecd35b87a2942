/*
 * Binds each Config to one section row: the title is filled and hidden when it is null, and a
 * UIComponent built from the Config's UIObject by UIComponentFactory puts its view into the row's
 * content frame. Each ViewHolder owns at most one component at a time. clean() empties the frame
 * and cleans that component, and it runs both before each rebind and in onViewRecycled, so a row
 * never keeps the previous section's component. The parent component supplies the context and
 * parent of every built component, and the fragment manager is passed through to them.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

/**
 * Sections of the settings list: each row is the optional title of a Config above the component
 * built from its layout object. A row's component lives while the row is bound and is cleaned
 * when the row is recycled (also when the list drops its adapter).
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private final List<Config> configs;
    private final UIComponent parent;
    private final FragmentManager fragmentManager;

    public SettingsAdapter(List<Config> configs, UIComponent parent, FragmentManager fragmentManager) {
        this.configs = configs;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.an_settings_section, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Config config = configs.get(position);
        holder.title.setText(config.getTitle());
        holder.title.setVisibility(config.getTitle() != null ? View.VISIBLE : View.GONE);

        // Cleaning before building is needed because a holder can be rebound without passing
        // through onViewRecycled. Without it, the old view would stay in the frame beside the new
        // one and the old component would never be cleaned.
        holder.clean();
        UIObject uiObject = config.getUiObject();
        // The typename attribute selects the component, with an empty string when it is absent.
        // The result is checked for null below.
        holder.component = UIComponentFactory.getUIComponent(uiObject.getAttributeStringValue("typename", ""),
                uiObject.getParams(), uiObject.getPrivateParams(), parent.getContext(), parent, fragmentManager);
        // A null component, or one with no view, leaves the frame empty while the title still
        // shows.
        if (holder.component != null && holder.component.getView() != null) {
            holder.content.addView(holder.component.getView());
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cleans the component as the row leaves the screen, so it does not live on in the
        // recycled pool until the next bind.
        holder.clean();
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final FrameLayout content;
        /**
         * The component whose view is currently in content, or null when there is none.
         */
        private UIComponent component;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }

        void clean() {
            // Runs even when component is null, so the frame is always emptied.
            content.removeAllViews();
            if (component != null) {
                component.clean();
                component = null;
            }
        }
    }
}
