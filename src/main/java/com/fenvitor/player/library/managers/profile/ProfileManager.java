/*
 * Keeps the user's player profile: an id issued by the server, the advertising id, SIM carrier,
 * purchase data and referrer. initialize must run before getInstance returns anything. The
 * constructor loads saved values from default SharedPreferences and then either registers an
 * anonymous user or, when a uid is already stored, publishes and uploads the profile. Each profile
 * it builds is pushed into a one-element ReplaySubject, so subscribeToProfile always receives the
 * latest one. Purchases and referrer changes rebuild the profile and send it to the server. clean
 * drops the instance; server callbacks that arrive afterwards see the nulled preferences and
 * return.
 */
package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PurchasePayment;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AuthApi;
import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class ProfileManager {

    private static final String TAG = ProfileManager.class.getSimpleName();

    /**
     * SharedPreferences keys. Each is written and read with one fixed type (string, long, float or
     * boolean) and must stay that way.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_PURCHASE_TOKEN = "purchase_token";
    private static final String KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE = "user_subscription_price_currency_code";
    private static final String KEY_SUBSCRIPTION_PRICE_AMOUNT = "user_subscription_price_amount";
    private static final String KEY_SUBSCRIPTION_PRICE = "user_subscribtion_price";
    private static final String KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date";
    private static final String KEY_SUBSCRIBED = "user_subscribed";

    private static final String KEY_CACHE_REQUESTS = "cache_requests";

    private static ProfileManager instance;

    private ANRetrofit<AuthApi> profileService;
    private Context context;

    private String carrier = null;
    private String advertiserId = null;
    /**
     * Null means no expiration is known; it is persisted as epoch millis, with 0 standing for
     * null.
     */
    private Date purchaseExpirationDate = null;
    private String purchaseId;

    private Observable<UserProfile> profileObservable;
    private Subject<UserProfile, UserProfile> profileSubject;
    private SharedPreferences sharedPreferences;

    private String uid;


    public void subscribeToProfile(Action1<UserProfile> onNext,
                                   Action1<Throwable> onError,
                                   Action0 onComplete){
        // limit(1) hands over only the latest replayed profile and then completes, so each call
        // receives one profile, or the error if anonymous registration failed.
        profileObservable.limit(1).subscribe(onNext, onError, onComplete);
    }

     /**
      * Replaces any existing instance without cleaning it; call clean first to stop the old one's
      * server callbacks from writing preferences.
      */
     public static void initialize(Context context){
        instance = new ProfileManager(context);
     }

    public static ProfileManager getInstance() {
        return instance;
    }

    public String getUid() {
        // An empty string, not null, while no id has been stored or received.
        return (uid!=null?uid:"");
    }

    private ProfileManager(Context context){
        android.util.Log.d(TAG, "construct");
        this.context = context;

        profileService = new ANRetrofit.Builder<AuthApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AuthApi.class)
                .build();

        // Size 1 keeps only the newest profile, so late subscribers skip older versions.
        ReplaySubject<UserProfile> profileUserProfileReplaySubject = ReplaySubject.createWithSize(1);
        profileSubject = profileUserProfileReplaySubject;
        profileObservable = profileUserProfileReplaySubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        uid = sharedPreferences.getString(KEY_UID, null);

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A failure is logged and leaves carrier null, which createUserProfile then sends as is.
        try {
            carrier = telephonyManager.getSimOperator();
        } catch (Exception ex){
            android.util.Log.e(TAG, "error reading sim operator", ex);
        }

        // On any failure advertiserId stays null, and it is sent that way both to
        // registerAnonymous and in the profile.
        try {
            AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertiserId = advertisingIdInfo.getId();
            android.util.Log.d(TAG, "gaid=" + advertiserId);
        } catch (Exception ex){
            android.util.Log.e(TAG, "error reading gaid"  , ex);
        }

        purchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);
        long timeInMillis = sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0);
        // 0 is the value written when there is no expiration date, so it maps back to null.
        if (timeInMillis != 0){
            purchaseExpirationDate = new Date(timeInMillis);
        }

        // With a stored uid the profile is published at once; otherwise nothing reaches the
        // subject until the server assigns an id.
        if (uid != null){
            android.util.Log.d(TAG, "existing uid=" + uid);

            updateProfile(); // update fields
        } else {
            android.util.Log.d(TAG, "request anonymous uid");

            profileService.getService().registerAnonymous(advertiserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe((UserProfile profile) -> {
                        // clean may have run while the request was in flight; the nulled
                        // preferences mark the instance as discarded.
                        if (sharedPreferences == null) return;
                        uid = profile.getId();
                        android.util.Log.d(TAG, "new uid="+ uid);

                        // Stored first, so the profile built in updateProfile carries the new id
                        // and later starts skip registration.
                        sharedPreferences.edit().putString(KEY_UID, uid).apply();

                        updateProfile(); // update fields
                    }, (error) -> {
                        android.util.Log.e(TAG, "uid request failed", error);
                        // Subscribers waiting in subscribeToProfile receive this error instead of
                        // a profile.
                        if (profileSubject != null) profileSubject.onError(error);
                    });
        }
    }

    /**
     * Persists the purchase, publishes the rebuilt profile locally right away, then uploads it and
     * asks ChannelsManager to refresh channels only after the server accepts it.
     */
    public void updateProfilePayment(PurchasePayment payment){
        purchaseExpirationDate = payment.getPurchaseExpirationDate();
        purchaseId = payment.getPurchaseOrderId();

        sharedPreferences.edit()
                .putString(KEY_PURCHASE_ID, purchaseId)
                .putLong(KEY_PURCHASE_EXPIRATION_DATE, (purchaseExpirationDate!=null?purchaseExpirationDate.getTime():0) )
                .putString(KEY_PURCHASE_TOKEN, payment.getPurchaseToken())
                .putString(KEY_SUBSCRIPTION_PRICE, payment.getPrice())
                .putFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, payment.getPriceAmount())
                .putString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, payment.getCurrency())
                .apply();

        UserProfile profile = createUserProfile();
        profileSubject.onNext(profile);

        updateOnServer(profile, new ProfileUpdateListener() {
            @Override
            public void onProfileUpdated(UserProfile result) {
                android.util.Log.d(TAG, "update channels");
                ChannelsManager.getInstance().updateChannels();
            }
        });
    }

    /**
     * Drops the preferences, service and subject. Later calls on this instance that use them, such
     * as updateProfilePayment or isCacheRequestsEnabled, cannot run.
     */
    public void cleanInternal(){
        sharedPreferences = null;
        uid = null;

        profileService = null;
        profileSubject = null;
        profileObservable = null;

    }

    public static void clean(){
        if(instance != null)
            instance.cleanInternal();
        instance = null;
    }

    public void updateReferrer(){
        // Skipped until an id exists; once registration succeeds, updateProfile sends the referrer
        // anyway.
        if(uid != null)
            updateOnServer(createUserProfile(),null);
    }

    /**
     * Sends the profile; the reply may carry a new id, which then replaces and persists uid.
     * Failures are only logged, and the listener runs on a computation thread.
     */
    private void updateOnServer(UserProfile profile, ProfileUpdateListener listener){


        profileService.getService()
                .updateProfile(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(
                (UserProfile r) -> {
                    if (sharedPreferences == null) return;
                    android.util.Log.d(TAG, "user profile updated on server");
                    android.util.Log.d(TAG, "update uid=" + r.getId());

                    // An empty or missing id in the reply keeps the current uid.
                    if (!StringUtil.isStringEmpty(r.getId())) {
                        uid = r.getId();
                        sharedPreferences.edit().putString(KEY_UID, uid).apply();
                    }

                    if (listener != null) {
                        listener.onProfileUpdated(r);
                    }
                    },
                (e)-> {
                    android.util.Log.d(TAG, "could not update profile");
        });
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * Fire and forget: the result is only logged and errors only print their stack trace.
     */
    public void callPayphoneAuthenticate(){
        android.util.Log.d(TAG, "callPayphoneAuthenticate");
        profileService.getService()
                .authenticateWithPayfone()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(
                        (result) -> {
                            android.util.Log.d(TAG, "payphoneAuthenticate finished");
                        }, (error) -> {
                            error.printStackTrace();
                        }
                );
    }

    /**
     * Returned without schedulers, so the caller picks the threads.
     */
    public Observable<StreamToken> getStreamTokenObservable(String reportPositionUrl){
        return profileService.getService()
                .getStreamToken(reportPositionUrl);
    }

    /**
     * Sends the station id and the request number to the server; the call runs only when the
     * caller subscribes.
     */
    public Observable<CtlCallContext> notifyCTLCall(String stationID, String requestNumber){
        CtlCallContext ctlCallContext = new CtlCallContext();
        ctlCallContext.setStationId(stationID);
        ctlCallContext.setNumber(requestNumber);

        return profileService.getService().notifyCTLCall(ctlCallContext);
    }

    public boolean isCacheRequestsEnabled(){
        // Defaults to true when the setting was never saved.
        return sharedPreferences.getBoolean(KEY_CACHE_REQUESTS , true);
    }

    public void setCacheRequestsEnabled(boolean enabled){
        sharedPreferences.edit().putBoolean(KEY_CACHE_REQUESTS, enabled).apply();
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    /**
     * Builds a new profile from the fields in memory plus the purchase values saved in
     * preferences.
     */
    private UserProfile createUserProfile(){
        UserProfile userProfile = new UserProfile();
        userProfile.setId(uid);
        userProfile.setAdvertisingIdentifier(advertiserId);
        userProfile.setPurchaseReceiptId(purchaseId);
        userProfile.setPurchaseExpirationDate(purchaseExpirationDate);
        userProfile.setPhoneCarrier(carrier);

        userProfile.setAppsFlyerDeviceId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        userProfile.setAndroidPurchaseToken(getPurchaseToken());
        userProfile.setSubscriptionCurrency(getProfilePaymentPriceCurrencyCode());
        // The float becomes text, e.g. 4.99f gives "4.99", and the 0 default gives "0.0".
        userProfile.setSubscriptionPrice(String.valueOf(getProfilePaymentPriceAmount()));
        // The referrer is set only if ReferrerManager has an instance; otherwise the field stays
        // unset.
        if(ReferrerManager.getInstance() != null){
            android.util.Log.d(TAG, "referrer=" + ReferrerManager.getInstance().getReferrerValue());
            userProfile.setReferrer(ReferrerManager.getInstance().getReferrerValue());
        }

        userProfile.setPhoneCarrier(carrier);

        return userProfile;
    }

    private String getPurchaseToken() {
        return sharedPreferences.getString(KEY_PURCHASE_TOKEN ,null);
    }

    private float getProfilePaymentPriceAmount() {
        return sharedPreferences.getFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, 0);
    }

    private String getProfilePaymentPriceCurrencyCode() {
        return sharedPreferences.getString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, "");
    }

    /**
     * Publishes the profile locally first, then uploads it without a callback.
     */
    private void updateProfile(){
        UserProfile profile = createUserProfile();
        profileSubject.onNext(profile);

        updateOnServer(profile, null);
    }

    interface ProfileUpdateListener {
        void onProfileUpdated(UserProfile profile);
    }
}
