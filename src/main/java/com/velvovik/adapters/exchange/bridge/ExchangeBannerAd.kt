/*
 * Wraps a won bid in a BannerView so the mediation layer can load and show it as a banner.
 * loadAdUI stores the banner request, sizes the view and starts the load with this object as the
 * listener. The view's callbacks then settle the stored request through onLoadSuccess or onError
 * and clear it, so later load results do nothing.
 */
package com.velvovik.adapters.exchange.bridge

import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.BannerView
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.bidding.listeners.BannerAdListener
import com.velvovik.adapters.exchange.rendering.utils.helpers.ViewUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

class ExchangeBannerAd(
    id: String,
    private val view: BannerView,
    private val bidResponse: BidResponse
) : MediationAdBase(8, id),
    MediationBannerAd,
    MediationAdLoaderUI,
    BannerAdListener {

    /**
     * Pending banner request: set in loadAdUI and null before loading or once a load result has
     * answered it.
     */
    private var request: MediationBannerAdRequest? = null

    override fun onAdClicked() {
        getListener()?.onAdClicked(this)
    }

    /**
     * Sends the loss URL for non-zero error codes before failing the pending request.
     */
    override fun onError(exception: ExchangeException) {
        AuctionUtils.trackError(exception, bidResponse)
        request?.onFailure(AuctionUtils.toAdError(exception.message))
        request = null
    }

    override fun onAdRendered() {
    }

    override fun onLoadSuccess() {
        request?.onSuccess(this)
        request = null
    }

    override fun onAdCompleted() {
    }

    /**
     * Reports an impression on every call, before the view is returned, so each createView counts
     * once.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        listener.onAdImpression(this)
        return view
    }

    override fun destroy() {
        super.destroy()
        view.destroy()
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val context = request.contextService.context
        val bannerRequest = request.forBannerAd()
        this.request = bannerRequest
        // Prefer the creative size from the bid, falling back to the requested banner layout
        val size = bidResponse.bid()?.let { bid ->
            if (bid.width() > 0 && bid.height() > 0) {
                // Used only when both bid dimensions are positive; a width or height of 0 or less
                // falls through to the requested layout.
                ViewGroup.LayoutParams(
                    ViewUtils.toPixels(bid.width(), context),
                    ViewUtils.toPixels(bid.height(), context)
                )
            } else null
        } ?: bannerRequest.createAdLayout()
        view.layoutParams = size
        // The activity is passed only when one is available; without it the load still proceeds.
        val activity = request.contextService.getActivityOrNull()
        if (activity != null) {
            view.setActivityForVideo(activity)
        }
        // The request must already be stored here, because load results arrive through this
        // listener's onLoadSuccess or onError, which read it.
        view.load(bidResponse, this, null)
    }
}
