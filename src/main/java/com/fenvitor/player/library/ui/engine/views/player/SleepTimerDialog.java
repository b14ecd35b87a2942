/*
 * Builds an AlertDialog whose rows are the fixed MINUTES durations, each labelled with the
 * localized word for minutes. The chosen value, or a stop request from the neutral button, is
 * reported to an optional listener.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Sleep timer selector: a list of durations after which playback pauses, and, while a timer runs,
 * a button to stop it.
 */
public class SleepTimerDialog extends DialogFragment {

    public interface SleepTimerListener {
        void onSleepTimeSelected(Long minutes);

        void onStopTimer();
    }

    /**
     * Row index equals array index, so which maps straight back to a duration; for example, the
     * third row yields 30.
     */
    private static final long[] MINUTES = {5, 15, 30, 45, 60, 90, 120};

    private SleepTimerListener listener;
    /**
     * Decides only whether the neutral stop button is added.
     */
    private boolean stopTimer = true;

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the dialog offers to stop a running timer; it does unless told otherwise.
     */
    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String minutesLabel = StringsManager.getInstance().getString(R.string.an_minutes);
        String[] items = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            // For example, 45 with the label "minutes" gives "45 minutes".
            items[i] = MINUTES[i] + " " + minutesLabel;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_sleep_label))
                .setItems(items, (dialog, which) -> {
                    // With no listener, choosing a row just closes the dialog.
                    if (listener != null) {
                        listener.onSleepTimeSelected(MINUTES[which]);
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);
        if (stopTimer) {
            builder.setNeutralButton(StringsManager.getInstance().getString(R.string.an_stop_sleep_timer), (dialog, which) -> {
                // With no listener, the stop button just closes the dialog.
                if (listener != null) {
                    listener.onStopTimer();
                }
            });
        }
        return builder.create();
    }
}
