/*
 * Suggests stations for the directory's search field, matching any name that contains the typed
 * text regardless of case, and opens the tapped one. The filter always reads the complete list
 * kept in stations, while ArrayAdapter's own copy holds only the current matches. performFiltering
 * builds the match list, publishResults swaps it into that copy, and getView binds each match with
 * the shared row helper of StationSelectorAdapter.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of the directory's search field: the stations whose name contains the typed text;
 * a tap on a suggestion opens the station.
 */
public class SearchStationAdaptor extends ArrayAdapter<Station> {

    private final SingleScreenActivity activity;
    /**
     * The caller's full list, never cleared here, so each new search starts from every station
     * rather than from the previous matches.
     */
    private final List<Station> stations;

    public SearchStationAdaptor(SingleScreenActivity activity, int resource, List<Station> stations) {
        // The superclass gets a copy because publishResults calls clear() and addAll() on the
        // adapter's list, and that must not empty the stations field.
        super(activity, resource, new ArrayList<>(stations));
        this.activity = activity;
        this.stations = stations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.an_station_selector_item, parent, false);
        final Station station = getItem(position);
        StationSelectorAdapter.bindStation(view, station.getName(), station.getImages() != null ? station.getImages().getLogo() : null, false);
        // The last station's id counts as the current one, so tapping it only closes the selector,
        // while any other id restarts the screen on that station.
        view.setOnClickListener(v -> StationSelectorAdapter.openStation(activity, ApplicationManager.getLastStationId(), station.getId()));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Station> found = new ArrayList<>();
                // With a null or empty constraint the text is "", which every name contains, so
                // all stations with a name are listed.
                String text = constraint != null ? constraint.toString().toLowerCase(Locale.getDefault()) : "";
                for (Station station : stations) {
                    // Stations without a name never match. Example: typing "RO" lowercases to "ro"
                    // and matches "Metro FM".
                    if (station.getName() != null && station.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(station);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first stops matches from an earlier search staying in the list when a
                // later search finds fewer.
                clear();
                if (results.values != null) {
                    addAll((List<Station>) results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The station name is what stands for a chosen suggestion when it is shown as
                // text.
                return ((Station) resultValue).getName();
            }
        };
    }
}
