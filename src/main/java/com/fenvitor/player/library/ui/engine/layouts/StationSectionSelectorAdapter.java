/*
 * Shows the sectioned station selector from an ordered list of section headers and station
 * entries. The list is shown in the given order and never changed here. Each header gets the
 * section-title layout. Every other element is bound as a station row through
 * StationSelectorAdapter's helpers, which mark the current station and open the tapped one.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;

import java.util.List;

/**
 * Left menu station selector grouped in sections: a title row per section followed by its
 * stations; the current station is marked and a tap opens the tapped one.
 */
public class StationSectionSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STATION = 1;

    private final SingleScreenActivity activity;
    /**
     * The station the screen shows. It marks the current row, and openStation only closes the
     * selector when this station is tapped again.
     */
    private final String stationId;
    private final List<StationSectionElement> items;

    public StationSectionSelectorAdapter(SingleScreenActivity activity, String stationId, List<StationSectionElement> items) {
        this.activity = activity;
        this.stationId = stationId;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a StationSectionHeader counts as a station and is later cast to
        // StationSectionInfo.
        return items.get(position) instanceof StationSectionHeader ? TYPE_HEADER : TYPE_STATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use the same title layout as the station directory, and stations use the plain
        // selector row.
        int layout = viewType == TYPE_HEADER ? R.layout.an_station_section_header : R.layout.an_station_selector_item;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StationSectionElement element = items.get(position);
        if (element instanceof StationSectionHeader) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(((StationSectionHeader) element).getName());
        } else {
            final StationSectionInfo info = (StationSectionInfo) element;
            // The id must not be null here, since equals is called on it.
            StationSelectorAdapter.bindStation(holder.itemView, info.getName(), info.getImage(), info.getId().equals(stationId));
            // A tap on any other station restarts the screen on it.
            holder.itemView.setOnClickListener(v -> StationSelectorAdapter.openStation(activity, stationId, info.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
