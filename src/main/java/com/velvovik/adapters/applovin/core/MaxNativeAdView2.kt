package com.velvovik.adapters.applovin.core

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * The MAX native ad view built from the binder over the CAS asset views, which the native loader
 * renders into.
 */
internal class MaxNativeAdView2(
    binder: MaxNativeAdViewBinder,
    context: Context
) : MaxNativeAdView(binder, context)
