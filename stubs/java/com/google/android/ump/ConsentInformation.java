// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served in a usable
// form. Consent is never required: the consent info update succeeds, no form is shown, ads may be requested.
package com.google.android.ump;

import android.app.Activity;

/**
 * The user's consent status, brought up to date by requestConsentInfoUpdate.
 */
public interface ConsentInformation {

    /**
     * Whether the app must offer a way to change the privacy choices.
     */
    enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    /**
     * Hears a successful consent info update.
     */
    interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    /**
     * Hears a failed consent info update.
     */
    interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError error);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                  OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

    /** True once the status is known and allows ads (here: after an update, consent not required). */
    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
