/*
 * Keeps one load callback per MAX ad unit id in a concurrent map, and turns MAX ad data into
 * mediation ad info. getOrCreateAdapter builds a callback with a bridge that suits the format the
 * first time a unit id is seen, and reuses that callback afterwards. releaseOnLoss removes the
 * entry. When the bridge holds no active ad, it then settles the loaded ad: bids get a loss notice
 * and other ads are destroyed. failAdLoad runs that release before it reports the error to the
 * request. fillAdInfo copies revenue, network and unit data either from a parent ad or from the
 * MaxAd.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.sdk.j
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.adapters.applovin.wrapper.AdapterBridge
import com.velvovik.adapters.applovin.wrapper.AppOpenWrapper
import com.velvovik.adapters.applovin.wrapper.BannerBridge
import com.velvovik.adapters.applovin.wrapper.InterstitialBridge
import com.velvovik.adapters.applovin.wrapper.NativeBridge
import com.velvovik.adapters.applovin.wrapper.RewardedWrapper
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

object AppLovinAdManager {
    /**
     * Read by getInitializedSdk; while it is null, every load that goes through that method fails
     * with NOT_INITIALIZED.
     */
    var appLovinSdk: AppLovinSdk? = null
    /**
     * Keyed by unit id; entries are added by getOrCreateAdapter and dropped by removeAdapter,
     * which releaseOnLoss also calls.
     */
    private val adapters = ConcurrentHashMap<String, AppLovinLoadCallback>()


    /**
     * Fails the request with NOT_INITIALIZED and returns null when appLovinSdk is null or a()
     * yields null, so callers can simply return on a null result.
     */
    fun getInitializedSdk(request: MediationAdRequest): j? {
        return appLovinSdk?.a() ?: kotlin.run {
            request.onFailure(AdError.NOT_INITIALIZED)
            null
        }
    }


    internal fun getOrCreateAdapter(
        unitId: String,
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters,
        format: MaxAdFormat
    ): AppLovinLoadCallback {
        // An existing callback for this unit id is reused, so repeated requests share one bridge,
        // listener and params.
        return adapters[unitId] ?: run {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(DEBUG) Core adapter create new for $unitId")
            }
            AppLovinUtils.applyMraDefaults()
            // Picks the bridge by MAX format: BANNER and LEADER both map to a banner bridge and
            // MREC maps to a medium rectangle. Any format not listed throws before anything is
            // stored.
            val listener: AdapterBridge = when {
                format == MaxAdFormat.INTERSTITIAL -> {
                    InterstitialBridge()
                }
                format == MaxAdFormat.REWARDED -> {
                    RewardedWrapper()
                }
                format == MaxAdFormat.APP_OPEN -> {
                    AppOpenWrapper()
                }
                format == MaxAdFormat.BANNER || format == MaxAdFormat.LEADER -> {
                    BannerBridge(AdFormat.BANNER)
                }
                format == MaxAdFormat.MREC -> {
                    BannerBridge(AdFormat.MEDIUM_RECTANGLE)
                }
                format == MaxAdFormat.NATIVE -> {
                    NativeBridge()
                }
                else -> {
                    throw RuntimeException("Not supported format ${format.label}")
                }
            }
            // putIfAbsent settles a race between threads that create the same unit: if another
            // callback was stored first, that one is returned and the new callback, with its
            // bridge listener, is dropped.
            AppLovinLoadCallback(bridge, listener, params).also {
                val existing = adapters.putIfAbsent(unitId, it)
                if (existing != null) return@run existing
            }
        }
    }

    internal fun removeAdapter(unitId: String) = adapters.remove(unitId)

    /**
     * With a parent, every field comes from the parent and the MaxAd is ignored; sourceName is
     * copied only when the parent's source id is 32.
     */
    fun fillAdInfo(ad: MediationAd, maxAd: MaxAd, parent: MediationAd?): Unit = with(ad) {
        if (parent != null) {
            sourceId = parent.sourceId
            if (sourceId == 32) {
                sourceName = parent.sourceName
            }
            costPerMille = parent.costPerMille
            revenuePrecision = parent.revenuePrecision
            unitId = parent.unitId
            creativeId = parent.creativeId
            extras = parent.extras
            return
        }

        // Maps MAX's revenue precision string to a numeric code; any string not listed gives 0.
        revenuePrecision = when (maxAd.revenuePrecision) {
            "exact" -> 1
            "publisher_defined" -> 2
            "estimated" -> 3
            else -> 0
        }
        // MAX revenue is scaled by 1000 to a per-mille price, so 0.0025 becomes 2.5; a negative
        // result is clamped to 0.0.
        costPerMille = maxAd.revenue * 1000.0
        if (costPerMille < 0) costPerMille = 0.0
        sourceId = AppLovinUtils.getMediationNetworkId(maxAd)
        // For source id 5 the MAX ad unit id is kept; for other networks their placement id is
        // used.
        unitId = if (sourceId == 5) {
            maxAd.adUnitId
        } else {
            maxAd.networkPlacement
        }
        creativeId = maxAd.creativeId
        extras = null
    }

    /**
     * Returns a non-null ad only when the unit's bridge still holds an active ad, and the caller
     * then owns that ad. The callback entry is removed whenever one exists.
     */
    fun releaseOnLoss(unitId: String, highestBid: MaxAd?): MediationAd? {
        val adapter = removeAdapter(unitId) ?: run {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(DEBUG) Core adapter not found for $unitId")
            }
            return null
        }

        adapter.bridge.activeAd?.let { parent ->
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(DEBUG) Core adapter applied to MAX for $unitId")
            }
            return parent
        }

        val loadedAd = adapter.loadedAd ?: run {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.d("CAS.AI_C", "(DEBUG) Core adapter have no loaded ad for $unitId")
            }
            return null
        }

        if (MediationAdFactory.isDevLogsEnabled()) {
            Log.d("CAS.AI_C", "(DEBUG) Core adapter loss in MAX for $unitId")
        }

        // A bid gets a loss notice carrying the winning MAX ad's per-mille price, never below
        // zero, and its network id; with no winner the price is 0.0. Other ads are destroyed.
        // Failures in either step are logged and not rethrown, so the cleanup below still runs.
        if (loadedAd is MediationAdBid) {
            try {
                if (highestBid != null) {
                    loadedAd.noticeLoss(
                        102,
                        max(highestBid.revenue * 1000.0, 0.0),
                        AppLovinUtils.getMediationNetworkId(highestBid)
                    )
                } else {
                    loadedAd.noticeLoss(102, 0.0, 33)
                }
            } catch (e: Throwable) {
                val trace = Log.getStackTraceString(e)
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    adapter.logTag + ": Notice loss" + ": " + trace
                )
            }
        } else {
            try {
                loadedAd.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        }
        // Drops the loaded ad and sets the bridge's adapter listener to null, so the removed
        // callback no longer holds either of them.
        adapter.loadedAd = null
        adapter.listener.setAdapterListener(null)
        return null
    }

    /**
     * Releases the unit first and destroys any active ad that comes back. If there is a request,
     * it then passes the ad's waterfall, when present, to checkWaterfall before reporting the
     * error. With a null request only the release happens.
     */
    fun failAdLoad(request: MediationAdUnitRequest?, ad: MaxAd, error: AdError) {
        try {
            releaseOnLoss(ad.adUnitId, null)?.destroy()
        } catch (e: Throwable) {
            Log.w("CAS.AI_C", "Destroy ad failed", e)
        }
        request?.let {
            ad.waterfall?.let { waterfall -> AppLovinUtils.checkWaterfall(waterfall, it) }
            it.onFailure(error)
        }
    }
}
