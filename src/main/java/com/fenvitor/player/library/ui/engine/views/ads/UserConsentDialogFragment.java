/*
 * Builds an alert dialog with agree and decline buttons and reports the choice through a listener
 * set beforehand with setListener. Both buttons go through onConsent, which drops the answer when
 * no listener is set; closing the dialog any other way calls neither button handler, so nothing is
 * reported.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * GDPR consent prompt for personalised ads: the listener gets true when the user agrees and false
 * when the user declines.
 */
public class UserConsentDialogFragment extends DialogFragment {

    /**
     * Read only when a button is pressed, so it may be set at any time before that.
     */
    private UserConsentListener listener;

    public void setListener(UserConsentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StringsManager strings = StringsManager.getInstance();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(strings.getString(R.string.an_gdpr_consent_title))
                .setMessage(strings.getString(R.string.an_gdpr_consent_message))
                .setPositiveButton(strings.getString(R.string.an_gdpr_consent_agree), (d, which) -> onConsent(true))
                .setNegativeButton(strings.getString(R.string.an_gdpr_consent_disagree), (d, which) -> onConsent(false))
                .create();
    }

    /**
     * Single route for both buttons, so the null check lives in one place.
     */
    private void onConsent(boolean consent) {
        if (listener != null) {
            listener.onConsent(consent);
        }
    }

    public interface UserConsentListener {
        void onConsent(boolean consent);
    }
}
