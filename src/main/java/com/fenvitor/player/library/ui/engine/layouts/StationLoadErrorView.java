package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Shown in place of the station when it could not be loaded: a retry button (the owner reloads in
 * onRetry and calls onError if that fails again) and, when the last station the user had open is
 * another one, a button back to it.
 */
public class StationLoadErrorView extends FrameLayout {

    private final Button retryButton;
    private final View progress;

    public StationLoadErrorView(Context context, Station current, final Station last) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.an_station_load_error, this, true);

        ((TextView) findViewById(R.id.message)).setText(StringsManager.getInstance().getString(R.string.an_station_load_error));
        progress = findViewById(R.id.progress);
        // Hidden until a retry starts; onError hides it again.
        progress.setVisibility(View.GONE);
        retryButton = findViewById(R.id.retry);
        retryButton.setText(StringsManager.getInstance().getString(R.string.an_retry));
        retryButton.setOnClickListener(v -> {
            // The button is hidden while a retry runs, so it can't be pressed twice before
            // onError.
            retryButton.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            onRetry();
        });

        Button lastButton = findViewById(R.id.last_station);
        // Shown only for a different station than the failing one, compared by id; with no current
        // station any last one qualifies.
        if (last != null && (current == null || !last.getId().equals(current.getId()))) {
            // The string's "%@" is replaced by the name; a null name shows as "null".
            lastButton.setText(StringsManager.getInstance().getString(R.string.an_station_load_last).replace("%@", String.valueOf(last.getName())));
            // Restarts the app on that station, clearing the task.
            lastButton.setOnClickListener(v -> StationSelectorAdapter.startStation(context, last.getId()));
        } else {
            lastButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the user asks to load the station again
     */
    protected void onRetry() {
    }

    /**
     * The retry failed: offer it again
     */
    public void onError() {
        progress.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }
}
