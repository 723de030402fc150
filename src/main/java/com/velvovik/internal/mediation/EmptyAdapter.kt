package com.velvovik.internal.mediation

import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.cleversolutions.ads.AdError

/**
 * Stands for an adapter that could not be created; callers compare with [instance].
 */
internal class EmptyAdapter private constructor() : MediationAdapterBase() {

    override fun isInitialized(): Boolean = false

    override fun initAds(request: MediationInitAdRequest) {
        request.onFailure(AdError(10, "SDK Not Found"))
    }

    companion object {
        @JvmField
        val instance = EmptyAdapter()
    }
}
