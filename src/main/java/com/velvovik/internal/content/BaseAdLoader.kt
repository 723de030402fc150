/*
 * Drives the load cycle for one ad request. loadAd picks an adapter through selectLoader, queues
 * the request per format on the main adapter, and hands it to LastPageAdStore, which reports back
 * through the MediationAdLoadCallback methods. A bid result starts a second content load with this
 * object as callback, while a plain ad is delivered after getLoadDelay through AdLoadedTask on the
 * main handler. Failures either clear the chosen adapter and retry, post an AdServiceEvent and
 * reload, or schedule a growing reload when autoReload is on, and then notify subclasses. The
 * loading flag, loadJob and reloadCount are shared across these paths, and each new loadJob is
 * assigned only after the old one is cancelled.
 */
package com.velvovik.internal.content

import android.content.Context
import android.util.Log

import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.internal.mediation.AdConfig
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.AdServiceEvent
import com.velvovik.internal.services.AdapterFactory
import com.velvovik.internal.services.Services
import com.velvovik.internal.services.UsedFormatsStore
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

import java.lang.ref.WeakReference

internal abstract class BaseAdLoader(
    private var context: Context?,
    val request: CoreAdRequest
) : MediationAdLoadCallback {

    /**
     * Log lines use the request format's label as prefix, so messages from loaders of different
     * formats can be told apart.
     */
    override val logTag: String
        get() = request.format.label

    /**
     * Keeps the active loader so a later failure can destroy it when it is also a MediationAd.
     */
    final override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        Log.println(Log.WARN, "CAS.AI", "$logTag: Failed: $error")
        loading = false
        val code = error.code
        // Every code except 8 releases the active loader; a throwing destroy is only logged, and
        // the reference is dropped either way.
        if (code != 8) {
            try {
                if (loader is MediationAd) {
                    (loader as MediationAd).destroy()
                }
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag: On Destroy ad" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }

            loader = null
        }
        // Any pending reload or delayed delivery task is cancelled before the recovery path is
        // chosen.
        loadJob?.cancelJob()
        loadJob = null

        // Zero means no service event is posted; the branches below may set it to 4, 8 or 16.
        var eventCode = 0
        when (code) {
            // These codes clear the reload counter, so the next automatic retry starts again from
            // the first delay step.
            1, 7 -> {
                reloadCount = 0
            }
            // With adapter params on the failed request, the chosen adapter is cleared, the main
            // adapter's failure tracker for this format is told, and loading is retried on the
            // handler; this path skips auto-reload and the failure notice. Clearing adapterParams
            // makes loadAd run selectLoader again.
            2, 6 -> {
                val requestAd = request as? CoreAdRequest
                val params = requestAd?.adapterParams
                if (params != null) {
                    val casId = this.request.casId
                    val format = this.request.format
                    this.request.adapterParams = null
                    this.request.adapter = null
                    this.request.bidResponse = null
                    CASHandler.post {
                        val mainAdapter = Services.getAdapter(casId)
                        if (mainAdapter != null) {
                            mainAdapter.failureTrackers[format.value]?.onLoadFailed(params.network, error)
                        }
                        loadAd(format)
                    }
                    return
                }
            }
            // No event is raised for these codes; they go on to the auto-reload step.
            8, 9 -> {
            }
            10 -> eventCode = 4
            else -> {
                // A bid response on the request wins over a render failure when choosing the event
                // code.
                if (request.bidResponse != null) {
                    eventCode = 8
                } else if (error is AdRenderException) {
                    eventCode = 16
                }
            }
        }

        // An event is posted only when adapter params are known; the adapter choice is then
        // cleared and a fresh load is queued, again without a failure notice.
        if (eventCode != 0) {
            val requestAd = request as? CoreAdRequest
            val params = requestAd?.adapterParams
            if (params != null) {
                val event = AdServiceEvent(
                    eventCode,
                    (request as CoreAdRequest).casId,
                    error,
                    params.network,
                    this.request.format,
                    params
                )
                CASHandler.post(event)
                this.request.adapterParams = null
                this.request.adapter = null
                this.request.bidResponse = null
                scheduleLoad()
                return
            }
        }

        // Reloads grow linearly: with reload_delay_sec at its default of 6, delay is 1000 * count
        // * 6 ms, so the third failure waits 18000 ms. The check allows counts 1 through 51, then
        // no more reloads are scheduled until codes 1 or 7 reset the counter.
        if (autoReload) {
            if (reloadCount <= 50) {
                reloadCount++
                val mainAdapter = Services.getAdapter(this.request.casId)
                val delay = 1000 * reloadCount * (mainAdapter?.config?.getIntParameter("reload_delay_sec", 6) ?: 6)
                scheduleReload(delay)
            }
        }
        // Subclasses hear of the failure on the main thread whether or not a reload was scheduled.
        notifyAdFailed(error)
    }

    /**
     * Consecutive failures feeding the reload delay; cleared by the 1 and 7 failure codes.
     */
    @JvmField
    var reloadCount = 0

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        loadJob?.cancelJob()

        // A bid carries a price, not content: its request state is copied into a new content
        // request, the bid's unit id, source id, bid response and cost per mille are applied, and
        // the content load reports back to this same callback.
        if (ad is MediationAdBid) {
            if (CAS.settings.debugMode) {
                val sourceName = if (ad.sourceId == 32) {
                    ad.sourceName
                } else {
                    AdNetwork.getDisplayName(ad.sourceId)
                }
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Loaded bid, init load ad content")
            }
            request as CoreAdRequest
            request.onRequestReady(this.request)

            // A new request inherits the bid request state to load the ad content
            val contentRequest = LastPageAdStore.createRequest(request.format, request.casId)
            contentRequest.onRequestReady(request)
            contentRequest.unitId = request.unitId
            contentRequest.adapterParams = request.adapterParams
            contentRequest.adapter = request.adapter
            contentRequest.bidResponse = request.bidResponse
            contentRequest.floor = request.floor
            contentRequest.context = request.context

            val loadBuilder = AdLoadBuilder(contentRequest)
            loadBuilder.request.loadCallback = this
            loadBuilder.request.bidResponse = ad.bidResponse
            val builder = loadBuilder.setUnitId(ad.unitId)
            (builder as AdLoadBuilder).request.floor = ad.costPerMille
            ad.loadAdContent(builder.setSourceId(ad.sourceId), 0.0, 33)
            return
        }

        // A plain ad is handed over after the base delay through AdLoadedTask; the weak reference
        // does not keep this loader alive while the task waits.
        val delay = getLoadDelay()
        if (delay > 0 && CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Wait of loaded callback after $delay ms")
        }
        loadJob = CASHandler.main(delay, AdLoadedTask(WeakReference(this), ad))
    }

    /**
     * Asked when no Core loader is usable; true ends selection with adapterParams left null, false
     * falls back to the main adapter with empty params.
     */
    open fun checkConfig(config: AdConfig): Boolean {
        return false
    }

    /**
     * Resets the request's adapter choice, then walks the format's candidate list until an adapter
     * can be created or the list yields nothing.
     */
    open fun selectLoader(mainAdapter: MainAdAdapter) {
        request.adapterParams = null
        request.adapter = null
        request.unitId = ""
        notInitialized = !mainAdapter.isInitialized()

        var failedLoader: AdapterParams? = null
        do {
            val index = request.format.value
            // The per-format candidate list is built once under listLock from config entries with
            // positive weight and source Core, in weight-array order; later calls reuse it and
            // take its head.
            val loader: AdapterParams? = synchronized(mainAdapter.listLock) {
                var loaderList = mainAdapter.lists[index]
                if (loaderList == null) {
                    loaderList = ArrayList<AdapterParams>()
                    mainAdapter.lists[index] = loaderList
                    val weights = mainAdapter.adConfig.weights[index]
                    if (!weights.isNullOrEmpty()) {
                        for (i in weights.indices) {
                            if (weights[i] > 0f) {
                                val params = mainAdapter.adConfig.params.getOrNull(i)
                                if (params != null && params.source == "Core") {
                                    loaderList.add(params)
                                }
                            }
                        }
                        loaderList.firstOrNull()
                    } else {
                        null
                    }
                } else {
                    loaderList.firstOrNull()
                }
            }

            if (loader == null) {
                // All loaders not used or all Core loaders cannot be created
                if (checkConfig(mainAdapter.adConfig)) {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Select direct Google Ads loader")
                    }
                    return
                }

                // Only the last loader whose adapter could not be created is logged as an error.
                if (failedLoader != null) {
                    Log.println(
                        Log.ERROR,
                        "CAS.AI",
                        "$logTag: " + AdLogFormatter.loaderFailureMessage(failedLoader)
                    )
                }
                // Empty params with the main adapter stand in for a real choice, so the request
                // still has non-null params.
                this.request.adapterParams = LastPageAdStore.emptyParams
                this.request.adapter = mainAdapter
                return
            }

            // EmptyAdapter.instance is compared by identity and marks a network whose adapter
            // could not be created.
            val adapter = AdapterFactory.getAdapter(Services.appContext, loader.network, loader.name, 4)
            if (adapter !== EmptyAdapter.instance) {
                // Found loader for loading Ad
                LastPageAdStore.previousLoaderCasId = request.casId

                // Delay loading until Ads initialize is finish
                if (notInitialized && request.format != AdFormat.APP_OPEN) {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ads has not been initialized yet")
                    }
                    // Until initialization finishes, the request keeps empty params so loadAd,
                    // seeing notInitialized, runs selectLoader again on the next load; app-open
                    // requests do not wait.
                    this.request.adapterParams = LastPageAdStore.emptyParams
                    this.request.adapter = mainAdapter
                } else {
                    // Selected!
                    this.request.adapterParams = loader
                    this.request.adapter = adapter
                    if (CAS.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI", "$logTag: Select core ${loader.name} loader")
                    }
                }
                return
            }

            // The failed entry is passed to addLoader and the loop reads the list head again.
            Log.println(Log.WARN, "CAS.AI", "$logTag: " + AdLogFormatter.loaderFailureMessage(loader))
            mainAdapter.addLoader(request.format, loader)
            failedLoader = loader
        } while (true)
    }

    /**
     * The single pending task, either an automatic reload or a delayed ad delivery.
     */
    protected var loadJob: CASJob? = null

    /**
     * Set when loadAd starts a load and cleared by a failure or reset; while true, further loadAd
     * calls return at once.
     */
    @JvmField
    var loading = false

    var loader: MediationAdLoader? = null
        protected set

    var ad: MediationAd? = null
        protected set

    /**
     * Captured by selectLoader from the main adapter's state; while true, loadAd reselects a
     * loader each time.
     */
    var notInitialized: Boolean = false

    /**
     * On by default only for ad view formats when the loading mode is not 5.
     */
    @JvmField
    var autoReload = request.format.isAdView && CAS.settings.loadingMode != 5

    /**
     * Turning reload off cancels any pending task; turning it on starts a load only when no ad is
     * held.
     */
    fun setAutoReload(value: Boolean) {
        if (autoReload != value) {
            autoReload = value
            if (value.not()) {
                loadJob?.cancelJob()
                loadJob = null
            } else if (this.ad == null) {
                startLoad(null)
            }
        }
    }

    /**
     * True only for a held, unexpired ad once getLoadDelay has dropped to zero or below.
     */
    val isAdAvailable: Boolean
        get() = ad?.let { !it.isExpired && getLoadDelay() < 1 } == true

    open fun getLoadDelay(): Int = Services.getBaseDelay()

    /**
     * Runs reportError then onLoadError on the main thread; exceptions from either are logged
     * instead of thrown.
     */
    fun notifyAdFailed(error: AdError) {
        CASHandler.main {
            try {
                reportError(error)
                onLoadError(error)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag: On Ad Failed" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

    /**
     * The ad reference is cleared at once so isAdAvailable turns false, while destruction runs
     * later on the main thread.
     */
    open fun reset(resetWaterfall: Boolean) {
        loading = false
        loader = null

        ad?.let {
            ad = null
            CASHandler.main {
                destroyAd(it)
            }
        }
    }

    /**
     * Delays above 60000 ms block loading: a delay of 180000 schedules a reload after 120000 ms
     * with autoReload, or logs 2 minutes and fails with AdError(11) without it.
     */
    open fun startLoad(byUserAction: Context?) {
        val delay = getLoadDelay()
        if (delay > 60000) {
            if (autoReload) {
                scheduleReload(delay - 60000)
            } else {
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "$logTag: Load ad will be available in ${(delay - 60000) / 60000} minutes"
                    )
                }
                notifyAdFailed(AdError(11))
            }
        } else {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Load ad instance")
            }
            if (byUserAction != null) {
                context = byUserAction
            }
            scheduleLoad()
        }
    }

    /**
     * Loading runs on the handler thread with the request's current format.
     */
    fun scheduleLoad() {
        CASHandler.post { loadAd(request.format) }
    }

    /**
     * Replaces any pending task with an AutoRetryTask after the given delay.
     */
    fun scheduleReload(delay: Int) {
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Wait of automatic load ad after $delay ms")
        }
        loadJob?.cancelJob()
        loadJob = CASHandler.post(delay, AutoRetryTask(WeakReference(this)))
    }

    open fun loadAd(format: AdFormat) {
        if (loading) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$logTag: Loading Ad in progress, please wait for the load response."
                )
            }
            return
        }

        // An empty CAS ID fails through the normal failure path before loading is flagged or a
        // context is used.
        if (request.casId.isEmpty()) { // CAS Mediation ID cannot be empty
            onAdLoadFailure(
                request, AdError(
                    10,
                    "The CAS ID cannot be empty. You can use `BuildConfig.APPLICATION_ID` to set CAS ID for your application or `CAS.TEST_ID` to test integration."
                )
            )
            return
        }

        // A direct load supersedes any pending reload or delivery task.
        loadJob?.cancelJob()
        loadJob = null
        loading = true
        request.format = format

        // The context is still set here, so findMainAdapter can use it before it is cleared below.
        val mainAdapter = Services.findMainAdapter(context, request.casId)
        if (mainAdapter == null) {
            onAdLoadFailure(request, AdError(AdError.INTERNAL_ERROR, "Application context not found"))
            return
        }

        if (notInitialized || request.adapterParams == null) {
            // Format usage is stored only once per supplied context, which is then cleared;
            // startLoad with a new context arms it again.
            if (context != null) {
                context = null

                val bannerRequest = request
                if (bannerRequest is MediationBannerAdRequest && format.isAdView) {
                    // Banner flags join a size bit and a kind bit: adSizeId 1 with an adaptive
                    // size gives 2 or 8 = 10, while an inline size with adSizeId 3 gives 0 or 48 =
                    // 48.
                    var parameters = 0
                    val size = bannerRequest.adSize
                    parameters = parameters or when (bannerRequest.adSizeId) {
                        0 -> 1
                        1 -> 2
                        2 -> 4
                        else -> 0
                    }
                    parameters = parameters or when {
                        size.isAdaptive -> 8
                        size.isInline -> if (bannerRequest.adSizeId == 3) 48 else 32
                        else -> 0
                    }

                    UsedFormatsStore.putBannerFlags(Services.preferences(), parameters, request.casId)
                } else {
                    UsedFormatsStore.putFormatBit(Services.preferences(), format.bit, request.casId)
                }
            }

            selectLoader(mainAdapter)
        }

        val isNative = format == AdFormat.NATIVE
        // All ad view formats share queue 0; other formats use their own format index.
        val queueIndex = if (format.isAdView) 0 else format.value
        var loadingQueue = mainAdapter.queues[queueIndex]
        if (loadingQueue == null) {
            loadingQueue = AdRequestQueue()
            mainAdapter.queues[queueIndex] = loadingQueue
        }

        val currentRequest = this.request

        currentRequest.loadCallback = this

        // Only one request of the queue is loaded at a time, the others wait in the pending list
        val acceptLoad: Boolean
        synchronized(loadingQueue.lock) {
            // Second Load on the same request.
            // Synchronized to prevent the second load from being executed if called in different thread.
            val mediationRequest = loadingQueue.currentRequest
            // The request becomes current if the queue is idle or it already is current; otherwise
            // it is added once to pendingRequests, and native loaders also register their
            // callback.
            if (mediationRequest == null || mediationRequest === currentRequest) {
                loadingQueue.currentRequest = currentRequest

                // Callback for first request
                if (isNative) loadingQueue.callbacks.add(this)
                acceptLoad = true
            } else {
                // Add request to Queue if it is not already in it
                acceptLoad = false
                if (loadingQueue.pendingRequests.contains(currentRequest).not()) {
                    loadingQueue.pendingRequests.add(currentRequest)

                    // Callback for repeated request
                    if (isNative) loadingQueue.callbacks.add(this)
                }
            }
        }
        if (acceptLoad) {
            // Only the queue's current request is sent to LastPageAdStore; pending ones just log
            // in debug mode.
            LastPageAdStore.loadAd(request, this)
        } else if (CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag: Another ad is already in the process of loading. The next loading will continue after the current one is completed."
            )
        }
    }

    /**
     * Failures are recorded on the request before onLoadError runs.
     */
    open fun reportError(e: AdError?) {
        request.reportFailure(e)
    }

    /**
     * Drops the held ad and destroys it, now or (later) on the main thread.
     */
    fun releaseAd(later: Boolean) {
        val old = ad ?: return
        ad = null
        if (later) CASHandler.main { destroyAd(old) } else destroyAd(old)
    }

    /**
     * A throwing destroy is logged so callers such as reset and releaseAd carry on.
     */
    open fun destroyAd(ad: MediationAd) {
        try {
            ad.destroy()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: On Destroy ad" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    /**
     * Subclasses receive a loaded ad here.
     */
    abstract fun onAdReady(ad: MediationAd)

    /**
     * Called on the main thread after the failure has been reported to the request.
     */
    abstract fun onLoadError(error: AdError)

}
