// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/**
 * An Ad Manager banner that may take any of several sizes.
 */
public final class AdManagerAdView extends BaseAdView {

    private AdSize[] adSizes = new AdSize[0];

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }
}
