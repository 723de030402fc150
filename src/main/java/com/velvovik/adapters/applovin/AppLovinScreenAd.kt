/*
 * Base for AppLovin fullscreen ads in the mediation layer, holding the loaded ad and the request
 * waiting on it. loadAd stores the request and asks the SDK's ad service for an ad, either by bid
 * token or by zone id. adReceived or failedToReceiveAd then completes that request once and clears
 * it. showScreen renders the stored ad in a new AppLovin interstitial dialog. Click, display and
 * hide events reach the current listener as click, impression and dismiss. Subclasses may change
 * loading, showing and hiding, while click, display and failure handling stay fixed.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

/**
 * The 5 passed to MediationAdBase is the same id that getMediationNetworkId returns for AppLovin.
 */
internal open class AppLovinScreenAd(id: String) : MediationAdBase(5, id),
    MediationAdLoaderWork, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    MediationScreenAd {

    /**
     * Set by adReceived and read when showing; null means nothing is ready to show.
     */
    var ad: AppLovinAd? = null
    /**
     * Non-null only while a load is outstanding; the first success or failure callback consumes it
     * and sets it to null.
     */
    var pendingRequest: MediationAdUnitRequest? = null

    final override fun adClicked(appLovinAd: AppLovinAd?) {
        getListener()?.onAdClicked(this)
    }

    final override fun adDisplayed(appLovinAd: AppLovinAd?) {
        getListener()?.onAdImpression(this)
    }

    override fun adHidden(appLovinAd: AppLovinAd?) {
        getListener()?.onAdDismissed(this)
    }

    override fun adReceived(appLovinAd: AppLovinAd?) {
        ad = appLovinAd
        pendingRequest?.forScreenAd()?.onSuccess(this)
        pendingRequest = null
    }

    override fun destroy() {
        super.destroy()
        pendingRequest = null
        ad = null
    }

    /**
     * A failure with no outstanding request is ignored. Known codes map to mediation errors, so
     * 204 becomes NO_FILL. An unlisted code such as -5 becomes INTERNAL_ERROR with the message
     * "Unspecified error code -5".
     */
    final override fun failedToReceiveAd(errorCode: Int) {
        val request = pendingRequest
        if (request != null) {
            pendingRequest = null
            request.onFailure(when (errorCode) {
                -1001 -> AdError.TIMEOUT
                -22 -> AdError.NOT_INITIALIZED
                204 -> AdError.NO_FILL
                -1009 -> AdError.NO_CONNECTION
                -7 -> AdError(10, "Invalid Zone Id")
                -202, -201, -200 -> AdError(AdError.INTERNAL_ERROR, "Device memory may be out of space")
                -800 -> AdError(AdError.INTERNAL_ERROR, "Invalid response or wrong OS")
                else -> AdError(AdError.INTERNAL_ERROR, "Unspecified error code $errorCode")
            })
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // Stored before the load starts so the load listener callbacks can complete it.
        pendingRequest = request
        // Throws NullPointerException if AppLovinAdManager has no SDK.
        val sdk = AppLovinAdManager.appLovinSdk!!
        val adService = sdk.adService
        val bidResponse = request.bidResponse
        if (bidResponse != null) {
            adService.loadNextAdForAdToken(bidResponse, this)
            return
        }
        adService.loadNextAdForZoneId(unitId, this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val adObj = ad
        val sdk = AppLovinAdManager.appLovinSdk
        if (adObj == null || sdk == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // Without a UI context the method returns with no further callback from here.
        val activity = listener.requireUIContext(this) ?: return
        // A new dialog is made for each show and wired to this object for click and display events
        // before rendering.
        val dialog = AppLovinInterstitialAd.create(sdk, activity)
        dialog.setAdClickListener(this)
        dialog.setAdDisplayListener(this)
        dialog.showAndRender(adObj)
    }

}
