/*
 * Carries native request settings, AdChoices placement and initial video mute, with defaults 1 and
 * muted. onRequestReady copies them from a native mediation request, while a screen request
 * supplies only the mute flag. A loaded native ad is passed to onAdLoaded with null as the first
 * argument.
 */
package com.velvovik.internal.content.nativead

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat

open class NativeRequest(format: AdFormat, casId: String)
    : CoreAdRequest(format, casId), MediationNativeAdRequest {

    /**
     * Shortcut that fixes the format to NATIVE.
     */
    constructor(casId: String) : this(AdFormat.NATIVE, casId)

    final override var adChoicesPlacement: Int = 1
    final override var isStartVideoMuted: Boolean = true

    final override fun onSuccess(ad: MediationNativeAdContent) {
        onAdLoaded(null, ad)
    }

    /**
     * Other request types leave both values as they are, and the superclass method is not called.
     */
    override fun onRequestReady(request: MediationAdUnitRequest) {
        if (request is MediationNativeAdRequest) {
            this.adChoicesPlacement = request.adChoicesPlacement
            isStartVideoMuted = request.isStartVideoMuted
        } else if (request is MediationScreenAdRequest) {
            isStartVideoMuted = request.isStartVideoMuted
        }
    }
}
