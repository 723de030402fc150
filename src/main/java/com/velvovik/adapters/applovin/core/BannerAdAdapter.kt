/*
 * Wraps a single AppLovin MaxAdView as a mediation banner. loadAd picks the MAX format from the
 * request's size id, builds and configures the view with this adapter as its listener, stops
 * auto-refresh and starts one load. onAdLoaded checks that the delivered format matches the
 * request, resizes the layout to the delivered ad and reports success. createView hands back the
 * view built in loadAd, so it only works between a successful load and destroy.
 */
package com.velvovik.adapters.applovin.core

import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal class BannerAdAdapter(adUnitId: String) : BaseAppLovinAd(adUnitId), MediationBannerAd, MaxAdViewAdListener {

    private var adView: MaxAdView? = null

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Throws if loadAd never created a view (for example, after an early failure) or if
        // destroy has already cleared it.
        return adView!!
    }

    override fun destroy() {
        super.destroy()
        adView?.let { view ->
            CASHandler.main {
                view.destroy()
            }
        }
        adView = null
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        val sdk = AppLovinAdManager.appLovinSdk
        // Without an initialized SDK the request fails before it is stored, so no later callback
        // can reach it.
        if (sdk == null) {
            request.onFailure(AdError.NOT_INITIALIZED)
            return
        }
        this.request = request
        val bannerRequest = request.forBannerAd()
        // Only ids 0, 1 and 2 are supported; for example, an id of 3 fails with code 10 before any
        // view exists.
        val format = when (bannerRequest.adSizeId) {
            0 -> MaxAdFormat.BANNER
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> {
                request.onFailure(AdError(10, "Not supported ad size ${bannerRequest.adSize}"))
                return
            }
        }
        val context = request.contextService.context
        val adView = MaxAdView(adUnitId, format, sdk, context)
        adView.setListener(this)
        adView.setRevenueListener(this)
        adView.setBackgroundColor(Color.TRANSPARENT)
        if (bannerRequest.adSize.isAdaptive) {
            adView.layoutParams = bannerRequest.createAdaptiveAdLayout()
            adView.setExtraParameter("adaptive_banner", "true")
            adView.setLocalExtraParameter("adaptive_banner_width", bannerRequest.adSize.width)
        } else {
            adView.setExtraParameter("adaptive_banner", "false")
            adView.layoutParams = bannerRequest.createAdLayout()
        }
        adView.setLocalExtraParameter("cas_banner_size", bannerRequest.adSize)
        adView.setExtraParameter("force_banner", "true")
        adView.setExtraParameter("disable_auto_retries", "true")
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.setExtraParameter("disable_precache", "true")
        CAS.targetingOptions.contentUrl?.let {
            adView.setExtraParameter("content_url", it)
        }
        AppLovinUtils.getExtraKeysTrue(request)?.forEach {
            adView.setExtraParameter(it, "true")
        }
        AppLovinUtils.getExtraKeysFalse(request)?.forEach {
            adView.setExtraParameter(it, "false")
        }
        this.adView = adView
        // Auto-refresh is stopped before loading, so this view does not reload by itself after the
        // single loadAd call.
        adView.stopAutoRefresh()
        adView.loadAd()
    }

    override fun onAdCollapsed(maxAd: MaxAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdExpanded(maxAd: MaxAd) {
        listener?.onAdShowed(this)
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        val request = request
        if (request != null) {
            val format = maxAd.format
            // Because == and != group left to right, this is true when exactly one side is MREC.
            // For example, an MREC loaded for a BANNER request gives true != false, a mismatch,
            // while a BANNER loaded for a LEADER request gives false != false, no mismatch.
            val formatMismatch = format == MaxAdFormat.MREC != (request.format == AdFormat.MEDIUM_RECTANGLE)
            if (formatMismatch) {
                AppLovinAdManager.failAdLoad(
                    request,
                    maxAd,
                    AdError(
                        10, "Incorrect format (${format.label}) loaded for (${request.format.name}) ad. " +
                                "Please verify if the ad unit ID ($adUnitId) is assigned to the correct ad format."
                    )
                )
                destroy()
                return
            }
        }
        // A null view here means destroy ran before the load completed, so the load is reported as
        // failed.
        val adView = adView
        if (adView != null) {
            val size = maxAd.size
            val layoutParams = adView.layoutParams
            // The delivered size is in dp and is converted to pixels for this context. For
            // example, a 320x50 ad takes its pixel size from the screen density.
            layoutParams.width = AppLovinSdkUtils.dpToPx(adView.context, size.width)
            layoutParams.height = AppLovinSdkUtils.dpToPx(adView.context, size.height)
            adView.layoutParams = layoutParams

            // Success is reported only when the stored request is a banner request, and only after
            // super.onAdLoaded has run.
            val bannerRequest = request as? MediationBannerAdRequest
            super.onAdLoaded(maxAd)
            bannerRequest?.onSuccess(this)
        } else {
            AppLovinAdManager.failAdLoad(request, maxAd, AdError(AdError.INTERNAL_ERROR, "Ad loaded after View was destroyed"))
            destroy()
        }
    }

}
