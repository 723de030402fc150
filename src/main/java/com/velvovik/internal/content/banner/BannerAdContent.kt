/*
 * Shows mediated ads inside a CASBannerView. The constructor reads an optional banner size from
 * XML and, in the layout editor, fills the view with a placeholder. loadAd retires or replaces the
 * current ad before loading. When an ad arrives, onAdReady builds the network's view, swaps it
 * into bannerView and notifies listeners; if the banner is visible it also resumes the refresh
 * timer and may start the next load. setRefreshInterval and selectLoader together set the refresh
 * period, and a remote value takes precedence over a local one of 5 seconds or more.
 */
package com.velvovik.internal.content.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.AdLayouts
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.content.AdRenderException
import com.velvovik.internal.content.ListeningAdContent
import com.velvovik.internal.content.wrapper.AdImpression
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.AdServiceEvent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView

internal class BannerAdContent(
    context: Context,
    view: CASBannerView,
    casID: String,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ListeningAdContent(context, BannerRequest(AdFormat.BANNER, casID)) {

    /**
     * Cleared by destroyView; while null, listener callbacks are skipped and onAdReady destroys
     * any ad that arrives.
     */
    @JvmField
    var bannerView: CASBannerView? = view

    /**
     * Interval from the mediation config, copied in selectLoader; -1 means none was given and the
     * local value applies.
     */
    @JvmField
    var remoteRefreshInterval: Int = -1

    fun getAdSize(): AdSize = (request as BannerRequest).adSize

    /**
     * Seconds between refreshes as chosen by setRefreshInterval; 0 keeps the timer cancelled.
     */
    @JvmField
    @Volatile
    var refreshInterval: Int = -1

    @JvmField
    val refreshTimer = RefreshJob(this)

    @JvmField
    var viewListener: AdViewListener? = null

    override val logTag: String
        get() = super.logTag + getAdSize()

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.CASBannerView, defStyleAttr, 0
            )
            // A bannerSize of 0 keeps the request's existing size; 1, 3, 4 and 5 pick the sizes
            // below, and any other value such as 2 falls back to AdSize.BANNER.
            val sizeType = a.getInt(R.styleable.CASBannerView_bannerSize, 0)
            a.recycle()

            if (sizeType != 0) {
                setAdSize(
                    when (sizeType) {
                        1 -> AdSize.getSmartBanner(context)
                        3 -> AdSize.getAdaptiveBannerInScreen(context)
                        4 -> AdSize.LEADERBOARD
                        5 -> AdSize.MEDIUM_RECTANGLE
                        else -> AdSize.BANNER
                    }
                )
            }
        }
        if (view.isInEditMode) {
            val block = TextView(context)
            block.setBackgroundColor(Color.rgb(0, 196, 147))
            block.setTextColor(Color.BLACK)
            block.text = "CAS Banner View"
            block.gravity = Gravity.CENTER
            var size = getAdSize()
            // An adaptive size is swapped for BANNER before measuring, which also changes the
            // request's size.
            if (size.isAdaptive()) {
                setAdSize(AdSize.BANNER)
                size = getAdSize()
            }
            val sizePx = size.toPixels(context)
            view.addView(block, sizePx.x, sizePx.y)
        }
    }

    /**
     * The listener runs only when both it and bannerView are set; its exceptions are logged, not
     * rethrown.
     */
    fun notifyViewLoaded() {
        try {
            val listener = viewListener
            val view = bannerView
            if (listener != null && view != null) {
                listener.onAdViewLoaded(view)
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": On Ad View Loaded" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    /**
     * Same guard and error handling as notifyViewLoaded, used for failures.
     */
    fun notifyViewFailed(error: AdError) {
        try {
            val listener = viewListener
            val view = bannerView
            if (listener != null && view != null) {
                listener.onAdViewFailed(view, error)
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Ad View Failed" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    fun destroyView() {
        if (CAS.settings.debugMode) {
            Log.v("CAS.AI", "$logTag: Destroy View")
        }
        // Turning off autoReload first stops loadIfNeeded from starting a load; clearing
        // bannerView last makes a late onAdReady destroy its ad.
        setAutoReload(false)
        reset(false)
        bannerView = null
    }

    fun setAdSize(value: AdSize) {
        (request as BannerRequest).setAdSize(value)
    }

    fun setRefreshInterval(interval: Int) {
        // Intervals under 5 disable refresh even when a remote value exists; otherwise a remote
        // value above -1 replaces the request. For example 3 gives 0, 30 with remote 60 gives 60,
        // and 30 with remote -1 gives 30.
        val seconds = if (interval < 5) 0
        else if (remoteRefreshInterval > -1) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$logTag: Refresh interval locked to $remoteRefreshInterval by remote configuration"
                )
            }
            remoteRefreshInterval
        } else interval

        refreshInterval = seconds
        // The timer is only touched while an ad is loaded; otherwise onAdReady resumes it for the
        // next ad.
        if (ad != null) {
            if (refreshInterval > 0) {
                refreshTimer.resume(this)
            } else {
                refreshTimer.cancelJob()
            }
        }
    }

    override fun loadAd(format: AdFormat) {
        when (val currentAd = ad) {
            null -> {
                // No action
            }
            is MediationBannerAgent -> try {
                // The agent ad is deactivated and its impression completed, then the load
                // continues below.
                currentAd.setActiveAd(false)
                currentAd.impressionComplete()
            } catch (e: Throwable) {
                Log.println(
                    Log.WARN, "CAS.AI",
                    currentAd.logTag + ": Impression complete" +
                            ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
            is MediationSingleAd -> {
                // A single ad is reset and a new load scheduled through CASHandler.main; this call
                // returns without loading.
                CASHandler.main {
                    reset(false)
                    scheduleLoad()
                }
                return
            }
        }
        val request = request as BannerRequest
        // An empty casId is filled from the manager's ID when a manager exists; otherwise the load
        // proceeds with it empty.
        if (request.casId.isEmpty()) {
            val manager = CAS.manager
            if (manager != null) {
                request.casId = manager.managerID
            }
        }
        super.loadAd(request.format)
    }

    override fun onClick(ad: MediationAd) {
        viewListener?.let { listener ->
            bannerView?.let { view ->
                listener.onAdViewClicked(view)
            }
        }
    }

    override fun onImpression(impression: AdImpression) {
        // Flag 32 is set in onAdReady once the view is attached, and onAdReady calls back here if
        // flag 2 is already set. So listeners fire only after both the impression and the attach,
        // whichever comes last, and flag 64 lets them fire once.
        if (impression.flags and 32 == 32 && !impression.testAndSetFlag(64)) {
            try {
                impressionListener?.onAdImpression(impression)
                viewListener?.let { listener ->
                    bannerView?.let { view ->
                        listener.onAdViewPresented(view, impression)
                    }
                }
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Ad View impression" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        // Read on every loader selection and, when above -1, applied at once, which locks the
        // interval.
        remoteRefreshInterval = mainAdapter.config.refreshInterval
        if (remoteRefreshInterval > -1) {
            setRefreshInterval(remoteRefreshInterval)
        }
    }

    override fun onLoadError(error: AdError) {
        // Error code 1 resets the content before the check below.
        if (error.code == 1) {
            reset(false)
        }
        if (ad == null) {
            notifyViewFailed(error)
        } else {
            // With an ad still present the failure is not reported; refresh counting restarts from
            // 0 and listeners get onAdViewLoaded again.
            refreshTimer.elapsedSeconds = 0
            notifyViewLoaded()
        }
    }

    override fun reset(force: Boolean) {
        // A forced reset, as requested by handleExpiredAd, does nothing here; only a non-forced
        // one cancels the timer and runs the base reset.
        if (force) {
            return
        }
        refreshTimer.cancelJob()
        super.reset(false)
    }

    override fun destroyAd(ad: MediationAd) {
        try {
            // Network views leave bannerView before the base destroys the ad; a failure here is
            // logged and destruction goes on.
            bannerView?.removeAllViews()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Remove all child views" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
        }
        super.destroyAd(ad)
    }

    override fun onShowFailed(ad: MediationAd, error: AdError) {
        if (CAS.settings.debugMode) {
            val adSource = if (ad.getSourceId() == 32)
                ad.getSourceName() else AdNetwork.getDisplayName(ad.getSourceId())
            Log.d("CAS.AI", "$logTag > $adSource: Failed: $error")
        }
        // After a show failure the content is cleared and, if autoReload allows, a new load
        // starts.
        reset(false)
        notifyViewFailed(error)
        loadIfNeeded()
    }

    override fun onAdReady(ad: MediationAd) {
        val view = bannerView
        if (view == null) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Destroy" + ExceptionFormatter.format(e, StringBuilder(": "))
                )
            }
            reset(false)
            return
        }

        // Refresh counting restarts for the newly arrived ad.
        refreshTimer.elapsedSeconds = 0
        try {
            // A non-banner ad fails this cast and reaches the render-failure handler below.
            val mediationAd = ad as MediationBannerAd
            ad.setListener(this)
            val adView = mediationAd.createView(request as BannerRequest, this)
            // A View can have only one parent, so the created view is detached before bannerView
            // adds it.
            AdLayouts.removeFromParent(adView)

            try {
                view.removeAllViews()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    logTag + ": Remove all child" + ": " + Log.getStackTraceString(e)
                )
            }
            view.addView(adView)
            adView.visibility = View.VISIBLE
            notifyViewLoaded()
            impression?.let { impression ->
                impression.testAndSetFlag(32)
                if (impression.flags and 2 == 2) {
                    onImpression(impression)
                }
            }
            impression?.markShown(ad)
            // The timer resumes and the next load is tried only while the banner is attached,
            // visible in a visible window and its parent is shown; a parent that is not a
            // ViewGroup passes the last test because null is not false.
            if (view.parent != null && view.visibility == View.VISIBLE
                && view.windowVisibility == View.VISIBLE
                && (view.parent as? ViewGroup)?.isShown != false
            ) {
                refreshTimer.resume(this)
                loadIfNeeded()
            }
        } catch (e: IllegalStateException) {
            onAdExpired(ad)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                logTag + ": Render banner ad failed" + ExceptionFormatter.format(e, StringBuilder(": "))
            )
            // Other failures post a service event with an AdRenderException, then the content
            // resets and loads again.
            val request = request as BannerRequest
            CASHandler.post(
                AdServiceEvent(
                    16,
                    request.casId,
                    AdRenderException("Render banner ad failed", e),
                    ad.getSourceId(),
                    request.format,
                    null
                )
            )
            reset(false)
            startLoad(null)
        }
    }

    fun loadIfNeeded() {
        // Loads only with autoReload on, no load running and no current ad, and only if a casId
        // exists or a manager can supply one in loadAd.
        if (!autoReload || loading || ad != null) return
        val request = request as BannerRequest
        if (request.casId.isNotEmpty() || CAS.manager != null) {
            startLoad(null)
        }
    }
}
