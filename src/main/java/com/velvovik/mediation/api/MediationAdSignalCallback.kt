package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

/**
 * Receives the bidding signals a network collected.
 */
interface MediationAdSignalCallback {
    fun onSignalAdSuccess(data: String)

    fun onSignalAdFailure(error: AdError)
}
