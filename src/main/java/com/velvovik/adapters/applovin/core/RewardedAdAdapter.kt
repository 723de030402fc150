/*
 * Specialises AppLovinFullscreenAd for the REWARDED format. createFullscreenAd builds a
 * MaxRewardedAdImpl with this adapter as its listener, so onUserRewarded arrives here and is
 * passed on as onUserEarnedReward to the mediation listener.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.mediation.ads.MaxRewardedAdImpl
import com.applovin.impl.sdk.j
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

internal class RewardedAdAdapter(adUnitId: String) : AppLovinFullscreenAd(adUnitId, MaxAdFormat.REWARDED),
    MaxRewardedAdListener {

    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
        listener?.onUserEarnedReward(this)
    }

    override fun createFullscreenAd(context: Context, sdk: j): MaxFullscreenAdImpl =
        MaxRewardedAdImpl(adUnitId, MaxAdFormat.REWARDED, this, MaxAdFormat.REWARDED.label, sdk, context)

}
