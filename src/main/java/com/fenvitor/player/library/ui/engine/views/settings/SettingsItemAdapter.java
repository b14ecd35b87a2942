/*
 * Renders SettingsItem rows and turns taps into bus events. bind fills the texts, picks the icon
 * source, and shows the switch or the arrow according to the item's type. It then attaches
 * listeners that post the item itself on SettingsEventBus for a click and on
 * SettingsLongClickEventBus for a long click. The adapter changes nothing in response; subscribers
 * of those buses decide what a tap means. setSettingsItems swaps the whole list and redraws every
 * row.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Shows settings items as rows; a click on a row is posted on SettingsEventBus and a long click
 * on SettingsLongClickEventBus, where the owning view picks the items of its own class.
 */
public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {

    /**
     * Held as given and not copied, so changes made to the list elsewhere need setSettingsItems or
     * a notify call before rows reflect them.
     */
    private List<SettingsItem> settingsItems;

    public SettingsItemAdapter(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
    }

    public void setSettingsItems(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
        // The old and new lists are not compared, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_settings_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(settingsItems.get(position));
    }

    @Override
    public int getItemCount() {
        return settingsItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView primaryText;
        private final TextView secondaryText;
        private final View arrow;
        private final SwitchCompat switchView;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            primaryText = itemView.findViewById(R.id.primary_text);
            secondaryText = itemView.findViewById(R.id.secondary_text);
            arrow = itemView.findViewById(R.id.arrow);
            switchView = itemView.findViewById(R.id.switch_view);
        }

        void bind(final SettingsItem item) {
            primaryText.setText(item.getPrimaryText());
            secondaryText.setText(item.getSecondaryText());
            // Only null hides the secondary text; an empty string keeps the view visible.
            secondaryText.setVisibility(item.getSecondaryText() != null ? View.VISIBLE : View.GONE);

            // Icon priority: a non-zero imageRes wins over imageUri, which is loaded with Glide,
            // and with neither the icon is hidden. An item that has both a resource and a URI
            // shows only the resource.
            if (item.getImageRes() != 0) {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(item.getImageRes());
            } else if (item.getImageUri() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(itemView.getContext(), item.getImageUri()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // a switch row shows its state; the row click (posted below) is what changes it
            boolean isSwitch = item.getType() == SettingsItem.Type.SWITCH;
            switchView.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
            // Runs for text rows too, keeping the hidden switch in step with the item so a
            // recycled holder never carries the previous row's state.
            switchView.setChecked(item.isChecked());
            // The arrow shows only for TEXT with hideArrow false. It is gone for TEXT with
            // hideArrow true, and gone for SWITCH whatever hideArrow is.
            arrow.setVisibility(!isSwitch && !item.isHideArrow() ? View.VISIBLE : View.GONE);

            // Both listeners are replaced on every bind and capture this bind's item, so a
            // recycled row always posts its current item.
            itemView.setOnClickListener(v -> SettingsEventBus.getInstance().post(item));
            itemView.setOnLongClickListener(v -> {
                SettingsLongClickEventBus.getInstance().post(item);
                // Returning true consumes the long click, so the plain click listener does not
                // also fire.
                return true;
            });
        }
    }
}
