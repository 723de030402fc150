/*
 * Holds the shared request state for app-open, interstitial and rewarded screen ads: the callbacks
 * the ad content reads, and a mute choice. isStartVideoMuted uses mutedOverride when set and falls
 * back to the global muted-sounds setting when it is null. onRequestReady copies that override
 * only from another ScreenAdRequest. onSuccess hands the loaded ad to onAdLoaded with a null first
 * argument.
 */
package com.velvovik.internal.content.screen

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS

internal class ScreenAdRequest(format: AdFormat, casId: String) :
    CoreAdRequest(format, casId), MediationAppOpenAdRequest,
    MediationInterstitialAdRequest, MediationRewardedAdRequest {

    var contentCallback: ScreenAdContentCallback? = null

    var adCallback: AdCallback? = null
    var loadAdCallback: LoadAdCallback? = null

    /**
     * A null value means no override, so the global setting applies.
     */
    var mutedOverride: Boolean? = null

    override fun isStartVideoMuted(): Boolean {
        return mutedOverride ?: CAS.settings.mutedAdSounds
    }

    override fun onSuccess(ad: MediationScreenAd) {
        onAdLoaded(null, ad)
    }

    override fun onRequestReady(request: MediationAdUnitRequest) {
        if (request is ScreenAdRequest) {
            mutedOverride = request.mutedOverride
        }
    }
}
