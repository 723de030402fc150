package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContent
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

/**
 * Events of a full-screen ad. Every method does nothing unless overridden.
 */
abstract class ScreenAdContentCallback {

    open fun onAdLoaded(ad: AdContent) {
    }

    open fun onAdFailedToLoad(format: AdFormat, error: AdError) {
    }

    open fun onAdShowed(ad: AdContent) {
    }

    open fun onAdFailedToShow(format: AdFormat, error: AdError) {
    }

    open fun onAdClicked(ad: AdContent) {
    }

    open fun onAdDismissed(ad: AdContent) {
    }
}
