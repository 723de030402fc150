/*
 * Adds the YsoNetwork SDK as a bid-only source. initAds initializes it with the application and
 * reports the result, and collectSignals hands the SDK signal to the auction. Each loadAd builds a
 * banner, interstitial or rewarded loader only when the request carries a bid response; otherwise
 * hasBidResponse fails the request and null is returned. Signals and a bid response must therefore
 * come before any load.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ysonetwork.YsoNetworkBannerAd
import com.velvovik.adapters.ysonetwork.YsoNetworkRewardedAd
import com.velvovik.adapters.ysonetwork.YsoNetworkScreenAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.webview.YNWebViewActivity
import kotlin.reflect.KClass

class YsoNetworkAdapter : MediationAdapterBase() {

    override fun getNetworkClass(): KClass<out Any> = YNWebViewActivity::class
    override fun getSDKVersion(): String = YsoNetwork.getSdkVersion()
    override fun getAdapterVersion(): String = "0.4.0.2"
    override fun supportBidding(): Int = 9223
    override fun isInitialized(): Boolean = YsoNetwork.isInitialize()

    /**
     * Success is reported as soon as initialize returns; any throwable becomes INTERNAL_ERROR with
     * the exception text.
     */
    override fun initAds(request: MediationInitAdRequest) {
        try {
            YsoNetwork.initialize(request.contextService.application)
            request.onSuccess()
        } catch (e: Throwable) {
            request.onFailure(AdError(AdError.INTERNAL_ERROR, e.toString()))
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return if (hasBidResponse(request)) YsoNetworkBannerAd(request) else null
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return if (hasBidResponse(request)) YsoNetworkScreenAd(request) else null
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return if (hasBidResponse(request)) YsoNetworkRewardedAd(request) else null
    }

    /**
     * Reports the failure itself, so callers only return null; a non-null bid response is not
     * checked further here.
     */
    private fun hasBidResponse(request: MediationAdUnitRequest): Boolean {
        if (request.bidResponse == null) {
            request.onFailure(AdError(AdError.INTERNAL_ERROR, "Required bid response"))
            return false
        }
        return true
    }

    /**
     * A null signal fails the request with INTERNAL_ERROR and no message.
     */
    override fun collectSignals(request: MediationAdSignalRequest) {
        val signal = YsoNetwork.getSignal()
        if (signal != null) {
            request.onSuccess(signal)
        } else {
            request.onFailure(AdError(AdError.INTERNAL_ERROR))
        }
    }
}
