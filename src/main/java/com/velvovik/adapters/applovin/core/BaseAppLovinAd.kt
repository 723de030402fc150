/*
 * Base for MAX-backed ads that passes MAX listener events on to the CAS mediation listener and to
 * a pending load request. While request is set, a load failure goes to it and the MAX waterfall is
 * checked against it. Without a request, a load failure is reported as a failure to show. The
 * loaded MAX ad is resolved through AppLovinAdManager and used to refresh ad info on load and on
 * every revenue event.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest

internal abstract class BaseAppLovinAd(maxUnitId: String) : MediationAdBase(5, maxUnitId),
    MediationAdLoaderWork, MaxAdListener, MaxAdRevenueListener {

    val adUnitId = maxUnitId
    /**
     * Non-null only while a load awaits its first MAX result. It is cleared after that result or
     * on destroy.
     */
    var request: MediationAdUnitRequest? = null

    private var currentAd: MediationAd? = null

    override fun destroy() {
        super.destroy()
        currentAd = null
        request = null
    }

    final override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    // Do Nothing
    final override fun onAdDisplayed(ad: MaxAd) {}

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        notifyShowFailed(error)
    }

    final override fun onAdHidden(ad: MaxAd) {
        listener?.onAdDismissed(this)
    }

    /**
     * Open for subclasses. It refreshes ad info and checks the waterfall but reports no success to
     * request itself.
     */
    override fun onAdLoaded(ad: MaxAd) {
        currentAd = AppLovinAdManager
            .releaseOnLoss(ad.adUnitId, ad)
        AppLovinAdManager.fillAdInfo(this, ad, currentAd)

        val loadRequest = request
        if (loadRequest != null) {
            request = null
            ad.waterfall?.let {
                AppLovinUtils.checkWaterfall(it, loadRequest)
            }
        }
    }

    /**
     * The request is read into a local, then reported to and checked against before it is cleared,
     * so the waterfall check still gets it.
     */
    final override fun onAdLoadFailed(id: String, error: MaxError) {
        val loadRequest = request
        if (loadRequest != null) {
            loadRequest.onFailure(AppLovinUtils.toAdError(error))
            error.waterfall?.let {
                AppLovinUtils.checkWaterfall(it, loadRequest)
            }
            request = null
        } else {
            notifyShowFailed(error)
        }
    }

    /**
     * Info is filled from this MaxAd before the impression is reported, so the listener reads it
     * already updated.
     */
    final override fun onAdRevenuePaid(ad: MaxAd) {
        AppLovinAdManager.fillAdInfo(this, ad, currentAd)
        listener?.onAdImpression(this)
    }

    private fun notifyShowFailed(e: MaxError) {
        listener?.onAdFailedToShow(this, AppLovinUtils.toAdError(e))
    }
}
