package com.cleversolutions.ads

/**
 * Told of interstitial and rewarded loads; add one to MediationManager.onAdLoadEvent.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)

    fun onAdFailedToLoad(type: AdType, error: String?)
}
