/*
 * Implements MediationManager with no effect: every action method has an empty body, every
 * readiness and enabled check returns false, and isDemoAdMode returns true. ManagerBuilderImpl
 * returns it when it will not set up a real manager, so callers still get a non-null manager whose
 * calls do nothing.
 */
package com.velvovik.internal.impl

import android.app.Activity

import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager

internal class DemoMediationManager(override val managerID: String) : MediationManager {

    override var lastPageAdContent: LastPageAdContent? = null

    /**
     * Declared for the interface only; nothing in this class fires it, so its listeners never get
     * a load event from this manager.
     */
    override val onAdLoadEvent = CASEvent<Any>()

    override fun disableAppReturnAds() {
    }

    override fun enableAppReturnAds(callback: AdCallback) {
    }

    override fun isDemoAdMode(): Boolean = true

    override fun isEnabled(type: AdType): Boolean = false

    override fun isFullscreenAdVisible(): Boolean = false

    override fun isInterstitialReady(): Boolean = false

    override fun isRewardedAdReady(): Boolean = false

    override fun loadInterstitial() {
    }

    override fun loadRewardedAd() {
    }

    override fun setEnabled(type: AdType, enabled: Boolean) {
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
    }

    override fun skipNextAppReturnAds() {
    }

}
