package com.velvovik.mediation.api

import android.app.Activity
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError

/**
 * Receives the events of a shown ad.
 */
interface MediationAdListener : DebugUnit {
    val contextService: ContextService

    fun onAdShowed(ad: MediationAd)

    fun onAdImpression(ad: MediationAd)

    fun onAdClicked(ad: MediationAd)

    fun onUserEarnedReward(ad: MediationAd)

    fun onAdDismissed(ad: MediationAd)

    fun onAdFailedToShow(ad: MediationAd, error: AdError)

    /**
     * The activity to show the ad in. Null means there is none and the show has already been
     * reported as failed.
     */
    fun requireUIContext(ad: MediationAd): Activity?
}
