/*
 * Asks the user to update the app. The positive button opens the store's market URI for this
 * package; the negative button dismisses the dialog. Every way of closing it ends in onDismiss,
 * which calls startPlayer on the host, cast to SplashActivity, so launching carries on whatever
 * the user picks.
 */
package com.fenvitor.player.library.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class NewVersionDialog extends DialogFragment {

    private static final String TAG = NewVersionDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // All texts come through StringsManager, looked up by resource id.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(StringsManager.getInstance().getString(R.string.an_update_dialog_title));
        dialogBuilder.setMessage(StringsManager.getInstance().getString(R.string.an_update_dialog_message));

        dialogBuilder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_update_dialog_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                    // The URI carries the host activity's package name, so the store opens this
                    // app's own listing.
                    goToMarket.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the market URI, so the error is logged and a toast is
                    // posted to the main looper with the application context, which outlives this
                    // dialog.
                    Log.e(TAG, "Could not handle request", e);

                    final Context appContext = getActivity().getApplicationContext();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> Toast.makeText(appContext, "Could not handle request", Toast.LENGTH_LONG).show(), 1);
                }
            }
        });

        dialogBuilder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_update_dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dialogBuilder.setCancelable(true);
        // AlertDialog buttons dismiss the dialog after their click, so both buttons reach
        // onDismiss and start the player.
        return dialogBuilder.create();
    }

    /**
     * Skipping super means the dialog's state is not written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing here, i.e. avoid super()
    }

    private void onClosed() {
        // When the fragment is already detached there is no activity and the player is not started
        // from here.
        if (getActivity() != null) {
            ((SplashActivity)getActivity()).startPlayer();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        android.util.Log.d(TAG, "onCancel");
        // a cancel is followed by onDismiss, which continues: continuing here too started the player twice
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        android.util.Log.d(TAG, "onDismiss");
        onClosed();
    }
}
