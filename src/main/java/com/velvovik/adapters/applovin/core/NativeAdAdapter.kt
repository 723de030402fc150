/*
 * Loads one native ad through an AppLovin MaxNativeAdLoaderImpl, configured once in the
 * constructor with this adapter as both the native and revenue listener. loadAd only records the
 * pending request and local parameters; loadAdUI starts the load. The first load callback consumes
 * pendingRequest. A loaded ad is wrapped in AppLovinNativeAdContent and tracked by weak reference
 * in adHolders under lock, so later revenue, click and expiry callbacks can be routed back to the
 * matching content.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.mediation.ads.MaxNativeAdLoaderImpl
import com.applovin.impl.sdk.j
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.adapters.applovin.toAdError
import com.velvovik.adapters.applovin.wrapper.CasNativeAd
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import kotlin.collections.removeAll
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference

internal class NativeAdAdapter(
    request: MediationNativeAdRequest,
    sdk: j
) : MaxNativeAdListener(), MaxAdRevenueListener, MediationAdLoaderWork, MediationAdLoaderUI {

    val unitId = request.unitId

    /**
     * Non-null only while a load result is awaited; each load callback clears it, so a result
     * arriving with no pending request is discarded.
     */
    private var pendingRequest: MediationNativeAdRequest? = request
    /**
     * Weak references keep this list from holding content alive after its owner drops it.
     */
    private val adHolders = ArrayList<WeakReference<AppLovinNativeAdContent>>()
    private val lock = Any()
    val loader = MaxNativeAdLoaderImpl(unitId, sdk).apply {
        setRevenueListener(this@NativeAdAdapter)
        setNativeAdListener(this@NativeAdAdapter)
        CAS.targetingOptions.contentUrl?.let {
            setExtraParameter("content_url", it)
        }
        AppLovinUtils.getExtraKeysTrue(request)?.forEach {
            setExtraParameter(it, "true")
        }
        AppLovinUtils.getExtraKeysFalse(request)?.forEach {
            setExtraParameter(it, "false")
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        val nativeRequest = request.forNativeAd()
        pendingRequest = nativeRequest
        loader.setLocalExtraParameter("admob_ad_choices_placement", nativeRequest.adChoicesPlacement)
        loader.setLocalExtraParameter("cas_mute", nativeRequest.isStartVideoMuted)
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        loader.loadAd(null)
    }

    /**
     * A paid revenue event refreshes the content's ad info and is reported as the impression.
     */
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        val holder = findHolder(maxAd) ?: return
        val content = (maxAd.nativeAd as? CasNativeAd)?.nativeContent
        AppLovinAdManager.fillAdInfo(holder, maxAd, content)
        holder.listener?.onAdImpression(holder)
    }

    override fun onNativeAdClicked(maxAd: MaxAd) {
        val holder = findHolder(maxAd) ?: return
        holder.listener?.onAdClicked(holder)
    }

    override fun onNativeAdExpired(maxAd: MaxAd) {
        val holder = findHolder(maxAd) ?: return
        holder.expiresCallback?.onAdExpired(holder)
    }

    // Drops collected or released entries and picks the content bound to the given ad
    private fun findHolder(maxAd: MaxAd): AppLovinNativeAdContent? {
        // Ref.ObjectRef carries the match out of the removeAll lambda, so one locked pass both
        // prunes and searches. For example, with one collected entry, one whose maxAd is null and
        // one matching entry, the first two are removed and the third is returned and kept.
        val holder = Ref.ObjectRef<AppLovinNativeAdContent>()
        synchronized(lock) {
            adHolders.removeAll {
                it.get()?.let { wrapper ->
                    if (wrapper.maxAd === maxAd) holder.element = wrapper
                    wrapper.maxAd == null
                } ?: true
            }
        }
        return holder.element
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // A failure with no pending request is ignored; otherwise the request fails once, and then
        // its waterfall is checked.
        val request = pendingRequest ?: return
        pendingRequest = null
        request.onFailure(error.toAdError())
        error.getWaterfall()?.let {
            AppLovinUtils.checkWaterfall(it, request)
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, maxAd: MaxAd) {
        val request = pendingRequest
        if (request == null) {
            // A late load is destroyed so the loaded ad is not left unused.
            loader.destroy(maxAd)
            return
        }
        pendingRequest = null
        // A non-null template view only triggers a warning; the adapter still builds its content
        // from the native assets.
        if (view != null) Log.println(
            Log.WARN, "CAS.AI", request.logTag
                    + ": Loaded template ad"
        )
        val nativeAd = maxAd.nativeAd
        if (nativeAd == null) {
            AppLovinAdManager.failAdLoad(request, maxAd, AdError(AdError.INTERNAL_ERROR, "Loaded but Ad assets is nil"))
            loader.destroy(maxAd)
            return
        }
        val content = AppLovinNativeAdContent(nativeAd, maxAd, this)

        AppLovinAdManager.fillAdInfo(content, maxAd, AppLovinAdManager.releaseOnLoss(maxAd.adUnitId, maxAd))

        // The content is registered before onSuccess, so callbacks arriving after success can
        // already find it.
        synchronized(lock) {
            adHolders += WeakReference(content)
        }
        request.onSuccess(content)
        maxAd.getWaterfall()?.let {
            AppLovinUtils.checkWaterfall(it, request)
        }
    }

}
