// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Ad Manager request: keywords and custom targeting.
 */
public final class AdManagerAdRequest extends AdRequest {

    private final Map<String, List<String>> customTargeting;

    private AdManagerAdRequest(List<String> keywords, Map<String, List<String>> customTargeting) {
        // Network extras are always empty here, though the SDK's Ad Manager builder can add them.
        super(keywords, Collections.<Class<? extends MediationExtrasReceiver>, Bundle>emptyMap());
        this.customTargeting = Collections.unmodifiableMap(new HashMap<>(customTargeting));
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    /**
     * Builds an AdManagerAdRequest.
     */
    public static final class Builder {

        private final List<String> keywords = new ArrayList<>();
        private final Map<String, List<String>> customTargeting = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(keywords, customTargeting);
        }
    }
}
