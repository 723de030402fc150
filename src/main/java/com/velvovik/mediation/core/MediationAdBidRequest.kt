/*
 * Unit request whose adapter reports its result as a bid through onSuccess.
 */
package com.velvovik.mediation.core

interface MediationAdBidRequest : MediationAdUnitRequest {
    fun onSuccess(ad: MediationAdBid)
}
