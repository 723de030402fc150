package com.cleversolutions.ads

/**
 * Events of one interstitial or rewarded show.
 */
interface AdCallback {
    fun onShown(ad: AdStatusHandler)

    fun onShowFailed(message: String)

    fun onClicked()

    fun onComplete()

    fun onClosed()
}
