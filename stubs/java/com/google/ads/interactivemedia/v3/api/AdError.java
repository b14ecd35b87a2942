// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), in the older shape the app
// calls (ImaSdkSettings a class, AdsRequest.setAdDisplayContainer), not served in a usable form. It loads no ad:
// every ads request answers with an AdErrorEvent (no ads) on the main looper.
package com.google.ads.interactivemedia.v3.api;

/**
 * An error loading or playing ads.
 */
public final class AdError extends Exception {

    /**
     * Whether the error came while loading or while playing.
     */
    public enum AdErrorType { LOAD, PLAY }

    /** The VAST response held no ad. */
    public static final int VAST_EMPTY_RESPONSE = 1009;

    /**
     * Unlike IMA's AdError, nothing here offers getErrorType or getErrorCode.
     */
    private final AdErrorType errorType;
    private final int errorCode;

    public AdError(AdErrorType errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "AdError [errorType: " + errorType + ", errorCode: " + errorCode + ", message: " + getMessage() + "]";
    }
}
