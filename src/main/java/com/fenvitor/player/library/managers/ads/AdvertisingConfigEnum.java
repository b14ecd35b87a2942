package com.fenvitor.player.library.managers.ads;

/**
 * Banner config classes (by simple name) that AdvertisingBannerView.Builder can turn into a banner.
 */
enum AdvertisingConfigEnum {
    /**
     * Names are matched to class simple names, so renaming a banner config class needs the same
     * rename here.
     */
    AdmobBannerConfig, MGIDBannerConfig, DFPBannerConfig, FacebookBannerConfig
}
