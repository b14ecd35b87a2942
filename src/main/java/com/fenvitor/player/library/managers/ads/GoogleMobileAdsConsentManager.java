/*
 * Keeps one process-wide entry point to the User Messaging Platform consent state and to the IAB
 * TCF values stored in default shared preferences. gatherConsent first refreshes consent
 * information, then loads and shows the consent form only if UMP requires it, and reports
 * completion through a single listener either way. The constructor registers the instance as a
 * preference listener, so any write to the TC string key reaches the callback set with
 * setCallback. Two synchronized checks let callers initialize ads once and skip consent gathering
 * when the station id has not changed.
 */
package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Handles gathering user consent through the User Messaging Platform.
 */
public class GoogleMobileAdsConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * IAB TCF preference key that holds the encoded consent string; it is watched for changes and
     * read by getConsentTcString.
     */
    private static final String GDPR_CONSENT_STRING_KEY = "IABTCF_TCString";
    private final ConsentInformation consentInformation;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final SharedPreferences mPreferences;
    private OnConsentChangedCallback callback;
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys, including the gdprApplies key, are ignored. The callback receives the
        // currently stored string, which may be null.
        if (GDPR_CONSENT_STRING_KEY.equals(key)) {
            if (this.callback != null)
                this.callback.onConsentChanged(getConsentTcString());
        }
    }

    /**
     * Station id passed to the previous isConsentGathered call; null until the first call.
     */
    private String lastStationId;

    /**
     * Helper method to determine if the app can request ads.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void setCallback(OnConsentChangedCallback callback) {
        this.callback = callback;
    }

    public void unRegisterConsentChanges(SharedPreferences.OnSharedPreferenceChangeListener callback) {
        // Unregisters whatever listener is passed, so passing this manager stops change
        // notifications from reaching the consent callback.
        mPreferences.unregisterOnSharedPreferenceChangeListener(callback);
    }
    public void gatherConsent(
            Activity activity,
            OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        ConsentRequestParameters params =
                new ConsentRequestParameters
                        .Builder()
                        .build();

        // Both outcomes end in consentGatheringComplete. On success it runs after the form step
        // finishes or is skipped; on failure it runs at once with the request error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () ->
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    // Consent has been gathered.
                                    onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                                }),
                (ConsentInformation.OnConsentInfoUpdateFailureListener)
                        requestConsentError -> onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError));
    }

    public void showPrivacyOptionsForm(
            Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        // The context given to the first getInstance call is the one kept; later contexts are
        // ignored.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.mPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public String getConsentTcString() {
        return mPreferences.getString(GDPR_CONSENT_STRING_KEY, null);
    }

    public int getConsentGdprApplies() {
        // Returns -1 when the key is absent, that is, before any consent data has been stored.
        return mPreferences.getInt("IABTCF_gdprApplies", -1);
    }

    public boolean isMobileAdsInitialized() {
        synchronized (this) {
            // getAndSet returns the old value and sets the flag. The first call therefore returns
            // false and every later call returns true until resetInitializationFlag clears it, so
            // false is the cue to initialize once.
            return isMobileAdsInitializeCalled.getAndSet(true);
        }
    }

    public void resetInitializationFlag() {
        isMobileAdsInitializeCalled.getAndSet(false);
    }

    public boolean isConsentGathered(String stationId) {
        synchronized (this) {
            // Example: calls with A, A, B, B return false, true, false, true. A null station id is
            // stored but never matches, so it always yields false.
            if (lastStationId != null && lastStationId.equals(stationId)) {
                return true;
            } else {
                lastStationId = stationId;
                return false;
            }
        }
    }

    private static volatile GoogleMobileAdsConsentManager instance;

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (GoogleMobileAdsConsentManager.class) {
                if (instance == null) {
                    instance = new GoogleMobileAdsConsentManager(context);
                }
            }
        }
        return instance;
    }

    public interface OnConsentChangedCallback {
        void onConsentChanged(@Nullable String tcString);
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
}
