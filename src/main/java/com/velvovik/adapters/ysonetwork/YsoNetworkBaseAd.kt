/*
 * Shared base for the YsoNetwork adapters. It implements the SDK's load and display callbacks,
 * forwards clicks to the listener, and maps SDK load errors to mediation AdError values on the
 * pending request.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YNManager
import com.ysocorp.ysonetwork.enums.YNEnumActionError

internal abstract class YsoNetworkBaseAd(request: MediationAdUnitRequest) : MediationAdBase(25, request.unitId),
    MediationAdLoaderWork, YNManager.ActionLoad, YNManager.ActionDisplay {

    /**
     * Pending load request; it is set to null once a result is reported, so later callbacks cannot
     * report it again.
     */
    var adRequest: MediationAdUnitRequest? = request

    init {
        unitId = request.unitId
        costPerMille = request.floor
        revenuePrecision = 1
    }

    final override fun onClick() {
        listener?.onAdClicked(this)
    }

    override fun onLoad(error: YNEnumActionError?) {
        // InvalidConfig maps to code 10, and any error not listed becomes INTERNAL_ERROR.
        adRequest?.onFailure(
            when (error) {
                YNEnumActionError.InvalidConfig -> AdError(10)

                YNEnumActionError.Timeout -> AdError.TIMEOUT

                YNEnumActionError.Server -> AdError.NO_CONNECTION

                YNEnumActionError.SdkNotInitialized -> AdError.NOT_INITIALIZED

                YNEnumActionError.InvalidRequest -> {
                    AdError(AdError.INTERNAL_ERROR, "Invalid request")
                }

                else -> AdError(AdError.INTERNAL_ERROR)
            }
        )
        adRequest = null
    }
}
