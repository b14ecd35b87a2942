/*
 * getInstance stores the starting URL in the fragment arguments, so it is still there after the
 * fragment is recreated. onCreateDialog puts that URL into a URI text field. OK passes the typed
 * text, and reset passes null, to the hosting WebAppActivity's updateURL; cancel only closes the
 * dialog.
 */
package com.fenvitor.player.library.ui.engine.views.web;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;

/**
 * Debug dialog of the web app screen: edits the URL the web app loads (remembered for this web
 * app); reset goes back to the configured URL.
 */
public class URLDialog extends DialogFragment {

    private static final String KEY_URL = "url";

    public static URLDialog getInstance(String url) {
        URLDialog dialog = new URLDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // The arguments are null only when the fragment was made without getInstance; the field
        // then starts empty.
        input.setText(getArguments() != null ? getArguments().getString(KEY_URL) : null);

        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(R.string.an_ok, (dialog, which) -> updateURL(input.getText().toString()))
                .setNeutralButton(R.string.an_reset, (dialog, which) -> updateURL(null))
                .setNegativeButton(R.string.an_cancel, null)
                .create();
    }

    private void updateURL(String url) {
        // Only a WebAppActivity host gets the change. Under any other activity, or once detached,
        // the buttons just close the dialog.
        if (getActivity() instanceof WebAppActivity) {
            ((WebAppActivity) getActivity()).updateURL(url);
        }
    }
}
