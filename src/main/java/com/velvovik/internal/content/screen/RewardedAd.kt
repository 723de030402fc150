/*
 * Rewarded screen ad that decides when the user gets a reward and can fall back to loading an
 * interstitial. loadAd records the requested format's value in requestFormat, and onLoadError may
 * switch it to 7 so the next load asks for INTERSTITIAL. onAdDismissedInternal uses requestFormat
 * to decide whether closing without a reward callback still rewards. Rewards go through
 * grantReward, first to the listener and then to the ad callback.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.content.wrapper.AdImpression
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.screen.OnRewardEarnedListener
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal class RewardedAd(
    context: Context?, casId: String
) : ScreenAdBase(context, casId, AdFormat.REWARDED) {

    @JvmField
    var rewardListener: OnRewardEarnedListener? = null

    /**
     * Null defers to CAS.settings.allowInterstitialAdsWhenVideoCostAreLower; it is set only when
     * remote config carries rewarded_extra_fill.
     */
    @JvmField
    var extraFillEnabled: Boolean? = null
    @JvmField
    var requestFormat = 2

    override fun onUserEarnedReward(ad: MediationAd) {
        val impression = impression ?: return
        // onAdDismissedInternal tests the same flag 4, so this flag decides which of the two paths
        // logs event 5 and rewards the impression.
        if (impression.testAndSetFlag(4)) return
        impression.adapter.eventLog.logEvent(5, impression.format, ad)
        CASHandler.main {
            deliverReward(this, impression)
        }
    }

    override fun onLoadError(error: AdError) {
        // Only a failed load made with requestFormat 2 and an error code of 3 or less retries; the
        // error then never reaches super.
        if (requestFormat == 2 && error.code <= 3) {
            val allowFillFlag = extraFillEnabled
                ?: CAS.settings.allowInterstitialAdsWhenVideoCostAreLower
            if (allowFillFlag) {
                Log.println(Log.INFO, "CAS.AI", "$logTag: Try load Interstitial Ad for Rewarded")
                requestFormat = 7
                startLoad(null)
                return
            }
        }
        super.onLoadError(error)
    }

    override fun onAdDismissedInternal(ad: MediationAd) {
        val impression = impression
        if (impression != null && !impression.testAndSetFlag(4)) {
            // Media source not rewarded before close callback
            impression.adapter.eventLog.logEvent(5, impression.format, ad)
            // With requestFormat 1 the close alone rewards; otherwise only an adapter config with
            // always_reward_user set to 1 does.
            if (requestFormat == 1) {
                grantReward(impression)
            } else {
                val config = (request as ScreenAdRequest).adapter?.config
                if (config?.getIntParameter("always_reward_user", 0) == 1) {
                    // Rewarding the user from this ad source at all times
                    if (CAS.settings.debugMode) {
                        Log.println(
                            Log.DEBUG, "CAS.AI",
                            "$logTag: Remote config allows rewarding the user from this ad source at all times"
                        )
                    }
                    grantReward(impression)
                }
            }
        }
        super.onAdDismissedInternal(ad)
    }

    override fun loadAd(format: AdFormat) {
        super.loadAd(
            when (requestFormat) {
                1 -> AdFormat.REWARDED
                7 -> AdFormat.INTERSTITIAL
                else -> format
            }.also {
                requestFormat = it.value
            }
        )
    }

    /**
     * The listener runs first; if it throws, onComplete is skipped and the error is only logged.
     */
    fun grantReward(impression: AdImpression) {
        try {
            rewardListener?.onUserEarnedReward(impression)
            getAdCallback()?.onComplete()
        } catch (e: Throwable) {
            val message = ExceptionFormatter.format(e, StringBuilder(": "))
            Log.println(Log.ERROR, "CAS.AI", "$logTag: On User earned reward$message")
        }
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        // Rewarded additional fields
        val config = mainAdapter.config
        // A missing parameter keeps the previous value rather than clearing it.
        config.getBooleanParameter("rewarded_extra_fill").let { enabled ->
            if (enabled != null) {
                extraFillEnabled = enabled
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag: Extra fill interstitial ad enabled = $enabled by remote configuration"
                    )
                }
            }
        }
    }

    override fun reset(force: Boolean) {
        super.reset(force)
        // The listener is cleared after the base reset, so a reused instance calls no earlier
        // listener.
        rewardListener = null
    }

    /**
     * Unlike InterstitialAd, no base delay or dismissal interval is added.
     */
    override fun getLoadDelay(): Int = 0

    companion object {
        private fun deliverReward(rewardedAd: RewardedAd, impression: AdImpression) {
            rewardedAd.grantReward(impression)
        }
    }
}
