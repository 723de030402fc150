/*
 * Bridges mediated banner ads to a MAX ad view listener. createLoadRequest picks the AdSize:
 * either a caller-supplied cas_banner_size value or a size mapped from the MAX format.
 * onAdLoadSuccess collects the creative id and size into a bundle and moves view creation onto the
 * main thread. createBannerView makes this bridge the ad's listener, builds the view and hands it
 * to MAX, or else reports an internal load failure and destroys the ad.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle
import android.util.Log

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.mediation.api.MediationLoadAdBuilder
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize

internal class BannerBridge(
    format: AdFormat
) : AdapterBridge(format) {

    override fun onAdClicked(ad: MediationAd) {
        adViewListener?.onAdViewAdClicked()
    }

    /**
     * MAX's displayed event is driven by the ad's impression, not by the view being attached.
     */
    override fun onAdImpression(ad: MediationAd) {
        adViewListener?.onAdViewAdDisplayed()
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // Without a listener the loaded ad is not wired up at all: no expiry callback is set and
        // no view is created.
        val listener = adViewListener ?: return
        request.forBannerAd().also { bannerRequest ->
            super.onAdLoadSuccess(request, ad)
            // Holds the optional creative id plus width and height. The size comes from the
            // requested AdSize, not from the created view.
            val creativeInfo = Bundle(3).also { bundle ->
                ad.creativeId?.let { bundle.putString("creative_id", it) }
                bundle.putInt("ad_width", bannerRequest.adSize.width)
                bundle.putInt("ad_height", bannerRequest.adSize.height)
            }
            // The listener captured above is used on the main thread, so it still receives the
            // result even if the field is cleared before this runs.
            CASHandler.main {
                createBannerView(ad, this, bannerRequest, listener, creativeInfo)
            }
        }
    }

    override fun setAdapterListener(listener: MaxAdapterListener?) {
        // A listener that is not a MaxAdViewAdapterListener leaves the bridge with none, and later
        // banner events are silently dropped.
        adViewListener = listener as? MaxAdViewAdapterListener
    }

    override fun createLoadRequest(
        params: MaxAdapterResponseParameters,
        maxFormat: MaxAdFormat
    ): MediationLoadAdBuilder {
        // A caller-supplied AdSize under cas_banner_size takes priority over the MAX format.
        // Otherwise BANNER, MREC and LEADER map to fixed sizes, and any other format throws before
        // a builder is created.
        val adSize = params.localExtraParameters?.get("cas_banner_size") as? AdSize
            ?: when (maxFormat) {
                MaxAdFormat.BANNER -> {
                    AdSize.BANNER
                }

                MaxAdFormat.MREC -> {
                    AdSize.MEDIUM_RECTANGLE
                }

                MaxAdFormat.LEADER -> {
                    AdSize.LEADERBOARD
                }

                else -> throw IllegalArgumentException("Unsupported ad format: $maxFormat")
            }
        return super.createLoadRequest(params, maxFormat).setAdSize(adSize)
    }

    private var adViewListener: MaxAdViewAdapterListener? = null

    /**
     * Runs on the main thread. The cast to MediationBannerAd throws for other ad types, and that
     * lands in the catch like any other view creation failure.
     */
    private fun createBannerView(
        ad: MediationAd,
        bridge: BannerBridge,
        bannerRequest: MediationBannerAdRequest,
        listener: MaxAdViewAdapterListener,
        creativeInfo: Bundle?
    ) {
        try {
            ad.setListener(bridge)
            listener.onAdViewAdLoaded(
                (ad as MediationBannerAd).createView(bannerRequest, bridge),
                creativeInfo
            )
        } catch (e: Throwable) {
            // Source id 32 marks a network without a display name of its own
            val sdkName = if (ad.sourceId == 32) ad.sourceName
            else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "${bridge.logTag} > $sdkName: Create ad view failed: ${Log.getStackTraceString(e)}"
            )
            // Reporting the failure clears the stored listener, and the ad is destroyed because no
            // view reached MAX.
            bridge.notifyLoadFailed(MaxAdapterError.INTERNAL_ERROR)
            ad.destroy()
        }
    }

    override fun notifyLoadFailed(error: MaxAdapterError) {
        // Clearing the listener after a load failure stops click, impression and display events
        // for this bridge.
        adViewListener?.onAdViewAdLoadFailed(error)
        adViewListener = null
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        adViewListener?.onAdViewAdDisplayFailed(error, bundle)
    }
}
