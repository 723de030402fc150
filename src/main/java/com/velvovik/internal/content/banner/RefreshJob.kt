/*
 * Counts the seconds a banner spends on screen and reloads it once the refresh interval is
 * reached. resume schedules the job on the main handler with a one-second delay, each run adds a
 * second while more than half the banner is visible, and cancelJob stops it and drops the handler.
 * The renderer is held weakly, so once it is gone the job just deactivates, and the active flag
 * keeps it from being scheduled twice.
 */
package com.velvovik.internal.content.banner

import android.graphics.Rect
import android.os.Handler
import android.util.Log
import com.velvovik.internal.CallbackHolder
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class RefreshJob(renderer: BannerAdContent) : CASJob {

    override var jobHandler: Handler? = null
    /**
     * A weak reference, so the job does not keep the banner content alive.
     */
    private val rendererRef = CallbackHolder(WeakReference(renderer))
    private val active = AtomicBoolean(false)

    @Volatile
    var elapsedSeconds = 0

    override fun run() {
        val renderer = rendererRef.reference?.get()
        val bannerView = renderer?.bannerView
        if (renderer == null || bannerView == null) {
            active.set(false)
            return
        }
        val visibleRect = Rect()
        if (bannerView.getLocalVisibleRect(visibleRect)
            && visibleRect.width() > (bannerView.width / 2) // Visible more than half of the view
            && visibleRect.height() > (bannerView.height / 2)
        ) {
            // A negative per-banner interval falls back to the global setting; zero turns refresh
            // off, since the range 1..elapsed never holds 0.
            val refreshInterval = renderer.refreshInterval.let {
                if (it < 0) CAS.settings.bannerRefreshInterval else it
            }
            elapsedSeconds += 1
            // With an interval of 30, the 30th visible tick makes the range 1..30 hold 30, so the
            // counter resets and a load starts; while a load runs the counter keeps rising and the
            // reload comes on the first tick after it ends.
            if (!renderer.loading && refreshInterval in 1..elapsedSeconds) {
                elapsedSeconds = 0
                // Cleared before startLoad so a later resume can schedule the job again.
                active.set(false)
                if (CAS.settings.debugMode)
                    Log.println(Log.VERBOSE, "CAS.AI", "${renderer.logTag}: Refresh ad after $refreshInterval sec")
                renderer.startLoad(null)
            }
        }
    }

    override fun isJobActive(): Boolean {
        return active.get()
    }

    override fun cancelJob() {
        // getAndSet makes the cancel act once; cancelling an inactive job does nothing.
        if (active.getAndSet(false)) {
            val renderer = rendererRef.reference?.get()
            if (renderer != null && CAS.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "${renderer.logTag}: Refresh ad paused after $elapsedSeconds sec")
            jobHandler?.removeCallbacks(this)
            jobHandler = null
        }
    }

    fun resume(renderer: BannerAdContent) {
        // Nothing is scheduled until an ad has loaded.
        if (renderer.ad == null) return
        val refreshInterval = renderer.refreshInterval.let {
            if (it < 0) CAS.settings.bannerRefreshInterval else it
        }
        // Ticks once per second while active
        if (refreshInterval >= 1 && refreshInterval >= elapsedSeconds && !active.getAndSet(true)) {
            if (CAS.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "${renderer.logTag}: Refresh ad resumed from $elapsedSeconds sec")
            CASHandler.main(1000, this)
        }
    }
}
