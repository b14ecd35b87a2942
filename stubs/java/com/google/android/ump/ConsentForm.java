// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served in a usable
// form. Consent is never required: the consent info update succeeds, no form is shown, ads may be requested.
package com.google.android.ump;

import androidx.annotation.Nullable;

/**
 * A consent form. The stand-in never has one to show.
 */
public interface ConsentForm {

    /**
     * Hears a form being closed, or failing to load or show (then with the error).
     */
    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
