/*
 * Bridges mediated interstitial ads to a MAX interstitial listener. It forwards load, impression,
 * click and dismissal events, adding the creative id bundle wherever MAX accepts one. A load
 * failure, including expiry reported by the base class, clears the listener so no further events
 * are forwarded.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat

internal class InterstitialBridge : AdapterBridge(AdFormat.INTERSTITIAL) {

    private var interstitialListener: MaxInterstitialAdapterListener? = null

    override fun setAdapterListener(listener: MaxAdapterListener?) {
        interstitialListener = listener as? MaxInterstitialAdapterListener
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // The expiry callback is registered before MAX is told the ad has loaded.
        super.onAdLoadSuccess(request, ad)
        interstitialListener?.onInterstitialAdLoaded(creativeBundle(ad))
    }

    override fun notifyLoadFailed(error: MaxAdapterError) {
        interstitialListener?.onInterstitialAdLoadFailed(error)
        interstitialListener = null
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        interstitialListener?.onInterstitialAdDisplayFailed(error, bundle)
    }

    override fun onAdClicked(ad: MediationAd) {
        interstitialListener?.onInterstitialAdClicked()
    }

    override fun onAdDismissed(ad: MediationAd) {
        interstitialListener?.onInterstitialAdHidden()
    }

    override fun onAdImpression(ad: MediationAd) {
        // MAX's displayed event is triggered by the ad's impression, not by the show call.
        interstitialListener?.onInterstitialAdDisplayed(creativeBundle(ad))
    }
}
