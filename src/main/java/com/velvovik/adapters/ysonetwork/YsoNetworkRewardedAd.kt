/*
 * Rewarded variant of the screen ad. It keeps the shared load, close and impression handling and
 * swaps in only the SDK's rewarded load and show calls. Showing stops silently when the listener
 * gives no UI context.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork

internal class YsoNetworkRewardedAd(
    request: MediationRewardedAdRequest
) : YsoNetworkScreenAd(request) {
    override fun loadAd(request: MediationAdUnitRequest) {
        YsoNetwork.rewardedLoad(request.unitId, request.bidResponse, this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.requireUIContext(this) ?: return
        YsoNetwork.rewardedShow(unitId, this, activity)
    }
}
