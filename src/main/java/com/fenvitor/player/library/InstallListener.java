package com.fenvitor.player.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.ReferrerManager;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.Set;

/**
 * Listener receiver for handling referrer on new installations
 * Needs to be added/handled manually for each app as an <receiver> in the manifest file
 * <p>
 * e.g
 * <receiver android:name="com.fenvitor.player.library.InstallListener" android:exported="true">
 * <intent-filter>
 * <action android:name="com.android.vending.INSTALL_REFERRER"/>
 * </intent-filter>
 * </receiver>
 */

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the extras dump and the referrer step need the extras bundle. The campaign receiver
        // below still runs when it is missing.
        if (intent != null && intent.getExtras() != null) {
            Set<String> keySet = intent.getExtras().keySet();
            for (String key : keySet) {
                Log.d("InstallListener", key + " = " + intent.getExtras().get(key));
            }

            if (intent.hasExtra("referrer")) {
                // The receiver can fire before the app has set up the manager, so it is
                // initialized here with the application context rather than the receiver context.
                if (ReferrerManager.getInstance() == null) {
                    ReferrerManager.initialize(context.getApplicationContext());
                }
                ReferrerManager.getInstance().setReferrer(intent.getStringExtra("referrer"));
            }
        }
        // Passes the same broadcast on to Analytics campaign tracking. This runs even when no
        // referrer extra is present.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }
}
