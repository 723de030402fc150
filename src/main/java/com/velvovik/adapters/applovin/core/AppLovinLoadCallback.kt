/*
 * Runs one MAX adapter load through the CAS mediation pipeline and filters the result against a
 * price floor supplied by MAX. load checks the stored error, the network name, the floor and the
 * bridge state, then dispatches a request with this object as its callback. onAdLoadSuccess then
 * does one of three things: it rejects the ad, it turns a winning bid into a second content load
 * that calls back here, or it hands finished content to the bridge and listener. loadError,
 * dispatchedRequest and loadedAd persist between load calls. A later call can therefore repeat a
 * stored failure, wait for an in-flight request, or re-test a cached ad against a new floor.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.adapters.applovin.wrapper.AdapterBridge
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

/**
 * Each instance is tied to one bridge adapter and to the network name read from the params at
 * construction.
 */
internal class AppLovinLoadCallback(
    var bridge: CASBridgeMediationAdapter,
    listener: AdapterBridge,
    params: MaxAdapterResponseParameters
) : MediationAdLoadCallback {

    var listener: AdapterBridge = listener
        private set

    /**
     * Reads the server parameter, or "empty" when the key is absent. load refuses params whose
     * name differs.
     */
    private val networkName: String = parseNetworkName(params)
    /**
     * Set by parseFloor on every load that gets past the error and network checks. It is null
     * until a floor parses, and again after a parse failure.
     */
    private var floor: Double? = null
    /**
     * Nothing here clears this once onAdLoadFailure sets it, so every later load reports the same
     * error without a new request.
     */
    private var loadError: MaxAdapterError? = null
    private var loader: MediationAdLoader? = null
    /**
     * Holds an ad rejected for its floor or for a missing floor, so a later load can re-check it.
     * It is cleared when a bid moves on to content loading or when content is delivered.
     */
    var loadedAd: MediationAd? = null
    /**
     * Holds what buildAndLoadAd returned. While it is non-null, a load is either in flight or its
     * result is cached in loadedAd.
     */
    private var dispatchedRequest: MediationAdUnitRequest? = null

    override val logTag: String
        get() = listener.logTag

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
    }

    /**
     * Clearing dispatchedRequest lets a later load start fresh, but storing loadError makes every
     * later load fail at once with this same MAX error.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        loader = null
        dispatchedRequest = null
        val maxError = AppLovinUtils.toMaxAdapterError(error)
        listener.notifyLoadFailed(maxError)
        loadError = maxError
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        loader = null
        val floor = floor
        if (floor == null) {
            loadedAd = ad
            listener.notifyLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
        } else if (ad.costPerMille < floor) {
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI",
                    listener.logTag + ": (DEBUG) Skip load ad bellow floor: " + floor)
            }
            loadedAd = ad
            listener.notifyLoadFailed(MaxAdapterError.NO_FILL)
        } else if (ad is MediationAdBid) {
            loadedAd = null
            MediationAdFactory.let {
                if (it.isDevLogsEnabled() && CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI",
                        listener.logTag + ": (DEBUG) Select loaded bid and try load ad content")
                }

                try {
                    val loaderRequest = it.buildLoadRequest(dispatchedRequest ?: request)
                        .setBidResponse(ad.bidResponse)
                        .setFloor(ad.costPerMille)
                        .setSourceId(ad.sourceId)
                        .setUnitId(ad.unitId)
                        .setCallback(this)
                    ad.loadAdContent(loaderRequest, 0.0001, 5)
                } catch (e: Throwable) {
                    Log.println(Log.ERROR, "CAS.AI", listener.logTag +
                            ": Load ad content failed: " + Log.getStackTraceString(e))
                    // Clearing dispatchedRequest makes the next load build a new request instead
                    // of waiting on this one.
                    dispatchedRequest = null
                    listener.notifyLoadFailed(MaxAdapterError.INTERNAL_ERROR)
                }
            }
        } else {
            // The bridge takes the content ad, and its non-null activeAd makes any later load on
            // this bridge fail with INTERNAL_ERROR.
            bridge.wrapper = listener
            bridge.activeAd = ad
            loadedAd = null
            dispatchedRequest = null

            try {
                // Disable prefetching of ads
                AppLovinUtils.applySafSauiDefaults()
            } catch (th: Throwable) {
                Log.println(Log.WARN, "CAS.AI", listener.logTag +
                        ": Disable Prefetch Ads: " + Log.getStackTraceString(th))
            }

            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", listener.logTag +
                        ": (DEBUG) Loaded ad content " +
                        AdNetwork.getDisplayName(ad.sourceId)
                        + "(" + ad.sourceName + ")")
            }

            listener.onAdLoadSuccess(request, ad)
        }
    }

    private fun parseNetworkName(params: MaxAdapterResponseParameters): String {
        return params.serverParameters
            .getString("network_name", "empty")
    }

    private fun parseFloor(s: String): Boolean {
        try {
            floor = s.toDouble()
        } catch (th: Throwable) {
            try {
                floor = s.replace(',', '.')
                    .toDouble()
            } catch (th: Throwable) {
                listener.notifyLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
                floor = null
                return false
            }
        }
        return true
    }

    fun load(
        params: MaxAdapterResponseParameters,
        maxFormat: MaxAdFormat,
        context: Context
    ) {
        val error = loadError
        if (error != null) {
            listener.notifyLoadFailed(error)
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI",
                    listener.logTag + ": (DEBUG) Skip load with error")
            }
            return
        }
        // A callback bound to one network answers NO_FILL for params naming another.
        if (networkName != parseNetworkName(params)) {
            if (MediationAdFactory.isDevLogsEnabled()) {
                Log.println(Log.WARN, "CAS.AI", listener.logTag
                        + ": (DEBUG) Load skipped for different network: "
                        + parseNetworkName(params)
                        + " current "
                        + networkName)
            }
            listener.notifyLoadFailed(MaxAdapterError.NO_FILL)
            return
        }

        // The floor price is read from the third-party placement id field.
        val floor = params.thirdPartyAdPlacementId
        if (!parseFloor(floor)) {
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI",
                    listener.logTag + ": (DEBUG) Skip load with invalid floor")
            }
            return
        }

        if (bridge.activeAd != null) {
            if (MediationAdFactory.isDevLogsEnabled() && CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI",
                    listener.logTag + ": (DEBUG) Skip load with ad already applied in bridge")
            }
            listener.notifyLoadFailed(MaxAdapterError.INTERNAL_ERROR)
        } else if (dispatchedRequest != null) {
            val ad = loadedAd
            if (ad != null) {
                onAdLoadSuccess(dispatchedRequest!!, ad)
            }
            // else a request is already in progress
        } else {
            val request = listener.createLoadRequest(params, maxFormat)
            // The request is marked bid only unless the custom parameter with_waterfall equals 1.
            if (params.customParameters.getInt("with_waterfall", 0) != 1) {
                request.setParameter("cas_mediation_bid_only", true)
            }
            dispatchedRequest = request.buildAndLoadAd(context, this)
        }
    }
}
