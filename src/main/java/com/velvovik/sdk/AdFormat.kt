package com.velvovik.sdk

/**
 * Ad formats. value is the index used in per-format arrays, label names the format in logs and
 * analytics, and field prefixes its mediation config keys ("${field}_id", "${field}_AdUnit"). The
 * ad-view formats (banner, medium rectangle, inline banner) share the banner keys.
 */
enum class AdFormat(val value: Int, val label: String, val field: String) {
    BANNER(0, "Banner", "banner"),
    INTERSTITIAL(1, "Interstitial", "inter"),
    REWARDED(2, "Rewarded", "reward"),
    APP_OPEN(3, "AppOpen", "appopen"),
    NATIVE(4, "Native", "native"),
    MEDIUM_RECTANGLE(5, "MediumRectangle", "banner"),
    INLINE_BANNER(6, "InlineBanner", "banner");

    /**
     * One bit per format, e.g. REWARDED gives 4.
     */
    val bit: Int
        get() = 1 shl value

    /**
     * True for the formats shown inside a view: banner, medium rectangle and inline banner.
     */
    val isAdView: Boolean
        get() = this == BANNER || this == MEDIUM_RECTANGLE || this == INLINE_BANNER
}
