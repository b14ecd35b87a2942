/*
 * Asks the user to confirm before a personal recording starts. It builds an AlertDialog with a
 * message and an inflated layout whose checkbox offers "do not ask again". Either button saves
 * that choice in RecordingsManager when the box is checked, but only the positive button starts
 * recording through PlayerManager.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;

public class RecordingDialog extends DialogFragment {

    private static final String TAG = RecordingDialog.class.getSimpleName();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(StringsManager.getInstance().getString(R.string.an_audio_recording_start_dialog_message));


        View alertCustomdialog = LayoutInflater.from(getContext()).inflate(R.layout.an_app_share_dialog, null);
        // Declared final so both button listeners can read its checked state at the moment they
        // are clicked.
        final CheckBox box = (CheckBox) alertCustomdialog.findViewById(R.id.skip);
        box.setText(StringsManager.getInstance().getString(R.string.an_do_not_ask_again));
        builder.setView(alertCustomdialog);
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The checkbox is read on click, so the preference is saved whether the user
                // starts recording or not.
                if (box.isChecked()) {
                    RecordingsManager.getInstance().setDoNotShowRecordingMessage();
                }

                PlayerManager.getInstance().startRecording();
            }
        });

        // The negative button can save the preference but never starts recording; the dialog just
        // closes.
        builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (box.isChecked()) {
                    RecordingsManager.getInstance().setDoNotShowRecordingMessage();
                }

            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
