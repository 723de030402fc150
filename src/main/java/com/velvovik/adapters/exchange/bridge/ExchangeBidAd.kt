/*
 * Runs one bidding round against the exchange for a single ad unit and, if the bid wins, turns it
 * into a displayable banner or screen ad. loadAd fills the shared BidConfig from the mediation
 * request and starts a BidRequestController with this object as its network listener. onResponse
 * then parses the reply, checks it, and records price, markup and creative id. After mediation
 * picks a winner, loadAdContent expands auction macros, sends the impression URL and hands the
 * same BidResponse and config to an ExchangeBannerAd or ExchangeScreenAd, while noticeLoss reports
 * a lost auction, so loadAd must succeed before either.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.AppStoreHelper
import com.velvovik.adapters.exchange.ExchangeSize
import com.velvovik.adapters.exchange.BannerSizesBuilder
import com.velvovik.adapters.exchange.api.data.AdType
import com.velvovik.adapters.exchange.api.rendering.BannerView
import com.velvovik.adapters.exchange.api.rendering.ScreenView
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.bidding.data.bid.BidResponse
import com.velvovik.adapters.exchange.rendering.models.AdDisplayMode
import com.velvovik.adapters.exchange.rendering.models.AdPlacementType
import com.velvovik.adapters.exchange.rendering.models.openrtb.bidRequests.OpenRtbRequest
import com.velvovik.adapters.exchange.rendering.networking.BidNetworkListener
import com.velvovik.adapters.exchange.rendering.networking.NetworkResponseHolder
import com.velvovik.adapters.exchange.rendering.networking.modelcontrollers.BidRequestController
import com.velvovik.adapters.exchange.rendering.networking.parameters.RequestParameters
import com.velvovik.adapters.exchange.rendering.utils.helpers.AdvertisingIdHelper
import com.velvovik.adapters.exchange.rendering.utils.helpers.UserAgentHelper
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

class ExchangeBidAd(
    private val format: AdFormat,
    placementId: String,
) : MediationAdBase(8, placementId),
    MediationAdBid,
    MediationAdLoaderWork,
    BidNetworkListener {

    /**
     * One config is reused by loadAd, onResponse and loadAdContent and is also changed by
     * ExchangeScreenAd, so each step sees the settings made by the others.
     */
    private val config = BidConfig().apply {
        setPlacementId(placementId)
    }

    /**
     * Markup reported to mediation through getBidResponse; set only on a bid that passes the
     * currency check.
     */
    private var bidMarkup: String? = null
    private var requestController: BidRequestController? = null
    /**
     * Kept from a successful onResponse until destroy; loadAdContent and noticeLoss do nothing
     * useful while it is null.
     */
    private var bidResponse: BidResponse? = null
    private var loadedAd: MediationAdBase? = null
    /**
     * Set by loadAd; onFailure and a successful onResponse clear it.
     */
    private var unitRequest: MediationAdUnitRequest? = null

    override fun onFailure(message: String?, loadTime: Long) {
        unitRequest?.onFailure(AuctionUtils.toAdError(message))
        unitRequest = null
    }

    /**
     * Exceptions go through onFailure with their message, so they map to AdError by text like any
     * other failure.
     */
    override fun onError(error: Exception, loadTime: Long) {
        onFailure(error.message, 0)
    }

    /**
     * The response is ignored unless the pending request is a bid request, which also covers a
     * request already cleared.
     */
    override fun onResponse(response: NetworkResponseHolder.NetworkResponse) {
        val request = unitRequest as? MediationAdBidRequest
            ?: return
        val result = BidResponse(response.body, config)
        if (result.hasError()) {
            onFailure(result.errorMessage(), 0)
            return
        }
        // Runs before the bid check, so the merged request is attached even to a response without
        // a bid.
        applyBidParameters(result)
        val bid = result.bid()
        if (bid == null) {
            request.onFailure(AdError.NO_FILL)
            return
        }
        // An empty currency is accepted; any other code, e.g. "EUR", fails the request with
        // INTERNAL_ERROR.
        if (result.currency().isNotEmpty() && result.currency() != "USD") {
            request.onFailure(AdError(AdError.INTERNAL_ERROR, "Invalid Bid currency: ${result.currency()}"))
        } else {
            bidResponse = result
            costPerMille = bid.cpm()
            revenuePrecision = 1
            setBidMarkup(bid.markup())
            creativeId = bid.creativeId()
            // Cleared before onSuccess, so a later onFailure cannot answer a request that has
            // already succeeded.
            this.unitRequest = null
            request.onSuccess(this)
        }
    }

    private fun applyBidParameters(bidResponse: BidResponse) {
        val mergedRequest = OpenRtbRequest.combine(bidResponse.openRtbRequest(), config)
        mergedRequest.applyConfig(config)
        bidResponse.setRequest(mergedRequest)
    }

    fun setBidMarkup(markup: String?) {
        this.bidMarkup = markup
    }

    override fun destroy() {
        super.destroy()
        bidResponse = null
        loadedAd = null
        unitRequest = null
    }

    override fun getBidResponse(): String? = bidMarkup

    override fun loadAd(request: MediationAdUnitRequest) {
        this.unitRequest = request
        // The floor is read on every load and stored as a Float in the shared config.
        config.setFloor(request.floor.toFloat())

        if (request.format.isAdView) {
            val bannerRequest = request.forBannerAd()
            val sizes = ArrayList<ExchangeSize>()
            sizes.add(
                when (bannerRequest.adSizeId) {
                    1 -> ExchangeSize(728, 90)
                    2 -> ExchangeSize(300, 250)
                    else -> ExchangeSize(320, 50)
                }
            )
            val adSize = bannerRequest.adSize
            // Adaptive or inline sizes add a second entry; for example, adSizeId 0 with an
            // adaptive 360x56 size sends [320x50, 360x56].
            if (adSize.isAdaptive || adSize.isInline) {
                sizes.add(ExchangeSize(adSize.width, adSize.height))
            }
            val bannerSizes = BannerSizesBuilder()
            bannerSizes.setSizes(sizes)
            config.setAdType(AdType.BANNER)
            config.setBannerSizes(bannerSizes)
        } else {
            // Only interstitial and rewarded are supported; any other non-banner format throws
            // from loadAd.
            when (request.format.value) {
                // Interstitial uses addAdType, while the banner and rewarded branches call
                // setAdType.
                AdFormat.INTERSTITIAL.value -> config.addAdType(
                    AdType.INTERSTITIAL
                )

                // Rewarded asks for a required VAST creative and marks the config rewarded, which
                // ExchangeScreenAd reads to grant the reward on dismiss.
                AdFormat.REWARDED.value -> {
                    config.setAdType(AdType.VAST)
                    config.setVastRequired(true)
                    config.setRewarded(true)
                }

                else -> throw NotImplementedError()
            }
            // Both full-screen formats share the display mode, the placement type and the global
            // muted setting.
            config.setDisplayMode(AdDisplayMode.FULLSCREEN)
            config.setPlacementType(AdPlacementType.INTERSTITIAL)
            config.setMuted(CAS.settings.mutedAdSounds)
        }

        // These calls go to shared helper objects rather than the config and run before the
        // controller starts; a null store URL or user agent skips its call.
        request.targeting.appStoreUrl?.let { AppStoreHelper.setStoreUrl(it) }
        request.targeting.deviceUserAgent?.let { UserAgentHelper.setUserAgent(it) }
        AdvertisingIdHelper.setAdvertId(request.targeting.getAdvertId())
        AdvertisingIdHelper.setLimitTracking(request.targeting.getAdvertLimitTracking() == 1)

        // The controller reports back through this object's onResponse, onFailure or onError,
        // which all read unitRequest.
        val controller = BidRequestController(
            config, RequestParameters(), this
        )
        controller.start()
        requestController = controller
    }

    /**
     * Runs after the bid won. Macros get lossReason = 0, price = own cpm and minToWin = clearing price.
     * For example, cpm 2.0 and price 1.0 give AUCTION_PRICE "2.0", MIN_TO_WIN "1.0" and MBR "0.5".
     */
    override fun loadAdContent(loadHandler: MediationLoadAdBuilder, price: Double, source: Int) {
        // Local copies let the null checks smart-cast the mutable field.
        val bidResponse = bidResponse
        val bid = bidResponse?.bid()
        val request = loadHandler.build()
        if (bidResponse == null || bid == null) {
            request.onFailure(AdError(AdError.INTERNAL_ERROR, "Bid response is lost"))
            return
        }

        // The markup is rewritten inside the bid itself, so the ad created below loads the
        // expanded version.
        bid.markup()?.let {
            bid.setMarkup(
                AuctionUtils.replaceMacros(
                    it,
                    bidResponse,
                    bid,
                    0,
                    costPerMille,
                    price
                )
            )
        }
        // The win URL is expanded and stored in the config rather than sent here; a missing win
        // URL stores null.
        config.setWinUrl(bid.winUrl()?.let {
            AuctionUtils.replaceMacros(
                it,
                bidResponse,
                bid,
                0,
                costPerMille,
                price
            )
        })
        // The impression URL is sent at content load, before the ad view has loaded.
        bid.impressionUrl()?.let {
            AuctionUtils.trackUrl(
                it,
                bidResponse,
                bid,
                0,
                costPerMille,
                price
            )
        }

        val context = request.contextService.context
        // The format given at construction, not the built request, chooses between the banner and
        // the screen ad.
        val result = if (format.isAdView) {
            val ad = ExchangeBannerAd(unitId, BannerView(context, config), bidResponse)
            loadedAd = ad
            ad
        } else {
            val ad = ExchangeScreenAd(unitId, ScreenView(context), bidResponse, config)
            loadedAd = ad
            ad
        }
        // The created ad takes the price, precision and creative data recorded in onResponse.
        result.costPerMille = costPerMille
        result.revenuePrecision = revenuePrecision
        result.creativeId = creativeId
        // loadAdUI runs on the main thread through CASHandler.main; anything it throws is caught
        // in loadAdSafely.
        CASHandler.main { loadAdSafely(result, request) }
    }

    /**
     * The reported price fills both the price and the min-to-win macros. For example, reason 3 and
     * price 1.5 give AUCTION_LOSS "3", AUCTION_PRICE "1.5" and MBR "1.0".
     */
    override fun noticeLoss(reason: Int, price: Double, source: Int) {
        val bidResponse = bidResponse ?: return
        val bid = bidResponse.bid() ?: return
        val lossUrl = bid.lossUrl() ?: return
        AuctionUtils.trackUrl(lossUrl, bidResponse, bid, reason, price, price)
    }

    companion object {
        /**
         * Any Throwable from loadAdUI, Errors included, becomes an INTERNAL_ERROR failure carrying
         * its toString text instead of propagating out of the main-thread task.
         */
        private fun loadAdSafely(ad: MediationAdLoaderUI, request: MediationAdUnitRequest) {
            try {
                ad.loadAdUI(request)
            } catch (e: Throwable) {
                request.onFailure(AdError(AdError.INTERNAL_ERROR, e.toString()))
            }
        }
    }
}
