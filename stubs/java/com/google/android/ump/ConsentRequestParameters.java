// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served in a usable
// form. Consent is never required: the consent info update succeeds, no form is shown, ads may be requested.
package com.google.android.ump;

/**
 * The parameters of a consent info update.
 */
public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    /**
     * Builds ConsentRequestParameters.
     */
    public static final class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
