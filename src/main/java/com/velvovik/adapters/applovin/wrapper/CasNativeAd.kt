/*
 * Wraps mediated native content in a MAX native ad and keeps that content reachable through
 * nativeContent. Preparing for interaction always reports success without touching the views, and
 * MAX is asked to do it on the main thread.
 */
package com.velvovik.adapters.applovin.wrapper

import android.view.View
import android.view.ViewGroup

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent

internal class CasNativeAd(
    val nativeContent: MediationNativeAdContent,
    builder: MaxNativeAd.Builder
) : MaxNativeAd(builder) {

    override fun prepareForInteraction(clickableViews: List<View>?, container: ViewGroup?) = true

    override fun shouldPrepareViewForInteractionOnMainThread() = true

}
