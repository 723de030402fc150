package com.velvovik.mediation.api

import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * Receives the result of a load request. onAdLoadBegin comes first, with the loader the adapter
 * created (null when it created none).
 */
interface MediationAdLoadCallback : DebugUnit {
    fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?)

    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)

    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
