package com.velvovik.mediation.core

/**
 * A request for a network's bidding signals.
 */
interface MediationAdSignalRequest : MediationAdRequest {
    fun onSuccess(signalsData: String)
}
