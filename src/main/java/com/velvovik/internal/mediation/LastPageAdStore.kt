package com.velvovik.internal.mediation

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeRequest
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.LastPageAdContent

/**
 * The app's last page ad content, and the dispatcher of load requests: a request starts by
 * initializing its adapter, which then loads the ad (CoreAdRequest.onInitAdSuccess).
 */
internal object LastPageAdStore {

    @Volatile
    var content: LastPageAdContent? = null

    /**
     * The entry of a request served by the main adapter itself.
     */
    @JvmField
    val emptyParams = AdapterParams(33, "CAS", "Main")

    /**
     * The CAS ID that selected a network loader last.
     */
    @Volatile
    var previousLoaderCasId: String? = null

    /**
     * A new request of the format's kind: banner for the ad-view formats, native, or screen.
     */
    @JvmStatic
    fun createRequest(format: AdFormat, casId: String): CoreAdRequest {
        return when {
            format.isAdView -> BannerRequest(format, casId)
            format == AdFormat.NATIVE -> NativeRequest(casId)
            else -> ScreenAdRequest(format, casId)
        }
    }

    @JvmStatic
    fun loadAd(request: CoreAdRequest, callback: MediationAdLoadCallback) {
        request.loadCallback = callback
        request.initAdapter()
    }
}
