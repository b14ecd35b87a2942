// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), not served in a usable
// form. Consent is never required: the consent info update succeeds, no form is shown, ads may be requested.
package com.google.android.ump;

/**
 * Why a consent form could not be loaded or shown.
 */
public class FormError {

    /**
     * The error codes.
     */
    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;
        public static final int TIME_OUT = 4;

        private ErrorCode() {
        }
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FormError(" + errorCode + ", " + message + ")";
    }
}
