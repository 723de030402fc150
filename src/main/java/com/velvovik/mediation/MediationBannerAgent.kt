package com.velvovik.mediation

import com.velvovik.mediation.core.MediationAd

/**
 * A banner ad that keeps showing while the banner view loads its next ad.
 */
interface MediationBannerAgent : MediationAd, DebugUnit {
    fun setActiveAd(active: Boolean)

    fun impressionComplete()
}
