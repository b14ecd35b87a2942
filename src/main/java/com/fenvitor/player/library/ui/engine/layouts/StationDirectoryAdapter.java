/*
 * Builds the station directory list from three station lists handed in by setFav, setRec and
 * setAll. Each setter sorts its list in place and then rebuilds rows, the flat sequence of
 * section-title rows and station rows. When an application menu header image URL exists, one image
 * row comes before rows, so every position is shifted by headerCount(). Station rows open the
 * station, and their star toggles the favourite mark through RealmStationManager.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.directory.RealmStationManager;
import com.fenvitor.player.library.ui.utils.Actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The station directory: the application menu's header image (if any), then the favourite
 * stations (latest marked first), the recent ones (latest first) and all stations (by name), each
 * section under a title. A station row opens the station; its star marks or unmarks it as
 * favourite.
 */
public class StationDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType, which onCreateViewHolder uses to choose the layout
     * to inflate.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_STATION = 2;

    private final SingleScreenActivity activity;
    private final String headerImageUrl;
    private List<StationDirectoryInfo> fav = new ArrayList<>();
    private List<StationDirectoryInfo> rec = new ArrayList<>();
    private List<StationDirectoryInfo> all = new ArrayList<>();
    /**
     * Flat list shown below the optional image row. It is rebuilt from fav, rec and all after
     * every setter call.
     */
    private List<StationDirectoryInfo> rows = new ArrayList<>();

    public StationDirectoryAdapter(SingleScreenActivity activity) {
        this.activity = activity;
        this.headerImageUrl = ApplicationManager.getInstance().appMenuHeaderImageUrl();
    }

    public void setFav(List<StationDirectoryInfo> fav) {
        // Newest first: favourites with timestamps 300 and 100 are shown in the order 300, 100.
        // The caller's list is reordered.
        Collections.sort(fav, (a, b) -> Long.compare(b.getFavouriteTimestamp(), a.getFavouriteTimestamp()));
        this.fav = fav;
        buildRows();
    }

    public void setRec(List<StationDirectoryInfo> rec) {
        Collections.sort(rec, (a, b) -> Long.compare(b.getRecentTimestamp(), a.getRecentTimestamp()));
        this.rec = rec;
        buildRows();
    }

    public void setAll(List<StationDirectoryInfo> all) {
        // String.valueOf turns a null name into "null", so the sort never fails on a nameless
        // station, which is then placed as if that were its name.
        Collections.sort(all, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
        this.all = all;
        buildRows();
    }

    private void buildRows() {
        rows = new ArrayList<>();
        // The fixed call order puts favourites first, then recent, then all stations. A station
        // can appear in more than one section.
        addSection(R.string.an_directory_favourites, fav);
        addSection(R.string.an_directory_recent, rec);
        addSection(R.string.an_directory_all, all);
    }

    private void addSection(int titleRes, List<StationDirectoryInfo> stations) {
        // An empty list adds neither a title nor rows, so no title is shown without stations below
        // it.
        if (!stations.isEmpty()) {
            // Built with the title-only constructor, so it has no station and isHeader() is true
            // for it.
            rows.add(new StationDirectoryInfo(StringsManager.getInstance().getString(titleRes)));
            rows.addAll(stations);
        }
    }

    private int headerCount() {
        // An empty or null URL means no image row, and then positions map straight onto rows.
        return TextUtils.isEmpty(headerImageUrl) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER_IMAGE;
        }
        // Example with an image row: position 0 is the image and position 1 is rows[0], the
        // favourites title when there are favourites.
        return rows.get(position - headerCount()).isHeader() ? TYPE_TITLE : TYPE_STATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER_IMAGE) {
            layout = R.layout.an_station_directory_header;
        } else if (viewType == TYPE_TITLE) {
            layout = R.layout.an_station_section_header;
        } else {
            layout = R.layout.an_station_directory_item;
        }
        // An empty anonymous holder is enough, because binding looks views up on itemView by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (position < headerCount()) {
            ImageView image = itemView.findViewById(R.id.image);
            GlideManager.getGlide(itemView.getContext(), headerImageUrl).into(image);
            final String target = ApplicationManager.getInstance().appMenuHeaderTargetUrl();
            // Setting a null listener clears one left on a recycled view when there is no target
            // URL.
            itemView.setOnClickListener(target != null ? v -> Actions.invokeSystemBrowser(activity, target) : null);
            return;
        }
        final StationDirectoryInfo info = rows.get(position - headerCount());
        if (info.isHeader()) {
            ((TextView) itemView.findViewById(R.id.title)).setText(info.getHeader());
            return;
        }
        StationSelectorAdapter.bindStation(itemView, info.getName(), info.getLogo(),
                info.getId().equals(ApplicationManager.getLastStationId()));
        itemView.setOnClickListener(v -> StationSelectorAdapter.openStation(activity, ApplicationManager.getLastStationId(), info.getId()));

        ImageView favourite = itemView.findViewById(R.id.favourite);
        favourite.setImageResource(info.isFavourite() ? R.drawable.an_favorite_active : R.drawable.an_favorite_black);
        favourite.setColorFilter(info.isFavourite() ? ApplicationManager.getInstance().appMenuFavColor() : Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        // This only asks RealmStationManager to change the mark. The star's look changes when new
        // lists are handed to the setters.
        favourite.setOnClickListener(v -> RealmStationManager.getInstance().changeFavouriteStatus(info.getId()));
    }

    @Override
    public int getItemCount() {
        return headerCount() + rows.size();
    }
}
