/*
 * Loads and shows a fullscreen ad of the given MAX format through MaxFullscreenAdImpl, with this
 * object acting as its listener, revenue listener and reward listener. loadAd must run first. It
 * needs an initialized SDK, stores the request, applies the content URL and any extra true or
 * false keys, then starts the load. onAdLoaded then reports success if the request is a screen
 * request. showScreen works only while the fullscreen ad exists, and destroy releases that ad.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import android.content.Context
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.sdk.j
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal open class AppLovinFullscreenAd(
    id: String,
    private val adFormat: MaxAdFormat
) :
    BaseAppLovinAd(id),
    MediationScreenAd,
    MaxFullscreenAdImpl.a,
    MaxRewardedAdListener {

    private var fullscreenAd: MaxFullscreenAdImpl? = null

    /**
     * After destroy the ad field is null, so a later showScreen fails with NOT_READY.
     */
    override fun destroy() {
        super.destroy()
        fullscreenAd?.destroy()
        fullscreenAd = null
    }

    final override fun getActivity(): Activity? {
        return listener?.contextService?.activityOrNull
    }

    final override fun loadAd(request: MediationAdUnitRequest) {
        val sdk = AppLovinAdManager.getInitializedSdk(request) ?: return
        this.request = request
        val ad = createFullscreenAd(request.contextService.context, sdk)
        ad.setListener(this)
        ad.setRevenueListener(this)
        CAS.targetingOptions.getContentUrl()?.let {
            ad.setExtraParameter("content_url", it)
        }
        AppLovinUtils.getExtraKeysTrue(request)?.forEach { key ->
            ad.setExtraParameter(key, "true")
        }
        AppLovinUtils.getExtraKeysFalse(request)?.forEach { key ->
            ad.setExtraParameter(key, "false")
        }
        fullscreenAd = ad

        ad.loadAd()
    }

    /**
     * Open so subclasses can build the MAX ad differently; the default uses the unit id and format
     * given to this object.
     */
    protected open fun createFullscreenAd(context: Context, sdk: j): MaxFullscreenAdImpl {
        return MaxFullscreenAdImpl(
            adUnitId,
            adFormat,
            this,
            adFormat.label,
            sdk,
            context
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The request is read before the base handler runs, so success goes to the request that
        // was present when the load finished, even if that handler changes it.
        val screenRequest = request as? MediationScreenAdRequest
        super.onAdLoaded(ad)
        screenRequest?.onSuccess(this)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        listener?.onUserEarnedReward(this)
    }

    final override fun showScreen(listener: MediationAdListener) {
        // onAdShowed is reported right after asking MAX to show the ad, without waiting for a
        // display callback.
        val ad = fullscreenAd ?: return listener.onAdFailedToShow(this, AdError.NOT_READY)
        ad.showAd(null, null, listener.contextService.activityOrNull)
        listener.onAdShowed(this)
    }
}
