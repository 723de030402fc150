/*
 * Base of init, signal and unit requests; each can fail through onFailure.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError

interface MediationAdRequest {
    fun onFailure(error: AdError)
}
