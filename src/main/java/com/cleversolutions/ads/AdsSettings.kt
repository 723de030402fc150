package com.cleversolutions.ads

/**
 * Global ad settings, in CAS.settings. Intervals are in seconds.
 */
class AdsSettings {
    var debugMode: Boolean = false

    /**
     * 5 means manual: ads load only when asked for. Any other value reloads them automatically.
     */
    var loadingMode: Int = 0

    var mutedAdSounds: Boolean = false

    /**
     * The least time between two interstitial impressions.
     */
    var interstitialInterval: Int = 0

    var bannerRefreshInterval: Int = 30

    /**
     * Lets a rewarded request fall back to an interstitial when no rewarded ad loads.
     */
    var allowInterstitialAdsWhenVideoCostAreLower: Boolean = false
}
