/*
 * Wraps the Play Billing client as a process-wide singleton that loads product details, tracks
 * owned purchases and runs purchase flows for a premium subscription and a consumable buy-time
 * item. Construction connects the client and, once setup succeeds, queries both products' details
 * and the user's current purchases. Every purchase result, from a purchase flow or from a query,
 * goes through onPurchasesUpdated into handlePurchase, which acknowledges or consumes it, records
 * it in purchaseMap and updates the profile, restrictions or playback. isPremiumUser and isAdsFree
 * read purchaseMap, so they only reflect purchases once those callbacks have run. initialize must
 * be called before getInstance returns a manager.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class PlayBillingManager implements PurchasesUpdatedListener {

    private static final String TAG = PlayBillingManager.class.getSimpleName();


    /**
     * Set only by initialize; it stays null until then, and each later initialize call replaces it
     * with a new client and empty state.
     */
    private static PlayBillingManager instance;

    private BillingClient billingClient;
    /**
     * Replays the most recent subscription SkuDetails to each new subscriber, so callers that
     * subscribe after the query has finished still get a value.
     */
    private Subject<SkuDetails, SkuDetails> skuDetailsSubject;
    private Subject<SkuDetails, SkuDetails> buyTimeSkuDetailsSubject;
    /**
     * True between a successful setup callback and a disconnect; executeServiceRequest reads it to
     * decide whether it must reconnect first.
     */
    private boolean mIsServiceConnected;
    /**
     * Filled only when a queried subscription detail's SKU matches subscriptionSku; it stays null
     * before that.
     */
    private SkuDetails premiumSkuDetail;
    private String subscriptionSku;
    private String buyTimeSku;
    private Activity activity;
    /**
     * Keyed by the first SKU of each handled purchase, with a later purchase for the same SKU
     * replacing the earlier one; isPremiumUser and getPurchaseDetails read it.
     */
    private Map<String, Purchase> purchaseMap = new HashMap<>();
    /**
     * Remembered by initBuyTimeFlow so that handlePurchase can start this stream once the buy-time
     * purchase arrives.
     */
    private Stream buyTimeStream = null;
    /**
     * Returned by getBuyTimePrice until a buy-time details query succeeds.
     */
    private String buyTimePrice = "???";

    private PlayBillingManager(Activity activity) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        billingClient =
                BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        // Both subjects are created before the connection starts, because the success callback
        // below pushes query results into them.
        skuDetailsSubject = ReplaySubject.createWithSize(1);
        buyTimeSkuDetailsSubject = ReplaySubject.createWithSize(1);
        // The queries run only after setup reports OK; if setup fails, nothing is loaded until a
        // later executeServiceRequest reconnects.
        startServiceConnection(() -> {
            Log.d(TAG, "Setup successful. Querying inventory.");
            getSubscriptionDetails();
            getBuyTimeDetails();
            queryPurchases();
        });
    }

    public static void initialize(Activity activity) {
        instance = new PlayBillingManager(activity);
    }

    public static PlayBillingManager getInstance() {
        return instance;
    }

    /**
     * The runnable runs only on an OK setup result. On a disconnect the flag is cleared and
     * nothing retries here; the next executeServiceRequest starts a new connection.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mIsServiceConnected = true;
                            if (executeOnSuccess != null) {
                                executeOnSuccess.run();
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        mIsServiceConnected = false;
                    }
                });
    }


    /**
     * Each call starts a fresh async query and returns the shared replay subject at once, so a
     * subscriber first gets the cached detail, if any, and then each detail any later query emits.
     */
    public Observable<SkuDetails> getSubscriptionDetails() {
        List<String> skuList = new ArrayList<>();


        // The premium id is re-read on every call and stored, so handlePurchase compares purchases
        // against the id used by the latest query.
        subscriptionSku = ApplicationManager.getInstance().getApplication().getPremiumPackageId();
        Log.v("ANDROID:::", "SKU: " + subscriptionSku);

        skuList.add(subscriptionSku);

        SkuDetailsParams skuDetailsParams =
                SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(
                skuDetailsParams,
                (billingResult, skuDetailsList) -> {
                    Log.d(TAG, "subscription sku details queried responseCode=" + billingResult);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsSubject.onNext(skuDetails);
                            if (skuDetails.getSku().equals(subscriptionSku)) {
                                premiumSkuDetail = skuDetails;
                            }
                        }
                    } else {
                        Log.e(TAG, "failed to get subscriptions SKU list.");
                    }
                });
        return skuDetailsSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries the consumable buy-time product only when the application defines its id; a null id
     * leaves the subject empty and the price at its default.
     */
    private void getBuyTimeDetails() {
        List<String> skuList = new ArrayList<>();

        buyTimeSku = ApplicationManager.getInstance().getApplication().getBuyTimePackageId();
        if (buyTimeSku != null) {
            skuList.add(buyTimeSku);

            SkuDetailsParams skuDetailsParams =
                    SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();

            Log.d(TAG, "buyTime sku searchg for " + buyTimeSku);
            billingClient.querySkuDetailsAsync(
                    skuDetailsParams,
                    (billingResult, skuDetailsList) -> {
                        Log.d(TAG, "buytime sku details queried responseCode=" + billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.d(TAG, "found buytime SKU " + skuDetails.getSku());
                                buyTimeSkuDetailsSubject.onNext(skuDetails);
                                // With several results, the price of the last one in the list is
                                // kept.
                                buyTimePrice = skuDetails.getPrice();
                            }
                        } else {
                            Log.e(TAG, "failed to get buytime SKU list.");
                        }
                    });
        }
        buyTimeSkuDetailsSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when no purchase of the premium product has been recorded.
     */
    Purchase getPurchaseDetails() {
        return purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // Because the in-app and subscription queries report separately, an empty result
                // from either type reaches this reset.
                ProfileManager.getInstance().updateProfilePayment(new PurchasePayment());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_CANCELED);
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Log.w(TAG, "onPurchasesUpdated() got error processing request");
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_FAILED);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }

    /**
     * Purchases without SKUs are ignored. The purchased-state check guards only acknowledgement;
     * the purchase is recorded in purchaseMap whatever its state.
     */
    private void handlePurchase(@Nullable Purchase purchase) {
        if (purchase != null && purchase.getSkus() != null && !purchase.getSkus().isEmpty()) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // The re-query runs whatever the acknowledge result, so the purchase
                            // comes back through this method, now acknowledged.
                            queryPurchases();
                        }
                    };
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                }
            }
            String sku = purchase.getSkus().get(0);
            // Storing the purchase before the isPremiumUser check below is what lets that check
            // pass for the premium SKU.
            purchaseMap.put(sku, purchase);
            if (sku.equals(subscriptionSku)) {
                if (isPremiumUser()) {
                    GeneralActionBus.getInstance().post("purchase_premium");
                    // Subscribing here receives the replayed cached details right away, plus each
                    // detail a later query emits, and each one writes the profile payment again.
                    getSubscriptionDetails().subscribe(
                            skuDetails -> {
                                try {
                                    Period period = ISOPeriodFormat.standard().parsePeriod(skuDetails.getSubscriptionPeriod());
                                    Date expiresDate = new Date(purchase.getPurchaseTime() + period.getMillis());
                                    ProfileManager.getInstance().updateProfilePayment(createPurchasePayment(purchase, skuDetails, expiresDate));
                                } catch (Exception e) {
                                    Log.e(TAG, "Error occured while parsing skuDetails", e);
                                    // fall back to a 30 day period
                                    ProfileManager.getInstance().updateProfilePayment(createPurchasePayment(purchase, skuDetails, new Date(purchase.getPurchaseTime() + (30L * 24 * 3600000))));
                                }
                            },
                            throwable -> {
                                Log.e(TAG, "Could not get subscription details", throwable);
                            }
                    );
                }
            } else {
                if (sku.equals(buyTimeSku)) {
                    // Buy-time is granted and playback resumed before the consume call returns;
                    // the consume result is only logged.
                    RestrictionsManager.getInstance().addBuyTime();
                    if (buyTimeStream != null) {
                        PlayerManager.getInstance().play(buyTimeStream);
                    }
                    // Consuming the one-time product lets the user buy it again later.
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                        Log.d(TAG, "onConsumeResponse " + billingResult + " " + purchaseToken);
                    };

                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        }
    }

    /**
     * Both product types are queried with the same start time, so each log line shows time since
     * the shared start, and each result goes through onPurchasesUpdated independently.
     */
    private void queryPurchases() {
        Log.d(TAG, "queryPurchases");
        executeServiceRequest(() -> {
            final long time = System.currentTimeMillis();
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                    Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    onPurchasesUpdated(billingResult, purchaseList);
                }
            });
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                    Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    onPurchasesUpdated(billingResult, purchaseList);
                }
            });


        });
    }


    private boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public void initSubscriptionFlow() {
        initiatePurchaseFlow(ApplicationManager.getInstance().getApplication().getPremiumPackageId(), BillingClient.SkuType.SUBS);
    }

    /**
     * The stream is kept until a buy-time purchase is handled; calling again replaces it.
     */
    public void initBuyTimeFlow(Stream stream) {
        Log.d(TAG, "initBuyTimeFlow " + buyTimeSku);
        buyTimeStream = stream;
        initiatePurchaseFlow(buyTimeSku, BillingClient.SkuType.INAPP);
    }

    private void initiatePurchaseFlow(final String sku, final String billingType) {
        initiatePurchaseFlow(sku, null, billingType);
    }

    /**
     * The flow runs through executeServiceRequest, so when disconnected the launch waits for a
     * successful reconnect, and never happens if setup fails.
     */
    private void initiatePurchaseFlow(final String sku, final ArrayList<String> oldSkus, final String billingType) {
        executeServiceRequest(() -> {
            Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null)
                    + ", " + premiumSkuDetail.getSku());
            BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder().setSkuDetails(premiumSkuDetail).build();
            billingClient.launchBillingFlow(activity, purchaseParams);
        });
    }

    /**
     * Runs the request now when connected; otherwise it reconnects and runs it only if setup
     * returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    private PurchasePayment createPurchasePayment(Purchase purchase, SkuDetails skuDetails, Date expiresDate) {
        PurchasePayment payment = new PurchasePayment();
        payment.setPurchaseOrderId(purchase.getOrderId());
        payment.setPrice(skuDetails.getPrice());
        // Price micros become a unit amount, for example 4,990,000 micros / 1,000,000 = 4.99.
        payment.setPriceAmount(skuDetails.getPriceAmountMicros() / 1000000f);
        payment.setPurchaseExpirationDate(expiresDate);
        payment.setPurchaseToken(purchase.getPurchaseToken());
        return payment;
    }


    /**
     * True when the application manager or its application is missing, when no premium package id
     * is configured, or when a purchase for that id is in purchaseMap.
     */
    public boolean isPremiumUser() {
        return !(ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null)
                || ApplicationManager.getInstance().getApplication().getPremiumPackageId() == null
                || purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId()) != null;
    }

    /**
     * Narrower than isPremiumUser: it is false when ApplicationManager is missing or no premium id
     * is configured, so only a recorded premium purchase makes it true.
     */
    public boolean isAdsFree() {
        return isPremiumUser()
                && ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;

    }

    /**
     * Holds the last price loaded by the buy-time details query, or the default placeholder if
     * that query has not succeeded.
     */
    public String getBuyTimePrice() {
        return buyTimePrice;
    }
}
