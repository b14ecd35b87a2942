/*
 * Builds a single-choice AlertDialog listing every ChannelsManager.Quality in declaration order,
 * with the current quality checked. Choosing a different quality stores it and records an
 * analytics event. Choosing any row, including the current one, notifies the optional listener and
 * closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

/**
 * Stream quality selector: high, medium or low. A new choice is saved in ChannelsManager, which
 * reloads the channels for it.
 */
public class QualityDialog extends DialogFragment {

    public interface QualityDialogListener {
        void onQualitySelected();
    }

    /**
     * Not kept in the fragment's arguments, so a recreated dialog has no listener until one is set
     * again.
     */
    private QualityDialogListener listener;

    public void setListener(QualityDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ChannelsManager.Quality[] qualities = ChannelsManager.Quality.values();
        String[] names = new String[qualities.length];
        for (int i = 0; i < qualities.length; i++) {
            names[i] = getQualityName(qualities[i]);
        }
        // The checked index is current.ordinal(), which lines up with names because both follow
        // the values() order.
        final ChannelsManager.Quality current = ChannelsManager.getInstance().getQuality();

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_stream_quality))
                .setSingleChoiceItems(names, current.ordinal(), (dialog, which) -> {
                    // Picking the current quality again skips both the store and the analytics
                    // event.
                    if (qualities[which] != current) {
                        ChannelsManager.getInstance().setQuality(qualities[which]);
                        AnalyticsManager.getInstance().trackChangeQualityAction(qualities[which]);
                    }
                    if (listener != null) {
                        listener.onQualitySelected();
                    }
                    dismiss();
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }

    private String getQualityName(ChannelsManager.Quality quality) {
        switch (quality) {
            case High:
                return StringsManager.getInstance().getString(R.string.an_high);
            case Med:
                return StringsManager.getInstance().getString(R.string.an_medium);
            // Any quality other than High and Med is labelled low.
            default:
                return StringsManager.getInstance().getString(R.string.an_low);
        }
    }
}
