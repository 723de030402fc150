/*
 * Banner unit request carrying the size to load, its size class and layout params for the ad view;
 * the adapter reports success with a MediationBannerAd.
 */
package com.velvovik.mediation.core

import android.view.ViewGroup
import com.cleversolutions.ads.AdSize

interface MediationBannerAdRequest : MediationAdUnitRequest {
    val adSize: AdSize

    /**
     * 0 banner, 1 leaderboard, 2 medium rectangle, 3 other.
     */
    var adSizeId: Int

    fun createAdLayout(): ViewGroup.LayoutParams

    fun createAdaptiveAdLayout(): ViewGroup.LayoutParams

    fun onSuccess(ad: MediationBannerAd)
}
