// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served in a usable
// form. Consent is never required: the consent info update succeeds, no form is shown, ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The UMP entry point. Its consent information starts unknown; an update finds consent not
 * required (ads may be requested, no privacy options). No form is ever shown. Callbacks arrive on
 * the main looper.
 */
public final class UserMessagingPlatform {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final NotRequiredConsentInformation CONSENT_INFORMATION = new NotRequiredConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** Shows the consent form if one is required: none is, so the listener gets no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(() -> listener.onConsentFormDismissed(null));
    }

    /** Shows the privacy options form: none is required, so the listener gets an error. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(() -> listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                "Privacy options form is not required.")));
    }

    private static final class NotRequiredConsentInformation implements ConsentInformation {

        private volatile boolean updated;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // The failure listener is never called in this stub, unlike the SDK, which calls it
            // when an update fails.
            MAIN.post(() -> {
                updated = true;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            return updated;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
