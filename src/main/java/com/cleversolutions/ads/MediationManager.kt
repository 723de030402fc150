package com.cleversolutions.ads

import android.app.Activity
import com.velvovik.sdk.base.CASEvent

/**
 * Loads and shows interstitial and rewarded ads for one CAS ID. Build one with
 * CAS.buildManager().
 */
interface MediationManager {
    val managerID: String

    var lastPageAdContent: LastPageAdContent?

    /**
     * AdLoadCallback listeners told of interstitial and rewarded loads and failures.
     */
    val onAdLoadEvent: CASEvent<Any>

    fun isFullscreenAdVisible(): Boolean

    fun isDemoAdMode(): Boolean

    fun isEnabled(type: AdType): Boolean

    fun setEnabled(type: AdType, enabled: Boolean)

    fun isInterstitialReady(): Boolean

    fun isRewardedAdReady(): Boolean

    fun loadInterstitial()

    fun loadRewardedAd()

    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)

    /**
     * Shows an interstitial each time the user returns to the app.
     */
    fun enableAppReturnAds(callback: AdCallback)

    fun skipNextAppReturnAds()

    fun disableAppReturnAds()
}
