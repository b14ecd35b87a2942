package com.fenvitor.player.library.managers.ads;

/**
 * Full-screen ad config classes (by simple name) that AdvertisingView.Builder can turn into an ad.
 */
enum AdvertisingViewConfigEnum {
    /**
     * Names are matched to class simple names, so renaming an ad config class needs the same
     * rename here.
     */
    AdmobInterstitialConfig, FacebookInterstitialConfig, DFPInterstitialConfig, AdmobRewardedConfig,
    FacebookRewardedConfig, InstreamaticInterstitialConfig
}
