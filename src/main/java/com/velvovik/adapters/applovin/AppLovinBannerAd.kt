/*
 * Wraps an AppLovin banner-style ad for the mediation layer. Loading is inherited from
 * AppLovinScreenAd, but adReceived reports success through the pending request's banner callback
 * instead of the screen one. createView then builds an AppLovinAdView of the requested size,
 * routes click, display and view events back to this object, renders the stored ad and keeps the
 * view until destroy. Fullscreen open and close events from the view become show and dismiss
 * callbacks on the current listener.
 */
package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class AppLovinBannerAd(zone: String) : AppLovinScreenAd(zone), MediationBannerAd, AppLovinAdViewEventListener {

    private var adView: AppLovinAdView? = null

    override fun adClosedFullscreen(appLovinAd: AppLovinAd?, view: AppLovinAdView?) {
        getListener()?.onAdDismissed(this)
    }

    override fun adFailedToDisplay(appLovinAd: AppLovinAd?, view: AppLovinAdView?, code: AppLovinAdViewDisplayErrorCode?) {

    }

    override fun adHidden(appLovinAd: AppLovinAd?) {

    }

    override fun adLeftApplication(appLovinAd: AppLovinAd?, view: AppLovinAdView?) {

    }

    override fun adOpenedFullscreen(appLovinAd: AppLovinAd?, view: AppLovinAdView?) {
        getListener()?.onAdShowed(this)
    }

    /**
     * Success goes through forBannerAd() rather than the base's screen callback, and the request
     * is cleared so a later callback cannot complete it twice.
     */
    override fun adReceived(appLovinAd: AppLovinAd?) {
        ad = appLovinAd
        pendingRequest?.forBannerAd()?.onSuccess(this)
        pendingRequest = null
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Ids 0, 1 and 2 select banner, leaderboard and medium rectangle; any other id throws
        // before a view is made.
        val size = when (request.adSizeId) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            2 -> AppLovinAdSize.MREC
            else -> throw Exception("Not supported size")
        }
        val view = AppLovinAdView(AppLovinAdManager.appLovinSdk, size, request.contextService.context)
        view.setAdClickListener(this)
        view.setAdDisplayListener(this)
        view.setAdViewEventListener(this)
        view.layoutParams = request.createAdLayout()
        // Renders whatever adReceived stored, so a successful load must come before createView.
        view.renderAd(ad)
        // The impression goes to the listener passed in here as soon as the ad is rendered.
        listener.onAdImpression(this)
        adView = view
        return view
    }

    /**
     * The base destroy clears the ad and pending request; the view is then destroyed and dropped.
     */
    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

}
