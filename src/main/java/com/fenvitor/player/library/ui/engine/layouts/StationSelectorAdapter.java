package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

/**
 * The application's stations as a plain list, in the left menu (rows) or the top menu (tiles);
 * the current station is marked and a tap opens the tapped one.
 */
public class StationSelectorAdapter extends RecyclerView.Adapter<StationSelectorAdapter.ViewHolder> {

    /**
     * Background of the row of the current station
     */
    static final int CURRENT_STATION_BACKGROUND = 0x22000000;

    private final SingleScreenActivity activity;
    private final String stationId;
    private final Application.StationSelectorEnum selectorEnum;
    private final List<Station> stations;

    public StationSelectorAdapter(SingleScreenActivity activity, String stationId, Application.StationSelectorEnum selectorEnum) {
        this.activity = activity;
        this.stationId = stationId;
        this.selectorEnum = selectorEnum;
        // The list is fetched once, when the adapter is built.
        this.stations = ApplicationManager.getInstance().getApplication().getStations();
    }

    /**
     * Closes the selector and, for another station than the current one, reloads the app on it
     * (the running screen is finished).
     */
    static void openStation(SingleScreenActivity activity, String currentStationId, String stationId) {
        // The selector closes even when the tapped station is the current one.
        activity.closeStationSelector();
        // A null id, or the current one, starts nothing.
        if (stationId != null && !stationId.equals(currentStationId)) {
            startStation(activity, stationId);
        }
    }

    /**
     * Reloads the app on the station, finishing the running screens
     */
    static void startStation(Context context, String stationId) {
        Intent intent = new Intent(context, SingleScreenActivity.class);
        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        // NEW_TASK lets a non-activity context start it; CLEAR_TASK finishes every screen in the
        // task, so the new one is alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows a station's logo and name in a row of the selector layouts
     */
    static void bindStation(View itemView, String name, String logo, boolean current) {
        ((TextView) itemView.findViewById(R.id.name)).setText(name);
        ImageView logoView = itemView.findViewById(R.id.logo);
        // A null logo clears the image so a recycled row doesn't keep the previous station's logo.
        if (logo != null) {
            GlideManager.getGlide(itemView.getContext(), logo).into(logoView);
        } else {
            logoView.setImageDrawable(null);
        }
        // Set both ways for the same reason: recycled rows must lose the highlight.
        itemView.setBackgroundColor(current ? CURRENT_STATION_BACKGROUND : Color.TRANSPARENT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tiles for the top menu, rows for any other selector kind.
        int layout = selectorEnum == Application.StationSelectorEnum.TOPMENU ? R.layout.an_station_top_item : R.layout.an_station_selector_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Station station = stations.get(position);
        bindStation(holder.itemView, station.getName(), station.getImages() != null ? station.getImages().getLogo() : null,
                station.getId().equals(stationId));
        // Uses the current station id given at construction.
        holder.itemView.setOnClickListener(v -> openStation(activity, stationId, station.getId()));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
