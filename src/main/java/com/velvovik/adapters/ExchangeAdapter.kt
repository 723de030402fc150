package com.velvovik.adapters

import com.velvovik.adapters.exchange.api.rendering.BannerView
import com.velvovik.adapters.exchange.bridge.ExchangeBidAd
import com.velvovik.adapters.exchange.rendering.networking.modelcontrollers.BidRequestController
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import kotlin.reflect.KClass

/**
 * Network 8, the exchange: every load is a bid that ExchangeBidAd requests from the bid server. The
 * server's address is the "endpoint" parameter of the adapter's mediation config.
 */
class ExchangeAdapter : MediationAdapterBase() {

    override fun getNetworkClass(): KClass<out Any> = BannerView::class
    override fun getSDKVersion(): String = CAS.getSDKVersion()
    override fun getAdapterVersion(): String = "0.4.0.2"
    override fun isInitialized(): Boolean = BidRequestController.endpoint.isNotEmpty()

    /**
     * The first configuration that holds an endpoint sets the bid server's address.
     */
    override fun initAds(request: MediationInitAdRequest) {
        for (config in request.configurations) {
            val endpoint = config.getStrParameter("endpoint")
            if (!endpoint.isNullOrEmpty()) {
                BidRequestController.endpoint = endpoint
                request.onSuccess()
                return
            }
        }
        request.onFailure(AdError(10, "Endpoint not set"))
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? = createBid(request)

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? = createBid(request)

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? = createBid(request)

    /**
     * The config entry of the request may name its own bid server; it applies from this load on.
     */
    private fun createBid(request: MediationAdUnitRequest): MediationAdLoader {
        val endpoint = request.getStrParameter("endpoint")
        if (!endpoint.isNullOrEmpty()) BidRequestController.endpoint = endpoint
        return ExchangeBidAd(request.format, request.unitId)
    }
}
