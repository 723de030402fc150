/*
 * Base for full-screen ads, covering loading, showing and dismissal, with the ad on screen tracked
 * in the shared companion field displayedAd. loadWithActivity must run on the main thread. It
 * reports a show failure while a load delay is pending, queues a LoadAndShowTask when nothing is
 * loaded, autoReload is on and the loader is a MainAdAdapterHolder, and calls show otherwise. show
 * claims displayedAd and passes itself to the mediation ad as its listener. onAdShowed,
 * onAdDismissed and onShowFailed act only while this instance is displayedAd. Load results go to
 * the content callback when one is set, and otherwise to the loadListeners chain.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.AdLayouts
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.content.AdRenderException
import com.velvovik.internal.content.ListeningAdContent
import com.velvovik.internal.content.wrapper.AdImpression
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.MainAdAdapterHolder
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASEvent
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

internal abstract class ScreenAdBase(context: Context?, casId: String, format: AdFormat) :
    ListeningAdContent(context, ScreenAdRequest(format, casId)) {

    private var adCallback: AdCallback? = null

    /**
     * Each node value is cast to AdLoadCallback, and the chain is used only when no content
     * callback is set.
     */
    private var loadListeners: CASEvent<Any>? = null
    /**
     * This flag shows whether this ad holds an entry in the shared autoShowAds list. It changes
     * only through setAutoShowEnabled.
     */
    private var autoShowEnabled = false

    /**
     * Holds the wall-clock millis of the latest show() that passed the readiness and ads-disabled
     * checks. Another ad's show() compares against it to decide whether this ad, while displayed,
     * is stale.
     */
    var lastShowTime = 0L

    /**
     * These callbacks are dispatched by reset after a partial reset while no screen ad is
     * displayed.
     */
    val loadCallbacks: CASEvent<Any> = CASEvent()

    /**
     * The loaded ad as a screen ad; LoadAndShowTask sets the ad it picked.
     */
    var screenAd: MediationScreenAd?
        get() = ad as? MediationScreenAd
        set(value) {
            ad = value
        }

    fun getAdCallback(): AdCallback? = ((request as ScreenAdRequest).adCallback)

    fun getContentCallback(): ScreenAdContentCallback? =
        (request as ScreenAdRequest).contentCallback

    /**
     * The call is refused while this ad is displayed, so the ad on screen keeps its callbacks.
     * Otherwise it stops auto reload, resets, drops the AdCallback and removes the ad from the
     * auto-show list.
     */
    fun destroy() {
        if (displayedAd === this) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: The Destroy() call is ignored because the ad is still displayed."
            )
        } else {
            autoReload = false
            reset(false)
            setAdCallback(null)
            setAutoShowEnabled(false)
        }
    }

    final override fun onImpression(impression: AdImpression) {
        // Revenue is reported only when the AdCallback also implements AdPaidCallback.
        impressionListener?.onAdImpression(impression)
        (getAdCallback() as? AdPaidCallback)?.onAdRevenuePaid(impression)
    }

    final override fun onAdShowed(ad: MediationAd) {
        if (this !== displayedAd) return
        val impression = impression ?: return
        // Callbacks are posted to the main thread only when markShown returns true and at least
        // one callback is set. Exceptions thrown by app code are logged, not propagated.
        if (impression.markShown(ad) && (getContentCallback() != null || getAdCallback() != null)) {
            CASHandler.main {
                try {
                    getContentCallback()?.onAdShowed(impression)
                    getAdCallback()?.onShown(impression)
                } catch (e: Throwable) {
                    Log.println(
                        Log.ERROR,
                        "CAS.AI",
                        "$logTag: On Ad Shown" + ExceptionFormatter.describe(e, StringBuilder(": "))
                    )
                }
            }
        }
    }

    final override fun onAdDismissed(ad: MediationAd) {
        if (this !== displayedAd) return
        val impression = impression
        if (impression != null) {
            // When testAndSetFlag reports the flag was already set, this dismiss is dropped as a
            // repeat. The first call sets the flag and continues.
            if (impression.testAndSetFlag(16)) return
        }
        if (CAS.settings.debugMode) {
            val networkName =
                if (ad.sourceId == 32) ad.sourceName
                else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $networkName: Closed")
        }
        // Dismiss handling runs on the main thread 200 ms later rather than inline.
        CASHandler.main(200) { onAdDismissedInternal(ad) }
    }

    final override fun onShowFailed(ad: MediationAd, error: AdError) {
        if (this !== displayedAd) return
        // displayedAd is cleared first so that reset can dispatch loadCallbacks and startLoad does
        // not refuse the reload as a displayed ad.
        displayedAd = null
        reset(false)
        notifyShowFailed(ad, error)
        if (autoReload) {
            startLoad(null)
        }
    }

    fun setLoadListeners(listeners: CASEvent<Any>?) {
        loadListeners = listeners
    }

    fun setAutoShowEnabled(enabled: Boolean) {
        if (enabled != autoShowEnabled) {
            autoShowEnabled = enabled
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Set auto show enabled $enabled")
            }
            val state = Services.adServiceState
            synchronized(state.lock) {
                // Drop collected and current entries, keep the rest in order
                val size = state.autoShowAds.size
                // Exactly size entries are rotated through removeFirst and add, so each original
                // entry is visited once and this ad is never left in the list twice. Example: [A,
                // cleared, this] becomes [A], then [A, this] when enabling.
                for (i in 0 until size) {
                    val reference = state.autoShowAds.removeFirst()
                    val screenAd = reference.get()
                    if (screenAd != null && screenAd !== this) {
                        state.autoShowAds.add(reference)
                    }
                }
                if (enabled) {
                    state.autoShowAds.add(WeakReference(this))
                }
            }
        }
    }

    /**
     * A loaded, unexpired ad is reported ready again through onAdReady instead of a new load
     * starting.
     */
    final override fun startLoad(context: Context?) {
        if (displayedAd === this) {
            Log.println(
                Log.WARN, "CAS.AI",
                "$logTag: Ad load requested, but a screen ad is still being displayed. " +
                        "Please wait for the screen ad to be dismissed before loading a new one."
            )
            notifyAdFailed(AdError(12))
            return
        }
        val prepared = ad
        if (prepared != null && !prepared.isExpired) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Ad load requested, but an ad is already ready to be shown."
                )
            }
            onAdReady(prepared)
            return
        }
        super.startLoad(context)
    }

    override fun onAdReady(ad: MediationAd) {
        val callback = getContentCallback()
        // When a content callback exists, it alone gets the result, and nothing is sent if
        // impression is null. Listeners are notified only for InterstitialAd and RewardedAd
        // instances.
        if (callback != null) {
            val impression = impression ?: return
            callback.onAdLoaded(impression)
            return
        }
        val listeners = loadListeners ?: return
        val type = when (this) {
            is InterstitialAd -> AdType.Interstitial
            is RewardedAd -> AdType.Rewarded
            else -> return
        }
        var node = listeners.root
        while (node != null) {
            // next is captured before the listener runs, so the walk continues from the link seen
            // before the call. A listener that throws is logged and the remaining ones still run.
            val next = node.next
            try {
                (node.value as AdLoadCallback).onAdLoaded(type)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
            node = next
        }
    }

    override fun onLoadError(error: AdError) {
        // The ad is reset before reporting. The content callback gets the request format with the
        // error, while listeners receive only the message text.
        reset(false)
        val callback = getContentCallback()
        if (callback != null) {
            callback.onAdFailedToLoad((request as ScreenAdRequest).format, error)
            return
        }
        val listeners = loadListeners ?: return
        if (listeners.root != null) {
            val type = when (this) {
                is InterstitialAd -> AdType.Interstitial
                is RewardedAd -> AdType.Rewarded
                else -> return
            }
            val errorMessage = error.message
            var node = listeners.root
            while (node != null) {
                val next = node.next
                try {
                    (node.value as AdLoadCallback).onAdFailedToLoad(type, errorMessage)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }
    }

    fun loadWithActivity(activity: Activity?) {
        if (!CASHandler.isMainThread()) {
            throw IllegalStateException("Must be called on the Main application thread")
        }
        // A positive delay blocks the show, and the remaining millis are logged as whole seconds;
        // for example, 4500 logs 4.
        val delayTime = getLoadDelay()
        if (delayTime > 0) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Ad will be available in ${delayTime / 1000} seconds"
                )
            }
            notifyShowFailed(null, AdError(11))
        } else {
            val tracker = Services.activityTracker
            if (activity != null) {
                // The activity is held weakly, and the application is recorded only if none is set
                // yet.
                tracker.activityState.activityRef = WeakReference(activity)
                if (tracker.application == null) {
                    tracker.application = activity.application
                }
            }
            val prepared = ad
            val pendingAdapter = loader
            if (prepared == null && autoReload && pendingAdapter is MainAdAdapterHolder) {
                CASHandler.post(LoadAndShowTask(pendingAdapter, this))
            } else {
                show()
            }
        }
    }

    fun show() {
        val adToShow = ad
        if (adToShow == null || adToShow.isExpired) {
            val error =
                if (Services.connectivity.isConnected()) AdError.NOT_READY
                else AdError.NO_CONNECTION
            notifyShowFailed(null, error)
            return
        }
        if (Services.isAdsDisabled()) {
            notifyShowFailed(null, AdError(13))
            return
        }
        val now = System.currentTimeMillis()
        lastShowTime = now
        var pendingAd = displayedAd
        // Another displayed ad blocks this show if its format differs or it was shown within the
        // last 60 s. Example: it was shown at 1000 and now is 62000, so 61000 < 62000 and it
        // receives a failure reading "timeout: 61000". Because lastShowTime was just set to now,
        // calling show() again on the ad that is itself displayed always fails here.
        if (pendingAd != null) {
            if (pendingAd.request.format != request.format ||
                pendingAd.lastShowTime + 60_000 >= now
            ) {
                notifyShowFailed(null, AdError(12))
                return
            }
            pendingAd.notifyShowFailed(
                null, AdError(
                    AdError.INTERNAL_ERROR,
                    "Visible ads skipped after timeout: ${lastShowTime - pendingAd.lastShowTime}"
                )
            )
        }
        // Only ads whose adapter is a MainAdAdapter need connectivity at show time.
        if (request.adapter is MainAdAdapter &&
            !Services.connectivity.isConnected()
        ) {
            notifyShowFailed(null, AdError.NO_CONNECTION)
        } else {
            // displayedAd is set before showScreen because the mediation callbacks compare against
            // it, so events raised during that call are accepted.
            displayedAd = this
            try {
                if (CAS.settings.debugMode) {
                    val networkName =
                        if (adToShow.sourceId == 32) adToShow.sourceName
                        else AdNetwork.getDisplayName(adToShow.sourceId)
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $networkName: Try show")
                }
                // A non-screen ad, or an exception from showScreen, is routed to onAdFailedToShow.
                if (adToShow is MediationScreenAd) {
                    adToShow.setListener(this)
                    adToShow.showScreen(this)
                } else {
                    onAdFailedToShow(
                        adToShow, AdError(
                            AdError.INTERNAL_ERROR,
                            "${adToShow::class} must implement ${MediationScreenAd::class}"
                        )
                    )
                }
            } catch (e: Throwable) {
                onAdFailedToShow(adToShow, AdRenderException("Show exception", e))
            }
        }
    }

    fun notifyShowFailed(ad: MediationAd?, error: AdError) {
        // For sourceId 32 the ad's own sourceName is logged instead of the display name looked up
        // by id.
        val networkName = when {
            ad == null -> "null"
            ad.sourceId == 32 -> ad.sourceName
            else -> AdNetwork.getDisplayName(ad.sourceId)
        }
        Log.println(Log.ERROR, "CAS.AI", "$logTag > $networkName: Show Failed: $error")
        try {
            getContentCallback()?.onAdFailedToShow((request as ScreenAdRequest).format, error)
            getAdCallback()?.onShowFailed(error.message)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: On Ad Failed To Show" + ExceptionFormatter.describe(e, StringBuilder(": "))
            )
        }
        // The AdCallback is dropped after one failure report, so the next show needs a new one.
        // displayedAd is left unchanged here.
        setAdCallback(null)
    }

    final override fun onClick(ad: MediationAd) {
        // Clicks are relayed without the displayedAd check, and the content callback is called
        // only when an impression exists.
        impression?.let { impression -> getContentCallback()?.onAdClicked(impression) }
        getAdCallback()?.onClicked()
    }

    open fun onAdDismissedInternal(ad: MediationAd) {
        // Sets the shared autoShowResumeTime to 10 s past now. displayedAd is cleared and the ad
        // reset before the callbacks run, so a load requested from onClosed is not refused.
        Services.adServiceState.autoShowResumeTime = System.currentTimeMillis() + 10000L
        displayedAd = null
        reset(false)
        try {
            impression?.let { impression -> getContentCallback()?.onAdDismissed(impression) }
            getAdCallback()?.onClosed()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: On Ad Dismissed" + ExceptionFormatter.describe(e, StringBuilder(": "))
            )
        }
        setAdCallback(null)
        if (autoReload) {
            startLoad(null)
        }
    }

    fun setAdCallback(callback: AdCallback?) {
        (request as ScreenAdRequest).adCallback = callback
    }

    override fun reset(fullReset: Boolean) {
        // pendingJob is shared, so a reset of any screen ad cancels it.
        pendingJob?.run {
            cancelJob()
        }
        pendingJob = null
        super.reset(fullReset)
        // After a partial reset with nothing displayed, loadCallbacks are dispatched later through
        // CASHandler.post rather than inline.
        if (!fullReset && displayedAd == null && loadCallbacks.root != null) {
            CASHandler.post {
                AdLayouts.dispatchAll(loadCallbacks)
            }
        }
    }

    /**
     * This state is shared by all screen ad instances, so only one of them can be displayedAd at a
     * time.
     */
    companion object {
        // Static state
        var displayedAd: ScreenAdBase? = null
        var pendingJob: CASJob? = null
        val lastDismissTime = AtomicLong()
    }
}
