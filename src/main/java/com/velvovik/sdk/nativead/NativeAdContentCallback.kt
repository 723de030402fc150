package com.velvovik.sdk.nativead

import com.velvovik.sdk.AdContent
import com.cleversolutions.ads.AdError

/**
 * Events of native ads loaded by a CASNativeLoader. Only onNativeAdLoaded must be overridden.
 */
abstract class NativeAdContentCallback {

    abstract fun onNativeAdLoaded(nativeAd: NativeAdContent, ad: AdContent)

    open fun onNativeAdFailedToLoad(error: AdError) {
    }

    open fun onNativeAdFailedToShow(nativeAd: NativeAdContent, error: AdError) {
    }

    open fun onNativeAdClicked(nativeAd: NativeAdContent, ad: AdContent) {
    }
}
