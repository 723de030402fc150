/*
 * Loads native ads through the base loader and passes each result to the app callback, wrapped in
 * NativeAdContentImpl. pendingRequests queues several loads: each failure with a null error lowers
 * it by one and starts another load while some remain, and a real error clears the queue and
 * reports the failure at once.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.BaseAdLoader
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.nativead.NativeAdContentCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal class NativeAdLoader(
    context: Context?, casId: String,
    private val contentCallback: NativeAdContentCallback
) : BaseAdLoader(context, NativeRequest(casId)) {

    var impressionListener: OnAdImpressionListener? = null
    /**
     * Loads still wanted; once it is zero or below, the next failure is reported instead of
     * retried.
     */
    var pendingRequests = 0

    override fun onLoadError(error: AdError) {
        contentCallback.onNativeAdFailedToLoad(error)
    }

    override fun onAdReady(ad: MediationAd) {
        ad as MediationNativeAdContent
        val request = request as NativeRequest
        // The wrapper captures adChoicesPlacement as it is at load time.
        val contentWrapper = NativeAdContentImpl(
            ad,
            contentCallback,
            request.adChoicesPlacement,
            request.casId
        )
        // The listener is read at load time, so changing it later does not reach ads already
        // delivered.
        contentWrapper.onImpressionListener = impressionListener
        contentCallback.onNativeAdLoaded(contentWrapper, contentWrapper.wrapper)
    }

    override fun reportError(e: AdError?) {
        ad = null
        // With 3 pending and a null error the count becomes 2 and another load starts; any
        // non-null error sets it to 0 and reports.
        if (e == null) {
            pendingRequests -= 1
        } else {
            pendingRequests = 0
        }
        if (pendingRequests > 0) {
            if (CAS.settings.debugMode)
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$logTag: Requests left in the queue: $pendingRequests"
                )
            startLoad(null)
        } else {
            request.reportFailure(e)
        }
    }
}
