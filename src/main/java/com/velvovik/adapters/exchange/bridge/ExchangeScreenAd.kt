/*
 * Shows a won bid full-screen through a ScreenView and passes its events on to the mediation
 * listener. loadAdUI keeps the screen request, registers this object as the view's listener and
 * starts the load with the shared BidConfig. onAdLoaded or onError then settles that request and
 * clears it. showScreen picks the VAST or regular show path from the same response, and
 * onDismissed grants the reward when the config is rewarded.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.data.AdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ScreenView
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.bidding.interfaces.ScreenAdListener
import com.velvovik.adapters.exchange.rendering.models.ScreenLoadInfo
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest

class ExchangeScreenAd(
    id: String,
    private val view: ScreenView,
    private val bidResponse: BidResponse,
    private val config: BidConfig,
) : MediationAdBase(8, id),
    MediationScreenAd,
    MediationAdLoaderUI,
    ScreenAdListener {

    /**
     * Pending screen request: the first of onAdLoaded and onError answers it, and later results
     * find it null.
     */
    private var screenRequest: MediationScreenAdRequest? = null

    /**
     * Sends the loss notice for non-zero error codes before failing the pending request.
     */
    override fun onError(screen: ScreenView?, error: ExchangeException) {
        AuctionUtils.trackError(error, bidResponse)
        screenRequest?.onFailure(AuctionUtils.toAdError(error.message))
        screenRequest = null
    }

    override fun onAdLoaded(screen: ScreenView?, info: ScreenLoadInfo?) {
        screenRequest?.onSuccess(this)
        screenRequest = null
    }

    override fun onAdDisplayed(screen: ScreenView?) {
    }

    /**
     * Impressions and clicks go to the listener set on the ad and are dropped while it is null.
     */
    override fun onImpression(screen: ScreenView?) {
        getListener()?.onAdImpression(this)
    }

    override fun onClick(screen: ScreenView?) {
        getListener()?.onAdClicked(this)
    }

    override fun onClosed(screen: ScreenView?) {
    }

    override fun destroy() {
        super.destroy()
        view.destroy()
    }

    /**
     * Without a listener nothing is reported. With one, a rewarded config grants the reward before
     * the dismissal is reported.
     */
    override fun onDismissed(screen: ScreenView?) {
        val listener = getListener() ?: return
        if (config.isRewarded()) {
            listener.onUserEarnedReward(this)
        }
        listener.onAdDismissed(this)
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        screenRequest = request.forScreenAd()

        // The listener is registered before load, so load results reach onAdLoaded or onError.
        view.setInterstitialViewListener(this)
        view.setPubBackGroundOpacity(1f)
        // The bid's own OpenRTB request, when present, is updated from the config before the ad
        // type is chosen.
        bidResponse.openRtbRequest()?.applyConfig(config)
        // The type follows the response, not the format: a VAST response loads as VAST even for an
        // interstitial.
        config.setAdType(if (bidResponse.isVast()) AdType.VAST else AdType.INTERSTITIAL)
        view.load(config, bidResponse)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Returns without showing when requireUIContext gives null.
        val activity = listener.requireUIContext(this)
            ?: return
        if (bidResponse.isVast()) {
            view.showVast(activity)
        } else {
            view.show(activity)
        }
    }
}
