/*
 * Relays mediation ad events to MAX through an app-open adapter listener. Each override turns one
 * event into its MAX callback, passing the ad's creative bundle on load and on impression. All of
 * them go through the listener stored by setAdapterListener, so events are lost before it is set
 * or after a failed load clears it.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat

/**
 * Same relay as InterstitialBridge for the app-open MAX format.
 */
internal class AppOpenWrapper : AdapterBridge(AdFormat.APP_OPEN) {

    private var appOpenListener: MaxAppOpenAdapterListener? = null

    override fun setAdapterListener(listener: MaxAdapterListener?) {
        // A listener of another MAX type is kept as null, which silences every later callback.
        appOpenListener = listener as? MaxAppOpenAdapterListener
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        appOpenListener?.onAppOpenAdLoaded(creativeBundle(ad))
    }

    override fun notifyLoadFailed(error: MaxAdapterError) {
        appOpenListener?.onAppOpenAdLoadFailed(error)
        // Cleared so nothing more of this load reaches MAX.
        appOpenListener = null
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        appOpenListener?.onAppOpenAdDisplayFailed(error, bundle)
    }

    override fun onAdClicked(ad: MediationAd) {
        appOpenListener?.onAppOpenAdClicked()
    }

    override fun onAdDismissed(ad: MediationAd) {
        appOpenListener?.onAppOpenAdHidden()
    }

    override fun onAdImpression(ad: MediationAd) {
        appOpenListener?.onAppOpenAdDisplayed(creativeBundle(ad))
    }
}
