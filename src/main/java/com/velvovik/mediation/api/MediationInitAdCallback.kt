/*
 * Receives an adapter's initialization result: success, or failure with an AdError.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

interface MediationInitAdCallback {
    fun onInitAdSuccess()

    fun onInitAdFailure(error: AdError)
}
