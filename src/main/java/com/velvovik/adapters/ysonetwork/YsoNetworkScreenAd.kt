/*
 * Interstitial adapter and base of the rewarded one. A successful SDK load reports the ad ready at
 * once, and the display and close callbacks go to the listener set by the mediation layer.
 */
package com.velvovik.adapters.ysonetwork

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

internal open class YsoNetworkScreenAd(
    request: MediationScreenAdRequest
) : YsoNetworkBaseAd(request), MediationScreenAd {

    /**
     * Returns without showing when requireUIContext gives no context.
     */
    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.requireUIContext(this) ?: return
        YsoNetwork.interstitialShow(unitId, this, activity)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        YsoNetwork.interstitialLoad(request.unitId, request.bidResponse, this)
    }

    final override fun onLoad(error: YNEnumActionError?) {
        if (error == YNEnumActionError.None) {
            // Success is reported at most once, because the request is cleared right after.
            adRequest?.forScreenAd()?.onSuccess(this)
            adRequest = null
        } else super.onLoad(error)
    }

    final override fun onClose(completed: Boolean, rewarded: Boolean) {
        val listener = listener ?: return
        // A completed close reports the reward first, when earned, and then the dismissal; an
        // incomplete close counts as a failed show.
        if (completed) {
            if (rewarded) listener.onUserEarnedReward(this)
            listener.onAdDismissed(this)
        } else {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    final override fun onDisplay(view: View?) {
        listener?.onAdImpression(this)
    }
}
