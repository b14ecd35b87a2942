/*
 * Explains the microphone request for voice ads before the system prompt, with three buttons.
 * Allow asks the hosting activity for RECORD_AUDIO under REQUEST_RECORD_AUDIO. Later only closes
 * the dialog. Never tells AdsManager to stop offering this dialog.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;

/**
 * Explains why voice ads want the microphone before the system permission prompt. The user can
 * allow it, skip it for now, or ask never to be asked again.
 */
public class RequestMicrophoneDialogFragment extends DialogFragment {

    /**
     * The activity's permission result comes back with this request code, so whoever handles the
     * result must compare against it.
     */
    public static final int REQUEST_RECORD_AUDIO = 7301;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StringsManager strings = StringsManager.getInstance();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(strings.getString(R.string.an_microphone_permission_title))
                .setMessage(strings.getString(R.string.an_microphone_permission_message))
                .setPositiveButton(strings.getString(R.string.an_microphone_permission_allow), (d, which) ->
                        ActivityCompat.requestPermissions(requireActivity(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO))
                .setNegativeButton(strings.getString(R.string.an_microphone_permission_later), (d, which) -> d.dismiss())
                .setNeutralButton(strings.getString(R.string.an_microphone_permission_never), (d, which) -> {
                    // AdsManager.getInstance() can return null here. In that case the choice is
                    // not saved, but the dialog still closes.
                    if (AdsManager.getInstance() != null) {
                        AdsManager.getInstance().setDontShowAudioPermissionDialog();
                    }
                })
                .create();
    }
}
