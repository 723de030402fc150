/*
 * Loads a YsoNetwork banner and, as soon as the load succeeds, asks the SDK to show it in an
 * Activity. The SDK's display callback returns the View, which is stored and reported as the load
 * success. createView later adds adaptive layout params to that stored view and reports the
 * impression.
 */
package com.velvovik.adapters.ysonetwork

import android.util.Log
import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

internal class YsoNetworkBannerAd(
    request: MediationBannerAdRequest
) : YsoNetworkBaseAd(request), MediationBannerAd {

    private var bannerView: View? = null

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Uses the view stored by onDisplay, so createView must come after a successful onDisplay.
        bannerView!!.layoutParams = request.createAdaptiveAdLayout()
        listener.onAdImpression(this)
        return bannerView!!
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        YsoNetwork.bannerLoad(request.unitId, request.bidResponse, this)
    }

    private fun showBanner() {
        val request = adRequest ?: return
        val activity = request.contextService.activityOrNull
        // With no Activity, the show is posted again after 1000 ms and repeats until an Activity
        // appears or adRequest is cleared.
        if (activity == null) {
            Log.println(Log.WARN, "CAS.AI", request.logTag + ": Wait of Activity to continue load ad")
            // Retry once an Activity may be available
            CASHandler.main(1000) { showBanner() }
        } else {
            YsoNetwork.bannerShow(unitId, this, activity)
        }
    }

    override fun onLoad(error: YNEnumActionError?) {
        // A successful load does not finish the request here; the banner must be displayed first
        // so onDisplay can deliver its view.
        if (error == YNEnumActionError.None) {
            showBanner()
        } else super.onLoad(error)
    }

    override fun onClose(completed: Boolean, rewarded: Boolean) {
        // An incomplete close fails a still-pending load with NOT_READY; once the load has been
        // reported, adRequest is null and the listener gets a show failure instead.
        if (!completed) {
            adRequest?.let {
                it.onFailure(AdError.NOT_READY)
                adRequest = null
            } ?: listener?.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onDisplay(view: View?) {
        val request = adRequest ?: return
        // Clearing the request first makes any repeated display callback return early, so success
        // is reported only once.
        adRequest = null
        bannerView = view
        request.forBannerAd().onSuccess(this)
    }
}
