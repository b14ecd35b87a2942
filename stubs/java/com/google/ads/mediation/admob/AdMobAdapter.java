// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * The AdMob network adapter; requests name it to pass AdMob extras such as "npa".
 */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
