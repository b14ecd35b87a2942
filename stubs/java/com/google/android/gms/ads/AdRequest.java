// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad request: targeting keywords and per-network extras.
 */
public class AdRequest {

    /** The ad server had no ad to return. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> keywords;
    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras;

    protected AdRequest(List<String> keywords, Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras) {
        this.keywords = Collections.unmodifiableList(new ArrayList<>(keywords));
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(networkExtras));
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        private final List<String> keywords = new ArrayList<>();
        private final Map<Class<? extends MediationExtrasReceiver>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass,
                                              Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords, networkExtras);
        }
    }
}
