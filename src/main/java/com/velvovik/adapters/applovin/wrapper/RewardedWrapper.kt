/*
 * Relays mediation ad events to MAX through a rewarded adapter listener. Each override maps one
 * event onto its MAX callback, with the ad's creative bundle on load and on impression. They all
 * use the listener stored by setAdapterListener, which a failed load clears, so events before it
 * is set or after a failure are dropped.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle

import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat

/**
 * Same relay as InterstitialBridge for the rewarded MAX format; an earned reward goes to MAX as
 * onUserRewarded.
 */
internal class RewardedWrapper : AdapterBridge(AdFormat.REWARDED) {

    private var rewardedListener: MaxRewardedAdapterListener? = null

    override fun setAdapterListener(listener: MaxAdapterListener?) {
        // A listener that is not a MaxRewardedAdapterListener is kept as null, and every callback
        // then does nothing.
        rewardedListener = listener as? MaxRewardedAdapterListener
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // The base handling runs before MAX hears of the load.
        super.onAdLoadSuccess(request, ad)
        rewardedListener?.onRewardedAdLoaded(creativeBundle(ad))
    }

    override fun notifyLoadFailed(error: MaxAdapterError) {
        rewardedListener?.onRewardedAdLoadFailed(error)
        // Cleared so no later event of this load reaches MAX.
        rewardedListener = null
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        rewardedListener?.onRewardedAdDisplayFailed(error, bundle)
    }

    override fun onAdClicked(ad: MediationAd) {
        rewardedListener?.onRewardedAdClicked()
    }

    override fun onAdDismissed(ad: MediationAd) {
        rewardedListener?.onRewardedAdHidden()
    }

    override fun onAdImpression(ad: MediationAd) {
        rewardedListener?.onRewardedAdDisplayed(creativeBundle(ad))
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        // CAS rewards carry no amount or label, so MAX gets its default reward.
        rewardedListener?.onUserRewarded(MaxRewardImpl.createDefault())
    }
}
