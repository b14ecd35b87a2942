package com.fenvitor.player.library.billing;

import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

/**
 * Offers the premium subscription with its price; subscribing starts the Play purchase flow and
 * the screen closes once the purchase makes the user premium.
 */
public class BillingActivity extends BaseActivity {

    private Subscription skuDetailsSubscription;
    private Subscription purchaseSubscription;

    @Override
    protected void initialize() {
        super.initialize();
        setContentView(R.layout.an_billing_activity);

        ((TextView) findViewById(R.id.title)).setText(StringsManager.getInstance().getString(R.string.an_premium_title));
        ((TextView) findViewById(R.id.description)).setText(StringsManager.getInstance().getString(R.string.an_premium_description));
        findViewById(R.id.close).setOnClickListener(v -> finish());

        final TextView price = findViewById(R.id.price);
        price.setVisibility(View.GONE);
        TextView subscribe = findViewById(R.id.subscribe);
        subscribe.setText(StringsManager.getInstance().getString(R.string.an_subscribe_now));

        PlayBillingManager billingManager = PlayBillingManager.getInstance();
        if (billingManager == null || billingManager.isPremiumUser()) {
            // nothing to buy
            subscribe.setVisibility(View.GONE);
            return;
        }

        subscribe.setOnClickListener(v -> {
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
            billingManager.initSubscriptionFlow();
        });

        skuDetailsSubscription = billingManager.getSubscriptionDetails().subscribe(skuDetails -> {
            price.setVisibility(View.VISIBLE);
            price.setText(StringsManager.getInstance().getString(R.string.an_unlimited_live_streaming).replace("%@", skuDetails.getPrice()));
        }, Throwable::printStackTrace);

        purchaseSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if (action.startsWith("purchase_premium")) {
                runOnUiThread(this::finish);
            }
        }, Throwable::printStackTrace);
    }

    @Override
    protected void onDestroy() {
        if (skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
        if (purchaseSubscription != null) {
            purchaseSubscription.unsubscribe();
            purchaseSubscription = null;
        }
        super.onDestroy();
    }
}
