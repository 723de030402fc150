/*
 * Drives one ad unit request through adapter initialization, optional signal collection and ad
 * loading, and routes each outcome to weakly held callbacks. initAdapter checks that an adapter
 * and its parameters are set and that a unit id can be resolved, then builds and runs the
 * adapter's init request. onInitAdSuccess then either collects signals, when a signal callback is
 * still held, or starts loading on the main or IO thread as the adapter config's flags choose.
 * startLoad picks a loader, prepares it and calls its work or UI load method. Results return
 * through onSuccess, onAdLoaded and onFailure, which clear the callback they report to, so later
 * results are only logged.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.CallbackHolder
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

abstract class CoreAdRequest(
    final override var format: AdFormat,
    casId: String
) : AdLogFormatter(casId), MediationAdUnitRequest, MediationInitAdCallback, MediationAdSignalRequest,
    MediationAdBidRequest {

    /**
     * Recomputed on every read, so the tag changes as the load callback or adapter is set or
     * cleared; with neither set it reads as the format label followed by "(Adapter not set)".
     */
    final override val logTag: String
        get() = buildString {
            append(loadCallback?.logTag ?: format.label).append(" > ")
            append(adapter?.logTag ?: "(Adapter not set)")
        }

    /**
     * Printed in the load log, and used by onAdLoaded as the fallback costPerMille when a non-bid
     * ad reports none.
     */
    final override var floor = 0.0

    /**
     * When non-null, startLoad skips legacy agent creation, and onAdLoaded uses revenue precision
     * 1 instead of 2 for its fallback price.
     */
    final override var bidResponse: String? = null

    val loadCallbackHolder = CallbackHolder<MediationAdLoadCallback>(null)

    val signalCallbackHolder = CallbackHolder<MediationAdSignalCallback>(null)

    var signalTime = 0L

    var adapter: MediationAdapterBase? = null

    /**
     * A preset loader that implements the work or UI interface is used once by startLoad, which
     * resets this field to null before loading.
     */
    var loader: MediationAdLoader? = null

    final override var unitId: String = ""

    /**
     * These casts throw ClassCastException unless the concrete subclass implements the matching
     * request interface, so callers must only use the one that fits the format.
     */
    final override fun forBannerAd() = this as MediationBannerAdRequest

    final override fun forNativeAd() = this as MediationNativeAdRequest

    final override fun forScreenAd() = this as MediationScreenAdRequest

    open fun isSameRequest(request: CoreAdRequest): Boolean = true

    /**
     * Backed by a weak reference, so the getter returns null once the callback has been collected;
     * onFailure and onAdLoaded treat null as a request that has already completed.
     */
    var loadCallback: MediationAdLoadCallback?
        get() = loadCallbackHolder.reference?.get()
        set(value) {
            loadCallbackHolder.reference = if (value != null) WeakReference(value) else null
        }

    /**
     * The callback is stored before the adapter is called, so that a synchronous onSuccess or
     * onFailure from the adapter can find it and report to it.
     */
    fun collectSignals(adapter: MediationAdapterBase, callback: MediationAdSignalCallback) {
        signalCallbackHolder.reference = WeakReference(callback)
        startTime = System.currentTimeMillis()

        if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", "$logTag: Collect signals [$unitId]")

        try {
            adapter.collectSignals(this)
            // If the callback is still held after the adapter returns, no result has arrived yet;
            // any earlier job is cancelled and this request is posted to CASHandler with a 3000 ms
            // delay.
            if (signalCallbackHolder.reference?.get() != null) {
                cancelJob()
                CASHandler.post(3000, this)
            }
        } catch (e: ActivityNotFoundException) {
            // Because the signal callback is still set, onFailure delivers these errors to it
            // rather than to the load callback.
            onFailure(AdError(AdError.INTERNAL_ERROR, "Required context (Activity) not found"))
        } catch (e: Throwable) {
            onFailure(AdRenderException("Collect signals exception", e))
        }
    }

    /**
     * Initializes the adapter; then signals are collected for the callback in signalCallbackHolder,
     * if one is set, else the ad is loaded.
     */
    fun initAdapter() {
        val params = adapterParams
        val adapter = adapter
        if (adapter == null || params == null) {
            failNotReady()
            return
        }
        // The shared empty adapter fails at once with an internal error, without any init request.
        if (adapter === EmptyAdapter.instance) {
            onFailure(AdError(AdError.INTERNAL_ERROR))
            return
        }
        // Runs only when no unit id is set and the adapter is not the main one, which needs no
        // unit id.
        if (unitId.isEmpty() && adapter !is MainAdAdapter) {
            // Resolve the network unit id from the adapter parameters by source network
            val missing = when (params.sourceId) {
                // Case 0 counts as missing only when neither "AdUnit" nor "id" is found.
                0 -> params.findParameter(this, "AdUnit") == null
                        && params.findParameter(this, "id") == null
                1, 4, 10 -> params.findParameter(this, "PlacementID") == null
                        && params.findParameter(this, "id") == null
                // These sources take the default unit id directly and can never fail this check.
                2, 13, 31 -> {
                    unitId = params.defaultUnitId
                    false
                }
                // For source 5 with default unit id "Core", "zoneID" is ignored and only "id" can
                // satisfy the check; with another default, either key will do.
                5 -> (params.defaultUnitId == "Core"
                        || params.findParameter(this, "zoneID") == null)
                        && params.findParameter(this, "id") == null
                7 -> {
                    // A string "id" parameter takes priority over the default unit id.
                    unitId = params.getStrParameter("id") ?: params.defaultUnitId
                    false
                }
                23 -> {
                    params.findParameter(this, "unit") == null
                }
                else -> params.findParameter(this, "id") == null
            }
            if (missing) {
                onFailure(AdError(10, "Required ${format.label} Unit Id not set for key 'id'"))
                return
            }
        }

        try {
            val request = adapter.config.createInitRequest(casId, this)
            // A null init request ends the call without any success or failure being reported
            // here.
            if (request == null)
                return
            // The parameters are handed to the config only after a request exists, then the extra
            // request parameters are copied onto the request before it is built and started.
            adapter.config.adapterParams = params
            requestParams?.forEach { entry ->
                request.addParameter(entry.key, entry.value)
            }
            request.buildAndInit()
        } catch (e: Throwable) {
            onFailure(AdRenderException("Initialize adapter exception", e))
        }
    }

    fun startLoad(adapter: MediationAdapterBase, callback: MediationAdLoadCallback) {
        val settings = CAS.settings
        if (settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag: " + buildString {
                    append("Load Ad ")
                    if (format.isAdView) append((this@CoreAdRequest as MediationBannerAdRequest).adSize.toString())
                    append('[').append(unitId).append("; ")
                    append('$').append(Services.formatForPrice.format(floor)).append("; ")
                    append(bidResponse?.take(50)?.let { "$it..." } ?: "")
                    append(']')
                }
            )
        }

        // The callback is set before a loader is created, so failures raised during loader
        // creation reach it through onFailure.
        loadCallback = callback
        startTime = System.currentTimeMillis()
        // Held as Any? so the local can take either the preset loader or a legacy agent before the
        // type checks below.
        var loader: Any? = loader
        this.loader = null
        if (loader != null
            && (loader is MediationAdLoaderWork || loader is MediationAdLoaderUI)
        ) {
            if (settings.debugMode) Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Loader overridden to $loader")
        } else loader = if (adapter is MediationAdapter) {
            // Obsolete agent creation for legacy adapters
            val params = adapterParams
            // Legacy agents are built only without a bid response and with adapter parameters
            // present; otherwise createLoader is used below.
            if (bidResponse != null || params == null) {
                null
            } else try {
                // Formats 0 and 6 use the request's ad size, 5 uses the fixed medium rectangle
                // size, 1 and 2 use their own init calls, and any other value falls through to
                // createLoader.
                when (format.value) {
                    0 -> adapter.initBanner(
                        params,
                        forBannerAd().adSize
                    )
                    1 -> adapter.initInterstitial(params)
                    2 -> adapter.initRewarded(params)
                    5 -> adapter.initBanner(
                        params,
                        AdSize.MEDIUM_RECTANGLE
                    )
                    6 -> adapter.initBanner(
                        params,
                        forBannerAd().adSize
                    )
                    else -> null
                }
            } catch (e: NotImplementedError) {
                // An adapter that does not implement the legacy call falls back to createLoader
                // without logging.
                null
            } catch (e: Throwable) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: (Obsolete) Create agent failed: $e")
                }
                null
            }

        } else loader

        if (loader == null) {
            loader = try {
                createLoader(adapter)
            } catch (e: ActivityNotFoundException) {
                onFailure(AdError(AdError.INTERNAL_ERROR, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onFailure(AdRenderException("Adapter loader exception", e))
                return
            }
        }
        // The callback learns of the loader even when it is null; a null loader then ends the
        // call, and any failure has already been reported by createLoader.
        callback.onAdLoadBegin(this, loader as MediationAdLoader?)
        loader ?: return

        if (loader is MediationAdBase) {
            prepareAd(loader)
        }

        // A loader that implements both interfaces runs loadAd here, then loadAdUI on the main
        // thread; an exception here returns early, so the UI load never starts.
        if (loader is MediationAdLoaderWork) {
            try {
                loader.loadAd(this)
            } catch (e: ActivityNotFoundException) {
                onFailure(AdError(AdError.INTERNAL_ERROR, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onFailure(AdRenderException("Loader Work exception", e))
                return
            }
        }

        if (loader is MediationAdLoaderUI) {
            CASHandler.main {
                try {
                    (loader as MediationAdLoaderUI).loadAdUI(this)
                } catch (e: ActivityNotFoundException) {
                    onFailure(AdError(AdError.INTERNAL_ERROR, "Required context (Activity) not found"))
                } catch (e: Throwable) {
                    onFailure(AdRenderException("Loader UI exception", e))
                }
            }
        }
    }

    /**
     * Formats 0, 5 and 6 share the banner request, 3 and 4 use the app open and native requests,
     * and any other value reports failNotImplemented and returns null.
     */
    open fun createLoader(adapter: MediationAdapterBase): MediationAdLoader? {
        return when (format.value) {
            0, 5, 6 -> adapter.loadAd(this as MediationBannerAdRequest)
            1 -> adapter.loadAd(this as MediationInterstitialAdRequest)
            2 -> adapter.loadAd(this as MediationRewardedAdRequest)
            3 -> adapter.loadAd(this as MediationAppOpenAdRequest)
            4 -> adapter.loadAd(this as MediationNativeAdRequest)
            else -> {
                failNotImplemented()
                null
            }
        }
    }

    /**
     * Each flag is true when that piece is missing; "Adapter(false) Data(true)" means the adapter
     * is set but its parameters are not.
     */
    fun failNotReady() {
        onFailure(
            AdRenderException(
                StringBuilder("Not set required info to load ad: Adapter(")
                    .append(adapter == null)
                    .append(") Data(").append(adapterParams == null)
                    .append(") ").toString(),
                Error()
            )
        )
    }

    fun failNotImplemented() {
        onFailure(AdError(10, "Format not implemented"))
    }

    fun prepareAd(ad: MediationAd) {
        // Only MediationAdBase instances get the request's unit id, and only when their own id is
        // empty.
        if (ad.unitId.isEmpty() && ad is MediationAdBase) {
            ad.unitId = unitId
        }
        // A source id of 33 is replaced by the adapter parameters' source id, and when that is 32
        // the source name is copied as well.
        if (ad.sourceId == 33) {
            val result = adapterParams
            if (result != null) {
                ad.sourceId = result.sourceId
                if (result.sourceId == 32) {
                    ad.sourceName = result.sourceName
                }
            }
        }
    }

    abstract fun onRequestReady(request: MediationAdUnitRequest)

    /**
     * Bid results go through onAdLoaded with a null request, so the load callback receives this
     * request.
     */
    final override fun onSuccess(ad: MediationAdBid) {
        onAdLoaded(null, ad)
    }

    final override fun onSuccess(signalsData: String) {
        // The callback is cleared before it is invoked, so a second success call logs a warning
        // instead of reporting twice.
        cancelJob()
        val callback = signalCallbackHolder.reference?.get()
        if (callback != null) {
            signalCallbackHolder.reference = null
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Signals [${elapsedTime()} ms]: $signalsData")
            }
            try {
                callback.onSignalAdSuccess(signalsData)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: Signal success" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
        } else Log.println(Log.WARN, "CAS.AI", "$logTag: Collect signals success but callback is not set")
    }

    final override fun onFailure(error: AdError) {
        val reportSignal = signalCallbackHolder.reference?.get()
        // A live signal callback takes priority: the failure goes to it alone, and the load
        // callback is left as it is.
        if (reportSignal != null) {
            super.onFailure(error)
            signalCallbackHolder.reference = null
            try {
                reportSignal.onSignalAdFailure(error)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: Signal failure" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
            return
        }
        super.onFailure(error)
        val reportAdLoad = loadCallback
        // With no load callback, the failure is logged and the request is marked complete in its
        // queue with a null error.
        if (reportAdLoad == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Ad load failure after request completed")
            reportFailure(null)
            return
        }
        // Code 8 failures keep the load callback, so a later success or failure can still be
        // delivered to it.
        if (error.code != 8) {
            loadCallback = null
        }
        try {
            val result = adapterParams
            // Code 10 messages are prefixed with the network's display name, taken from sourceName
            // when the source id is 32.
            if (result != null && error.code == 10) {
                val sn = result.sourceId
                val dn = if (sn == 32)
                    result.sourceName
                else AdNetwork.getDisplayName(sn)
                reportAdLoad.onAdLoadFailure(this, AdError(error.code, "$dn ${error.message}"))
            } else {
                reportAdLoad.onAdLoadFailure(this, error)
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Load failure" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    final override fun onInitAdFailure(error: AdError) {
        onFailure(error)
    }

    final override fun onInitAdSuccess() {
        val adapter = adapter
        if (adapter == null) {
            failNotReady()
            return
        }
        val collectSignal = signalCallbackHolder.reference?.get()
        // While a signal callback is held, init success leads to signal collection, on the main
        // thread when "in_ui_signals" is 1 and on the IO thread otherwise.
        if (collectSignal != null) {
            val action = Runnable { collectSignals(adapter, collectSignal) }
            if (adapter.config.getIntParameter("in_ui_signals", 0) == 1) {
                CASHandler.main(action)
            } else {
                CASHandler.postIO(action)
            }
            return
        }
        // Load Ad
        val callback = loadCallback ?: run {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Callback lost due loading process")
            reportFailure(null)
            return
        }
        // A main adapter whose BaseAdLoader callback is not yet initialized restarts the flow: the
        // callback selects a loader, is set again, and initAdapter runs once more.
        if (adapter is MainAdAdapter && callback is BaseAdLoader && callback.notInitialized) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "${callback.logTag}: Restart load process after Main adapter initialized"
                )
            }
            CASHandler.post {
                callback.selectLoader(adapter)
                loadCallback = callback
                initAdapter()
            }
            return
        }
        val startLoadAction = Runnable {
            try {
                startLoad(adapter, callback)
            } catch (e: Throwable) {
                onFailure(AdRenderException("After adapter initialized", e))
            }
        }
        // "in_ui_load" is a bitmask tested against the format bit; with bit 4 and a value of 6, 6
        // and 4 is 4, so loading runs on the main thread, while a value of 1 sends it to IO.
        if ((adapter.config.getIntParameter("in_ui_load", 0) and format.bit) == format.bit) {
            CASHandler.main(startLoadAction)
        } else {
            CASHandler.postIO(startLoadAction)
        }
    }

    final override fun getUnitId(key: String, reportMissing: Boolean, portrait: Boolean): String? {
        // Only the "id" key is served from an already set unit id; other keys always read the
        // parameters.
        if (unitId.isNotEmpty() && key == "id") {
            return unitId
        }
        // With key "id" and an empty unit id, the lookup key is the format field plus "_id", and
        // portrait medium rectangle requests append "mrec".
        var formatKey = format.field + '_' + key
        if (portrait && format == AdFormat.MEDIUM_RECTANGLE) {
            formatKey += "mrec"
        }
        val value = getStrParameter(formatKey)
        if (value.isNullOrEmpty()) {
            if (reportMissing) onFailure(
                AdError(
                    10,
                    "Required ${format.label} Unit Id not set for key '$key'"
                )
            )
            return null
        }
        return value
    }

    fun onAdLoaded(request: MediationAdUnitRequest?, ad: MediationAd) {
        val label = unitLabel
        // "cas_bid_crid" is removed from the request parameters and becomes the creative id if the
        // ad has none; the remaining entries are merged into existing extras or copied into new
        // labeled extras.
        requestParams?.run {
            (remove("cas_bid_crid") as? String)?.let {
                if (ad.creativeId == null) ad.creativeId = it
            }
            if (isNotEmpty()) {
                val extras = ad.extras
                if (extras != null) {
                    forEach { entry -> extras.setParameter(entry.key, entry.value) }
                } else {
                    ad.extras = LabeledAdRequest(HashMap(this), label)
                }
            }
        }

        val isBid = ad is MediationAdBid
        // Non-bid ads without extras still carry the unit label when it is not empty.
        if (!isBid && ad.extras == null && label.isNotEmpty()) {
            ad.extras = LabeledAdRequest(null, label)
        }
        cancelJob()

        val reportLoad = loadCallback

        // With no load callback left, the ad is destroyed, since nothing would receive it.
        if (reportLoad == null) {
            val dn = if (ad.sourceId == 32)
                ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag > $dn: Ad loaded after request completed. Ad destroying cause request callback not set."
            )
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Destroy" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
            return
        }
        prepareAd(ad)
        // Non-bid ads reporting zero cost with a non-zero precision take the floor; with floor 0.5
        // and no bid response, costPerMille becomes 0.5 and precision 2.
        if (ad.costPerMille == 0.0 && ad.revenuePrecision != 0 && !isBid) {
            ad.costPerMille = floor
            ad.revenuePrecision = if (bidResponse == null) 2 else 1
        }

        if (CAS.settings.debugMode) {
            val dn =
                if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(
                    ad.sourceId
                )
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag > $dn: ${if (isBid) "Bid " else "Content loaded "}\$${Services.formatForPrice.format(
                    ad.costPerMille
                )} [${elapsedTime()} ms]"
            )
        }
        // Cleared before reporting, so any later result for this request finds no callback.
        loadCallback = null
        reportLoad.onAdLoadSuccess(request ?: this, ad)
    }

    fun reportFailure(error: AdError?) {
        Services.getAdapter(casId)?.apply {
            // All ad view formats share queue key 0, and a queue is created on first use for each
            // key.
            val key = if (format.isAdView) 0 else format.value
            val queue = queues[key] ?: AdRequestQueue().also {
                queues[key] = it
            }
            queue.onRequestComplete(this@CoreAdRequest, error)
        }
    }
}
