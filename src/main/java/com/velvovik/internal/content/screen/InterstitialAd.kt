/*
 * Interstitial screen ad that spaces loads by a minimum interval after a dismissal. Each dismissal
 * stamps the shared ScreenAdBase.lastDismissTime, and selectLoader takes the remote interval from
 * the chosen adapter. getLoadDelay combines both values to hold back the next load.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.Services
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS
import kotlin.math.max

internal class InterstitialAd(
    context: Context?, casId: String
) : ScreenAdBase(context, casId, AdFormat.INTERSTITIAL) {

    /**
     * Set by selectLoader; -1 means unset, while any value from 0 up wins over customInterval and
     * the global setting, and 0 turns the wait off.
     */
    @JvmField
    var remoteInterval = -1
    @JvmField
    var customInterval = -1

    override fun onAdDismissedInternal(ad: MediationAd) {
        ScreenAdBase.lastDismissTime.set(System.currentTimeMillis())
        super.onAdDismissedInternal(ad)
    }

    override fun getLoadDelay(): Int {
        var delay = Services.getBaseDelay()
        val diff = ScreenAdBase.lastDismissTime.get() - System.currentTimeMillis()
        val interval = remoteInterval.takeIf { it > -1 }
            ?: customInterval.takeIf { it != -1 }
            ?: CAS.settings.interstitialInterval
        if (interval > 0) {
            // Interval is in seconds and diff is minus the elapsed milliseconds: with 30 s and a
            // dismissal 10 s ago, remaining is 20000 and the delay rises to at least that.
            val remaining = diff + interval * 1000L
            if (remaining > 0L) {
                delay = max(delay, remaining.toInt())
            }
        }
        return delay
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        // Interstitial additional fields
        remoteInterval = mainAdapter.adapterParams.interval
        if (remoteInterval > 0 && CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag: Min interval locked to $remoteInterval by remote configuration"
            )
        }
    }
}
