/*
 * Native request carrying the AdChoices placement and the video mute flag, answered with a
 * MediationNativeAdContent.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.MediationNativeAdContent

interface MediationNativeAdRequest : MediationAdUnitRequest {
    var adChoicesPlacement: Int
    var isStartVideoMuted: Boolean

    fun onSuccess(ad: MediationNativeAdContent)
}
